/*
 * Shows the dashboard menu as an expandable list and turns child clicks into fragment swaps
 * through the host activity. The host must implement dashboardCommunicator, and onCreateLoader
 * also casts it to Main to get the client service. The list first shows a placeholder for Groups.
 * Once the host reports a connection, loader 0 fetches the group-of-groups tree. On completion the
 * tree is stored for GroupList and the adapter is rebuilt with it. The loader is destroyed after
 * each result, so a later onConnect or refreshGogTree call starts a new fetch.
 */
package com.quabedor.nbremote;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.GogTree;

import java.util.ArrayList;

/**
 * Displays several options in an {@link ExpandableListView} that can be clicked to display
 * a corresponding {@link Fragment} with more information.
 *
 */
public class Dashboard extends Fragment implements LoaderManager.LoaderCallbacks<Object>, connectListener{
	private ExpandableListView elv;
	private DashboardData dd;
	private dashboardCommunicator communicator;
	/**
	 * Latest tree delivered by the loader and handed to each GroupList; null until the first load
	 * finishes.
	 */
	private GogTree gogTree;
	/**
	 * Set true on each loaded tree and false by refreshGogTree; the inner adapter class reads it
	 * to choose between real rows and the placeholder.
	 */
	private boolean gogTreeLoaded = false;
	
	/**
	 * Used to propagate clicked item information to the <code>Activity</code>
	 * that owns this fragment.
	 * 
	 */
	public interface dashboardCommunicator {
		/**
		 * Checked in onStart to decide whether loading can begin at once.
		 */
		boolean dcIsConnected();
		void dcSwapFragment(Fragment newFragment, Bundle args);
	}
	
	/**
	 * Makes the dashboard for one page of a pager; the page number is kept in its arguments.
	 */
	public static Dashboard create(int page) {
		Dashboard dashboard = new Dashboard();
		Bundle args = new Bundle();
		args.putInt("page", page);
		dashboard.setArguments(args);
		return dashboard;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// Landscape and portrait use separate layouts, and each is expected to contain the
		// dashboard_items list.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			v = inflater.inflate(R.layout.fragment_dashboard, container, false);
		}
		else {
			v = inflater.inflate(R.layout.fragment_dashboard_port, container, false);
		}
		elv = (ExpandableListView) v.findViewById(R.id.dashboard_items);
		
		dd = new DashboardData();
		
		try {
			communicator = (dashboardCommunicator) getActivity();
		}
		catch(ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement dashboardCommunicator!");
		}
		
		// Starts with no group-of-groups data, so DashAdapter shows the "Groups not loaded." row
		// until onLoadFinished replaces the adapter.
		elv.setAdapter(new DashAdapter(new DashboardData(), getActivity()));
		
