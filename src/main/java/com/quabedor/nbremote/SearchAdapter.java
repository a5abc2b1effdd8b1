/*
 * Adapts a copied list of newsgroup sets for a ListView, with one row per set showing its subject,
 * or a single No Results row when the input is empty.
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	
	private ArrayList<GroupFileSet> loadedList = new ArrayList<GroupFileSet>();
	private boolean listEmpty;
	private Context context;
	
	/**
	 * Copies the iterable, so later changes to the source don't show up; whether the list is empty
	 * is fixed here.
	 */
	public SearchAdapter(Iterable<GroupFileSet> iterable, Context context){
		for (GroupFileSet curSet : iterable){
			loadedList.add(curSet);
		}
		listEmpty = loadedList.size() == 0;
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		//A single "No Results" row is shown when the list is empty
		return listEmpty? 1: loadedList.size();
	}
	
	@Override
	public GroupFileSet getItem(int position) {
		// Null for the No Results row.
		return listEmpty? null : loadedList.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is a new TextView; the minimum height of 48 is in pixels and the text size of
		// 20 is in scaled pixels.
		TextView textView = new TextView(context);
		textView.setMinHeight(48);
		textView.setTextSize(20);
		if (!listEmpty){
			textView.setText(loadedList.get(position).Subject());
		}
		else {
			textView.setText("No Results");
		}
		return textView;
	}

}
