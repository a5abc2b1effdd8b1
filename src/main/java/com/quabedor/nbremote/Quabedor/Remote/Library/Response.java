/*
 * Splits one reply line into a numeric status code and the text after it.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class Response {

	
	protected StatusCode statusCode = StatusCode.ParseError;
    protected String message = "";
    protected Response() {
	}
    
    /**
     * "200 OK" gives OK and "OK". A line of three characters or fewer keeps ParseError and becomes
     * the whole message. If the first three characters are not a number, the code stays
     * ParseError, but the message still starts at the fifth character.
     */
    public Response(String response) {
        if (response.length() > 3) {

        	if(tryParseInt(response.substring(0, 3))) {
                int status = Integer.parseInt(response.substring(0, 3));
                statusCode = statusCode.getStatus(status);
            }
            message = response.substring(4);
        } else {
            message = response;
        }
    }
    
    public StatusCode StatusCode() {
        return statusCode;
    }
    
    public String Message() {
        return message;
    }
    
    @Override
    public String toString() {
        return String.format("%1$s %2$s", statusCode, message);
    }
    

    
    private boolean tryParseInt(String value) {  
    	  boolean is_number = false;
    	     try {  
    	       Integer.parseInt(value);  
    	       is_number = true;
    	     } catch(NumberFormatException e) {  
    	    	 is_number = false;
    	    }  
    	  return is_number;  
    	}
}
