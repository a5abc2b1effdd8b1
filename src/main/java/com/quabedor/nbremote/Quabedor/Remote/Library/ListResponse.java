/*
 * A Response that also collects list lines, appended in order through AddListItem and read back
 * through ListItems(). The text goes to Response's constructor, and the list starts empty.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import java.util.ArrayList;
import java.util.List;

public class ListResponse extends Response {
    protected List<String> listItems;

    public Iterable<String> ListItems() {
        return listItems;
    }

    public ListResponse(String response) {
        super(response);
        listItems = new ArrayList<String>();
    }

    public void AddListItem(String item) {
        listItems.add(item);
    }
}
