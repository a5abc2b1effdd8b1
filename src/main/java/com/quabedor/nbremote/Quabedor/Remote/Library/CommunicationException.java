/*
 * Checked exception for communication failures that can record the failing Command and Response
 * along with a message. toString() prints "message: command-response", with command None and
 * response null when they are not given.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class CommunicationException extends Exception {
    protected String message;
    protected Command command = Command.None;
    protected Response response;

    public CommunicationException() {
    }

    public CommunicationException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * This constructor does not call super(message), so getMessage() returns null, while
     * toString() still shows the stored message field.
     */
    public CommunicationException(String message, Command command, Response response) {
        this.message = message;
        this.command = command;
        this.response = response;
    }

    public CommunicationException(String message, Exception inner) {
        super(message, inner);
        this.message = message;
    }

    public String toString() {
        return String.format("%1$s: %2$s-%3$s", this.message, this.command, this.response);
    }
}
