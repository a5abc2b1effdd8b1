/*
 * Runs a search of newsgroup sets from text typed into the search bar and lists the matching sets.
 * A search is a chain of loaders: onLoadFinished destroys each finished NBDataLoader and starts
 * the next step's id, moving through clearing filters, sending the filter settings, clearing
 * loaded results, searching, sorting, counting and finally listing the sets. fileList holds the
 * last results. Tapping a row hands that list and the search string to a SearchDetails fragment,
 * which passes them back through setFileList and setSearchString so onStart can redisplay them
 * without searching again.
 */
package com.quabedor.nbremote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;

import java.util.ArrayList;

/**
 * Interface for searching Quabedor newsgroups
 */

public class NBInternetSearch extends Fragment implements LoaderManager.LoaderCallbacks<Object>{
	

	/**
	 * Last results shown. It is replaced on each LIST_LOADED with non-null data and shared by
	 * reference with SearchDetails.
	 */
	private ArrayList<GroupFileSet> fileList = new ArrayList<GroupFileSet>();
	private String searchString;
	private TextView setText;
	/**
	 * True only between setFileList and the next search, telling onStart to rebuild the list from
	 * fileList instead of leaving it blank.
	 */
	private boolean isResumed = false;
	private TextView searchText;
	private ListView searchListView;
	/**
	 * The anonymous listeners need this, since inside them this refers to the listener object.
	 */
	private final NBInternetSearch selfRef = this;
	private ProgressBar spinner;
	private boolean loadingResults = false;
	private NBClientService clientService;
	private EditText editText;
	
