/*
 * Carries one received list-item string, set in the constructor and read through ListItem().
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class ClientReceivedListItemEventArgs {
    protected String listItem;

    public String ListItem() {
        return listItem;
    }

    public ClientReceivedListItemEventArgs(String listItem) {
        this.listItem = listItem;
    }
}
