/*
 * Carries the text of a sent command, set in the constructor and read through command().
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class ClientSentCommandEventArgs {
    protected String command;

    public String command() {
        return command;
    }

    public ClientSentCommandEventArgs(String command) {
        this.command = command;
    }
}
