/*
 * Feeds the dashboard's expandable list. The four group headers come from DashboardData, and the
 * constructor builds each group's child rows once into a parallel list. The Groups entry is
 * flattened from the group-of-groups data, or replaced by one placeholder row when there is none.
 * Each view is a fresh TextView styled by group position. Selectability is decided per group, and
 * the Groups rows are enabled only when data was present.
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DashAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> groups;
	private  ArrayList<ArrayList<String>> children;
	private Context context;
	/**
	 * True only when the constructor found at least one group-of-groups name; isChildSelectable
	 * returns it for every row of group 1.
	 */
	private boolean groupsLoaded;
	
	/**
	 * Children are added in the same order as the group headers (Quabedor, Groups, Search, Files),
	 * so groupPos indexes both lists alike.
	 */
	public DashAdapter(DashboardData dd, Context context) {
		this.context = context;
		groups = dd.getGroupHeaders();
		children = new ArrayList<ArrayList<String>>();
		children.add(dd.getQuabedorGroupItems());
		
		if(dd.getGogNames().size() != 0) {
			groupsLoaded = true;
			// Flattens each name with its children into one list, so name A with children x and y
			// gives "+ A", "  - x", "  - y", and child positions in this group count the "+ "
			// header rows too.
			ArrayList<String> groupArray = new ArrayList<String>();
			for(int i = 0; i < dd.getGogNames().size(); i++) {
				groupArray.add("+ " + dd.getGogNames().get(i));
				for(String group : dd.getGogGroupItems().get(i)) {
					groupArray.add("  - " + group);
				}
			}

			children.add(groupArray);
		}
		else {
			groupsLoaded = false;
			ArrayList<String> emptyArray = new ArrayList<String>();
			emptyArray.add("Groups not loaded.");
			children.add(emptyArray);
		}
		children.add(dd.getSearchGroupItems());
		children.add(dd.getFileGroupItems());
	}
	
	/**
	 * Returns the Groups rows at index 1, which hold only the "Groups not loaded." placeholder
	 * when no names were present.
	 */
	public ArrayList<String> getGroupArray() {
		return children.get(1);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public int getChildrenCount(int groupPos) {
		return children.get(groupPos).size();
	}
	
	@Override
	public Object getGroup(int groupPos) {
		return groups.get(groupPos);
	}
	
	@Override
	public Object getChild(int groupPos, int childPos) {
		return children.get(groupPos).get(childPos);
	}
	
	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}
	
	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View conView, ViewGroup parent) {
		TextView textView = new TextView(context);
		textView.setText(getGroup(groupPos).toString());
		textView.setTextSize(24);
		textView.setPadding(60, 6, 0,  6);
		return textView;
	}
	
	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild, View conView, ViewGroup parent) {
		TextView textView = new TextView(context);
		textView.setText(getChild(groupPos, childPos).toString());
		
		// Group 1 rows use smaller text and less indent than the rows of the other three groups.
		if(groupPos != 1) {
			textView.setPadding(80, 6, 0, 6);
			textView.setTextSize(24);
		}
		else {
			textView.setPadding(40,10,0,10);
			textView.setTextSize(18);
		}
		
		if(groupPos == 2 && (childPos == 1 || childPos == 2)) {
			textView.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
		}
		
		return textView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		if(groupPos == 1) {
			return groupsLoaded;
		}
		else if(groupPos == 2) {
			if(childPos != 0) { //NOT NB Internet Search, which is the only selectable Search item.
				return false;
			}
		}
		return true; 
	}
}
