package com.quabedor.nbremote;

import com.quabedor.nbremote.Quabedor.Remote.Library.GogTree;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stores the following data for displaying in an {@link ExpandableListView}
 * through an {@link ExpandableListAdapter}:
 * <ul>
 * <li>Group Header Strings
 * <li>Quabedor Group Item Strings
 * <li>GOG Name Strings
 * <li>GOG Group Item Strings
 * <li>Search Group Item Strings
 * <li>File Group Item Strings
 * </ul>
 * 
 */
public class DashboardData {
	private ArrayList<String> groupHeaders;
	private ArrayList<String> quabedorGroupItems;
	private ArrayList<String> gogNames;
	private ArrayList<ArrayList<String>> gogGroupItems;
	private ArrayList<String> searchGroupItems;
	private ArrayList<String> fileGroupItems;
	
	/**
	 * Constructor sets the static items in the DashboardData. GOG groups are set with
	 * {@link #setGogGroupItems}. 
	 */
	public DashboardData() {
		// The order of headers and items fixes the positions that the adapters and Dashboard's
		// click handler rely on.
		groupHeaders = new ArrayList<String>();
		quabedorGroupItems = new ArrayList<String>();
		gogNames = new ArrayList<String>();
		gogGroupItems = new ArrayList<ArrayList<String>>();
		searchGroupItems = new ArrayList<String>();
		fileGroupItems = new ArrayList<String>();
		
		// Header indices are Quabedor 0, Groups 1, Search 2, Files 3. DashAdapter builds its child
		// lists in this same order.
		groupHeaders.add("Quabedor");
		groupHeaders.add("Groups");
		groupHeaders.add("Search");
		groupHeaders.add("Files");
		
		quabedorGroupItems.add("Status");
		quabedorGroupItems.add("Downloads");
		quabedorGroupItems.add("Wishlist");
		
		searchGroupItems.add("Quabedor Internet Search");
		
		fileGroupItems.add("Quabedor Files");
		fileGroupItems.add("Local Files");
	};
	
	public ArrayList<String> getGroupHeaders() {
		return groupHeaders;
	}
	
	public ArrayList<String> getQuabedorGroupItems() {
		return quabedorGroupItems;
	}
	
	public ArrayList<String> getGogNames() {
		return gogNames;
	}
	
	public ArrayList<ArrayList<String>> getGogGroupItems() {
		return gogGroupItems;
	}
	
	public ArrayList<String> getSearchGroupItems() {
		return searchGroupItems;
	}
	
	public ArrayList<String> getFileGroupItems() {
		return fileGroupItems;
	}
	
	/**
	 * Method that is used to initially set the Group Of Groups items
	 * passed in from the Quabedor Server.
	 * @param gogData The GOG data returned from the Quabedor Server.
	 */
	public void setGogGroupItems(GogTree gogData) {
		// gogNames and gogGroupItems stay parallel: entry i of gogGroupItems holds the children of
		// gogNames entry i. Each call appends, so call it once per instance.
		Iterable<String> names = gogData.GroupOfGroupNames();
		Iterator<String> iter = names.iterator();
		while(iter.hasNext()) {
			String gogName = iter.next();
			// Children are looked up by name, so a repeated name gets the same child list for each
			// occurrence.
			Iterable<String> children = gogData.GetGroupOfGroupChildren(gogName);
			Iterator<String> cIter = children.iterator();
			ArrayList<String> childrenArray = new ArrayList<String>();
			while(cIter.hasNext()) {
				childrenArray.add(cIter.next());
			}
			
			gogNames.add(gogName);
			// Each name gets its own list, so changing one entry leaves the others untouched.
			gogGroupItems.add(new ArrayList<String>(childrenArray));
		}
	}
}
