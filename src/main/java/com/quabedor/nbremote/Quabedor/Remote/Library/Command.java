/*
 * Lists the protocol commands, each tied to a fixed text that getCommandString() returns. Most
 * texts are a category word and a verb separated by a space, such as "DOWNLOADS PAUSE". Changing a
 * string here changes the text every caller gets for that constant.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public enum Command {
    /**
     * Its empty text lets None mean "no command"; CommunicationException uses it as the default
     * when no command is given.
     */
    None(""),
    Auth("AUTH"),
    Quit("QUIT"),
    Status("STATUS"),
    Bwl("BWL"),
    Pause("PAUSE"),
    ListServers("LIST SERVERS"),
    ListGogs("LIST GOGS"),
    ListGroups("LIST GROUPS"),
    ListChildren("LIST CHILDREN"),
    ListChildrenDetails("LIST CHILDRENDETAILS"),
    ListFilters("LIST FILTERS"),
    FilterSetMinSize("FILTER SETMINSIZE"),
    FilterSetMaxSize("FILTER SETMAXSIZE"),
    FilterAddGroupFilter("FILTER ADDGROUPFILTER"),
    FilterSetAge("FILTER SETAGE"),
    FilterSetTextFilter("FILTER SETTEXTFILTER"),
    FilterHideOld("FILTER HIDEOLD"),
    FilterEnableFilters("FILTER ENABLEFILTERS"),
    FilterMarkOld("FILTER MARKOLD"),
    FilterMarkAllOld("FILTER MARKALLOLD"),
    FilterSetProfile("FILTER SETPROFILE"),
    FilterClear("FILTER CLEAR"),
    SearchLocal("SEARCH LOCAL"),
    SearchInternet("SEARCH INTERNET"),
    GroupLoad("GROUP LOAD"),
    GroupClear("GROUP CLEAR"),
    GroupDelete("GROUP DELETE"),
    LoadedCount("LOADED COUNT"),
    LoadedList("LOADED LIST"),
    LoadedSort("LOADED SORT"),
    LoadedClear("LOADED CLEAR"),
    LoadedFind("LOADED FIND"),
    LoadedDownload("LOADED DOWNLOAD"),
    LoadedGetNzb("LOADED GETNZB"),
    DownloadsCount("DOWNLOADS COUNT"),
    DownloadsLock("DOWNLOADS LOCK"),
    DownloadsUnlock("DOWNLOADS UNLOCK"),
    DownloadsList("DOWNLOADS LIST"),
    DownloadsSort("DOWNLOADS SORT"),
    DownloadsClear("DOWNLOADS CLEAR"),
    DownloadsFind("DOWNLOADS FIND"),
    DownloadsAssemble("DOWNLOADS ASSEMBLE"),
    DownloadsDelete("DOWNLOADS DELETE"),
    DownloadsPause("DOWNLOADS PAUSE"),
    DownloadsResume("DOWNLOADS RESUME"),
    DownloadsMoveUp("DOWNLOADS MOVEUP"),
    DownloadsMoveDown("DOWNLOADS MOVEDOWN"),
    DownloadsMoveTop("DOWNLOADS MOVETOP"),
    DownloadsMoveBottom("DOWNLOADS MOVEBOTTOM"),
    FilesCount("FILES COUNT"),
    FilesList("FILES LIST"),
    FilesDownload("FILES DOWNLOAD"),
    /**
     * This is the only entry whose text starts with a number rather than a keyword.
     */
    Continue("300 CONTINUE"),
    WishCount("WISH COUNT"),
    WishList("WISH LIST"),
    WishDownload("WISH DOWNLOAD"),
    UploadNzbBinary("UPLOAD NZBBINARY");

    private final String CommandString;

    private Command(String command)
    {
        this.CommandString = command;
    }

    public String getCommandString()
    {
        return this.CommandString;
    }
}
