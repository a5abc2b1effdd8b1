package com.quabedor.nbremote.Quabedor.Remote.Library;

/**
 * Server status codes: 2xx results, 300 asks for posted data, 4xx errors, and 480 asks for
 * authentication.
 */
public enum StatusCode {
    
    /**
     * The default status of a Response whose line carries no parseable three-digit code.
     */
    ParseError(90),
    
    OK(200),
    StatusBwLimiterOn(251),
    StatusBwLimiterOff(252),
    StatusPauseOn(253),
    StatusPauseOff(254),
    
    StatusPostData(300),
    
    ErrorNotEnoughParams(401),       //not enough parameters
    ErrorAgeMinGreaterThanMax(402),  //age min. > age max.
    ErrorGroupListRange(403),        //invalid list range
    ErrorRangeMinGreaterThanMax(404),//range: min. > max.
    ErrorRangeExceeded(405),         //range exceeded
    ErrorSortColumnExceeded(406),    //sort column exceeded
    ErrorGroupListNoGroup(407),      //group not selected
    ErrorUpdateGroupMissing(408),    //group name is missing
    ErrorUpdateGroupNotFound(409),   //group not found
    ErrorFindInvalidSearchString(410),
    ErrorUploadMissingFileName(411),
    ErrorUploadUnableToSave(412),
    ErrorAuthNoPasswordSet(413),
    ErrorAuthNotRegistered(414),
    ErrorUnregistered(415),          //quabedor is not registered
    ErrorVarFormatError(416),
    ErrorVarVariableNotFound(417),   //Variable not found
    ErrorVarUnableToSet(418),        //Unable to set variable
    ErrorUnableToSaveConfig(419),
    ErrorUploadMissingFileSize(420), //missing file size
    ErrorUploadNoAutoload(421),
    
    ErrorDownloadNoFile(430),
    ErrorDownloadIncomplete(431),
    
    ErrorFilterNotFound(440),
    
    AuthNeedAuth(480),               //authorization required
    ErrorUnimplemented(500);         //unimplemented response
    
    private final int code;
    
    StatusCode(int code) {
        this.code = code;
    }
    
    public int getCode() { return code; }
    
    /**
     * A linear search over all constants that returns null for unknown codes. It is an instance
     * method, so any constant can be used to call it.
     */
    public StatusCode getStatus(int code) {
        for (StatusCode statusCode : StatusCode.values()) {
            if (statusCode.getCode() == code) return statusCode;
        }
        return null;
    }
}