		elv.setOnChildClickListener(listItemClicked);
		elv.setOnGroupClickListener(groupItemClicked);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Without a connection the load waits for onConnect instead.
		if(communicator.dcIsConnected()) {
			getLoaderManager().initLoader(0, null, this);
		}
	}
	
	@Override
	public void onConnect() {
		Log.d("Dashboard", "Getting GogTree");
		// Starts loader 0 as onStart does; if that loader still exists, initLoader reuses it
		// rather than fetching again.
		getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * Public method to call to initialization method of the <code>LoaderManager</code>.
	 * Allows it to be called externally.
	 */
	public void refreshGogTree() {
		gogTreeLoaded = false;
		Log.d("Dashboard", "Getting GogTree");
		// Fetches anew only if the previous loader was destroyed in onLoadFinished; a load that is
		// still running is reused.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The service is read from the host cast to Main, so any other host activity fails here
		// with a ClassCastException.
		NBDataLoader loader = new NBDataLoader(getActivity());
		loader.setCommand(NBDataLoader.LIST_GOGS_WITH_CHILDREN);
		loader.setService(((Main) getActivity()).clientService);
		loader.setArgs(new Bundle());
		
		Log.d("Dashboard", "Loader created, id: " + id);
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dd = new DashboardData();
		dd.setGogGroupItems((GogTree)data);
		this.gogTree = (GogTree) data;
		gogTreeLoaded = true;
		elv.setAdapter(new DashAdapter(dd, getActivity()));
		// initLoader reuses an existing loader with the same id, so removing loader 0 here lets
		// the next initLoader call create a new loader and fetch again.
		getLoaderManager().destroyLoader(loader.getId());
	}
	
	@Override
	public void onLoaderReset(Loader<Object> loader) {}
	
	/**
	 * Swaps in the {@link Fragment} that corresponds to the clicked item.
	 */
	public OnChildClickListener listItemClicked = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Bundle args = new Bundle();
			
			Log.d("Client", "Group " + groupPosition + ", Child " + childPosition + " clicked");
			// Positions follow the order in DashboardData: Quabedor is Status 0, Downloads 1,
			// Wishlist 2; Files is Quabedor Files 0, Local Files 1.
			if(groupPosition == 0 && childPosition == 0) {
				//Navigate to Status Fragment
				communicator.dcSwapFragment(new Status(), args);
			}
			
			if(groupPosition == 0 && childPosition == 1) {
				//Navigate to Download Fragment
				communicator.dcSwapFragment(new Downloads(), args);
			}
			
			if(groupPosition == 0 && childPosition == 2) {
				//Navigate to Wishlist Fragment
				communicator.dcSwapFragment(new WishList(), args);
			}
			
			// Any Groups row opens GroupList, whether a "+ " header or a child. setId receives the
			// row's position in the flattened list that DashAdapter built.
			if(groupPosition == 1) {
				//Navigate to Group List.
				GroupList gList = new GroupList();
				gList.setId(childPosition);
				gList.setGogTree(gogTree);
				communicator.dcSwapFragment(gList, args);
			}
			
			if(groupPosition == 2 && childPosition == 0) {
				//Navigate to NBInternet Search Fragment
				communicator.dcSwapFragment(new NBInternetSearch(), args);
			}
			
			if(groupPosition == 3 && childPosition == 0) {
				//Navigate to QuabedorFiles Fragment.
				communicator.dcSwapFragment(new QuabedorFiles(), args);
			}
			
			if(groupPosition == 3 && childPosition == 1) {
				//Navigate to LocalFiles Fragment.
				communicator.dcSwapFragment(new LocalFiles(), args);
			}
			
			// Returning false leaves the click unconsumed.
			return false;
		}
	};
	
	public OnGroupClickListener groupItemClicked = new OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets the list expand or collapse the group as usual.
			return false;
		}
	};
	
	/**
	 * Custom adapter for the {@link ExpandableListView}.
	 * Adapts the incoming data into views.
	 */
	private class adapter extends BaseExpandableListAdapter {
		private ArrayList<String> groups;
		private  ArrayList<ArrayList<String>> children;
		
		/**
		 * Builds the same four child lists as DashAdapter, but chooses between real rows and the
		 * placeholder by gogTreeLoaded rather than by whether any names exist.
		 */
		public adapter (DashboardData dd) {
			groups = dd.getGroupHeaders();
			children = new ArrayList<ArrayList<String>>();
			children.add(dd.getQuabedorGroupItems());
			if(gogTreeLoaded) {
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
				ArrayList<String> emptyArray = new ArrayList<String>();
				emptyArray.add("Groups not loaded.");
				children.add(emptyArray);
			}
			children.add(dd.getSearchGroupItems());
			children.add(dd.getFileGroupItems());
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
			TextView textView = new TextView(getActivity());
			// Indents with leading spaces in the text and small padding, unlike the padding-only
			// indent in DashAdapter.
			textView.setText("      " + getGroup(groupPos).toString());
			textView.setTextSize(24);
			textView.setPadding(4, 6, 0,  6);
			return textView;
		}
		
		@Override
		public View getChildView(int groupPos, int childPos, boolean isLastChild, View conView, ViewGroup parent) {
			TextView textView = new TextView(getActivity());
			textView.setText("        " + getChild(groupPos, childPos).toString());
			
			if(groupPos != 1) {
				textView.setTextSize(24);
			}
			else {
				textView.setTextSize(18);
			}
			
			textView.setPadding(4, 6, 0, 6);
			
			return textView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPos, int childPos) {
			// Unlike DashAdapter, every row here is selectable, including the placeholder and all
			// Search rows.
			return true; 
		}
	}
}
