/*
 * Keeps, for each parent name, a list of child names in insertion order. The list is filled
 * through the protected Add and read through the two public accessors. Because the keys sit in a
 * HashMap, parent names come back in no fixed order.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GogTree {
    protected HashMap<String, java.util.List<String>> groupOfGroups;

    public Iterable<String> GroupOfGroupNames() {
        return groupOfGroups.keySet();
    }

    public Iterable<String> GetGroupOfGroupChildren(String groupOfGroupName) {
        // A name that was never added returns null, not an empty iterable.
        return groupOfGroups.get(groupOfGroupName);
    }

    public GogTree() {
        groupOfGroups = new HashMap<String, List<String>>();
    }

    protected void Add(String groupOfGroupName, String groupName) {
        // Creates the list the first time a name is used; adding the same child name twice keeps
        // both entries.
        if (!groupOfGroups.containsKey(groupOfGroupName)) {
            groupOfGroups.put(groupOfGroupName, new ArrayList<String>());
        }
        groupOfGroups.get(groupOfGroupName).add(groupName);
    }
}