	/**
	 * A search starts only when the editor action comes with a key event; returning false leaves
	 * the action unconsumed, so the widget still does its default handling.
	 */
	private TextView.OnEditorActionListener editTextListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			//Check if action is pressing enter
			if (event != null){
				onSearchEntered();
			}
			return false;
		}
		
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// With no results the adapter shows a single No Results row, so a tap on that row is
			// ignored here.
			if (fileList.size() != 0){
				GroupFileSet groupFileSet = fileList.get(position);
				//Launch item detail fragment
				SearchDetails searchDetails = new SearchDetails();
				//Pass new fragment current fileList and reference to self to return to
				searchDetails.setParentFragment(selfRef);
				searchDetails.setFileList(fileList);
				searchDetails.setSearchString(searchString);
				Bundle bundle = new Bundle();
				bundle.putString("setName", groupFileSet.Subject());
				bundle.putLong("fileSize", groupFileSet.FileSize());
				bundle.putString("dateTime", SizeConvert.convertTime(groupFileSet.TimeStamp()));
				bundle.putString("fileParCount", "[" + groupFileSet.FileCount() + " files, " + groupFileSet.ParCount() + " pars]");
				// One-based, so the third row (position 2) gets id 3; SearchDetails sends this id
				// with its download request.
				bundle.putInt("id", position + 1);
				((Main) getActivity()).dcSwapFragment(searchDetails, bundle);
			}
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			onSearchEntered();
		}
	};
	
	public NBInternetSearch(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_internet_search, container,
				false);
	}
	
	public void onAttach(Activity activity){
		super.onAttach(activity);
		//Get access to clientService
		clientService = ((Main) activity).clientService;
	}
	
	public void onStart(){
		super.onStart();
		//Set on item listener
		editText = (EditText) getView().findViewById(R.id.search_search_bar);
		editText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(editTextListener);
		searchListView = (ListView) getView().findViewById(R.id.search_list);
		spinner = (ProgressBar) getView().findViewById(R.id.search_spinner);
		searchText = (TextView) getView().findViewById(R.id.search_term);
		setText = (TextView) getView().findViewById(R.id.search_sets_text);
		searchListView.setOnItemClickListener(itemClickListener);
		getView().findViewById(R.id.search_button).setOnClickListener(searchClickListener);
		//Check to see if fragment has been resumed
		if (isResumed && fileList.size() != 0){
			// Restored results come back from SearchDetails, but the list view found above is a
			// new one, so it needs a fresh adapter.
			searchListView.setAdapter(new SearchAdapter(fileList, getActivity()));
			//Set invisible
			spinner.setVisibility(View.INVISIBLE);
			setText.setText("Number of Sets: " + fileList.size());
		}
	}
	
	/**
	 * SearchAdapter copies the list it is given, so any later change to fileList shows only after
	 * another call here.
	 */
	private void update(){
		searchListView.setAdapter(new SearchAdapter(fileList, getActivity()));
	}
	
	public void setFileList(ArrayList<GroupFileSet> gfs){
		//Update list
		fileList = gfs;
		//Set resumed
		isResumed = true;
	}
	
	public void setSearchString(String searchString){
		this.searchString = searchString;
	}
	
	public void onSearchEntered(){
		loadingResults = true;
		editText.clearComposingText();
		spinner.setVisibility(View.VISIBLE);
		Log.d("Test", "Entered search");
		// Each loader id is passed to NBDataLoader.setCommand, so the id selects a step of the
		// search chain: 31, then 24, 25, 29, 30, 34, 40, 36, 39, 13 and 14.
		getLoaderManager().initLoader(NBDataLoader.CLEAR_FILTERS, new Bundle(), this);
		// A new search means the next onStart must not restore the old list.
		isResumed = false;
	}
	
	public interface internetSearchListener{
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		Log.d("InternetSearch", "Load finished, id: " + loader.getId());
		switch(loader.getId()){
			//Return from finish initial search
			case NBDataLoader.CLEAR_FILTERS:
				// Destroying each finished loader lets initLoader start the same id fresh on the
				// next search, instead of reusing the old loader and its old result.
				getLoaderManager().destroyLoader(loader.getId());
				getLoaderManager().initLoader(NBDataLoader.SET_FILTER_MIN_SIZE, new Bundle(), this);
				break;
			//Send the Filters screen's settings one after another
			case NBDataLoader.SET_FILTER_MIN_SIZE:
			case NBDataLoader.SET_FILTER_MAX_SIZE:
			case NBDataLoader.HIDE_OLD:
			case NBDataLoader.ENABLE_FILTERS:
				getLoaderManager().destroyLoader(loader.getId());
				// For these four steps, the next id comes from NBDataLoader.nextFilterSetting.
				getLoaderManager().initLoader(NBDataLoader.nextFilterSetting(loader.getId()), new Bundle(), this);
				break;
			case NBDataLoader.SET_FILTER_PROFILE:
				getLoaderManager().destroyLoader(loader.getId());
				getLoaderManager().initLoader(NBDataLoader.CLEAR_LOADED, new Bundle(), this);
				break;
			case NBDataLoader.CLEAR_LOADED:
				//Search for the entered text
				if (editText.getText() != null){
					Bundle newsBundle = new Bundle();
					newsBundle.putInt("minAge", 10);
					newsBundle.putInt("maxAge", 0);
					// This prefixed text is shown now and later handed to SearchDetails and back
					// as the search title.
					searchString = "Searching for: " + editText.getText().toString();
					newsBundle.putString("searchString", editText.getText().toString());
					searchText.setText(searchString);
					getLoaderManager().destroyLoader(loader.getId());
					getLoaderManager().initLoader(NBDataLoader.SEARCH_INTERNET, newsBundle, this);
				}
				break;
			//Sort the sets found
			case NBDataLoader.SEARCH_INTERNET:
				getLoaderManager().destroyLoader(loader.getId());
				getLoaderManager().initLoader(NBDataLoader.SORT_LOADED, new Bundle(), this);
				break;
			//Get number of sets
			case NBDataLoader.SORT_LOADED:
				getLoaderManager().destroyLoader(loader.getId());
				getLoaderManager().initLoader(NBDataLoader.GET_LOADED_COUNT, new Bundle(), this);
				break;
			//After getting number of sets, get actual list of sets
			case NBDataLoader.GET_LOADED_COUNT:
				// Here data is the set count as a Long; with 42 sets, the list request asks for
				// indices 1 to 42.
				long setCount = (Long)data;
				Bundle fileSetArgs = new Bundle();
				fileSetArgs.putInt("startIndex", 1);
				fileSetArgs.putInt("endIndex", (int)setCount);
				setText.setText("Number of sets: " + setCount);
				getLoaderManager().destroyLoader(loader.getId());
				getLoaderManager().initLoader(NBDataLoader.LIST_LOADED, fileSetArgs, this);
				break;
			case NBDataLoader.LIST_LOADED: 
				// If the loader gives null, fileList keeps the previous results and update redraws
				// those.
				if (data != null){
					fileList = new ArrayList<GroupFileSet>();
					@SuppressWarnings("unchecked")
					Iterable<GroupFileSet> tempSet = (Iterable<GroupFileSet>) data;
					for (GroupFileSet gfs : tempSet){
						fileList.add(gfs);
					}
				}
				update();
				getLoaderManager().destroyLoader(loader.getId());
				loadingResults = false;
				spinner.setVisibility(View.INVISIBLE);
				break;
			default: 
				// Unknown ids are logged and their loaders dropped, which ends that chain.
				Log.d("InternetSearch", "Bad loader id");
				getLoaderManager().destroyLoader(loader.getId());
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Every step uses the same loader type; the id alone selects the command it runs, and args
		// carry that step's parameters.
		NBDataLoader loader = new NBDataLoader(getActivity());
		loader.setCommand(id);
		loader.setService(clientService);
		loader.setArgs(args);
		Log.d("InternetSearch", "Loader created, id: " + id);
		return loader;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		loader.reset();
	}
}
