/*
 * Pairs a Response with the list lines that came with it, for a received-response event. Both
 * constructors leave responseList non-null, so ResponseList() yields an empty iterable, never
 * null, when no lines are given.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientReceivedResponseEventArgs {
    protected Response response;
    protected List<String> responseList;

    public Response Response() {
        return response;
    }

    public Iterable<String> ResponseList() {
        return responseList;
    }

    public ClientReceivedResponseEventArgs(Response response) {
        this.response = response;
        this.responseList = new ArrayList<String>();
    }

    public ClientReceivedResponseEventArgs(Response response, Iterable<String> responseList) {
        this.response = response;
        this.responseList = new ArrayList<String>();
        // Copies the items one by one into this object's own list, so later changes to the
        // caller's iterable do not show here; a null iterable throws NullPointerException.
        Iterator<String> iter = responseList.iterator();
        while (iter.hasNext()) {
            this.responseList.add(iter.next());
        }
    }
}
