/*
 * Shows the files held by the Quabedor service as a list and opens a detail fragment for a tapped
 * file. update checks that the client service exists and passes a connection test, then starts a
 * two-step loader chain. The first step gets the file count; the second lists files 1 through that
 * count, replacing filesList and the adapter. update runs when the fragment is attached and again
 * from onConnect, which first re-reads the client service from Main.
 */
package com.quabedor.nbremote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.FilesFileSet;

import java.util.ArrayList;

/**
 * Shows the file list from Quabedor. The hosting activity must be Main and must implement
 * filesListListener.
 */
public class QuabedorFiles extends Fragment implements LoaderManager.LoaderCallbacks<Object>, connectListener{

	/**
	 * Starts empty in onCreateView and is swapped for a new one each time a list loads.
	 */
	private FileListAdapter adapter;
	private TextView setsText;
	private ArrayList<FilesFileSet> filesList = new ArrayList<FilesFileSet>();
	private boolean filesListLoading = false;
	private NBClientService clientService;
	private ListView filesListView;
	
	//listeners
	private filesListListener listener;
	
	public QuabedorFiles(){
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_quabedor_files, container, false);
		setsText = 	(TextView) v.findViewById(R.id.nbFiles_setsText);
		filesListView = (ListView) v.findViewById(R.id.file_list);
		adapter = new FileListAdapter(new ArrayList<FilesFileSet>(), getActivity());
		filesListView.setAdapter(adapter);
		filesListView.setOnItemClickListener(clickListener);
		return v;
	}
	
	public void update(){
		//Check connection to quabedor
		if (clientService != null){
			if (clientService.nbTestConnection()){		
				//Load file list
				getLoaderManager().initLoader(NBDataLoader.GET_FILES_COUNT, new Bundle(), this);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			clientService = ((Main) activity).clientService;
		}
		catch (ClassCastException e){
			Log.d("QuabedorFiles", "Main must be parent of fragment!");
		}
		update();
		listener = (filesListListener) getActivity();
	}
	
	//Connect listener
	@Override
	public void onConnect() {
		clientService = ((Main) getActivity()).clientService;
		update();
	}
	
	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch(loader.getId()){
			//Number of files
			case NBDataLoader.GET_FILES_COUNT:
				// Destroyed before the next step starts, so the same ids can run again on the next
				// update.
				getLoaderManager().destroyLoader(loader.getId());
				// With 15 files, the list request covers indices 1 to 15.
				long filesLong = (Long) data;
				setsText.setText("Number of files: " + filesLong);
				Bundle args = new Bundle();
				args.putInt("startIndex", 1);
				args.putInt("endIndex", (int)filesLong);
				getLoaderManager().initLoader(NBDataLoader.GET_FILES_LIST, args, this);
				break;
			//File list
			case NBDataLoader.GET_FILES_LIST:
				getLoaderManager().destroyLoader(loader.getId());
				// Replaced even when data is null; the list view then keeps its old adapter, while
				// taps see an empty list and do nothing.
				filesList = new ArrayList<FilesFileSet>();
				if (data != null){
					Iterable<FilesFileSet> filesSets = (Iterable<FilesFileSet>) data;
					for (FilesFileSet fileSet : filesSets){
						filesList.add(fileSet);
					}
					adapter = new FileListAdapter(filesList, getActivity());
					filesListView.setAdapter(adapter);
				}
				break;
			default:
				getLoaderManager().destroyLoader(loader.getId());
		}
	}

	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		NBDataLoader loader = new NBDataLoader(getActivity());
		loader.setCommand(id);
		loader.setService(clientService);
		loader.setArgs(args);
		Log.d("QuabedorFiles", "Loader created, id: " + id );
		return loader;
	}

	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		loader.reset();
	}
	
	public interface filesListListener{
		public void dcSwapFragment(Fragment fragment, Bundle args);
	}
	
	//Listeners
	
	/**
	 * onClick listener for the list of files
	 * Launches a {@link FileSetDetails} fragment for the file tapped on
	 */
	public AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long rowId) {
			// An empty filesList has no row data to open, so the tap is ignored.
			if (filesList.size() != 0){
				FilesFileSet curFileSet = filesList.get(position);
				FileSetDetails fileDetails = new FileSetDetails();
				Bundle bundle = new Bundle();
				bundle.putString("setName", curFileSet.FileName());
				// Files without a timestamp get an empty date string rather than a missing key.
				if (curFileSet.TimeStamp() != null){
					bundle.putString("dateTime", SizeConvert.convertTime(curFileSet.TimeStamp()));
				}
				else{
					bundle.putString("dateTime", "");
				}
				bundle.putLong("FileSize", curFileSet.FileSize());
				bundle.putString("fileParCount", "");
				bundle.putLong("fileSize", curFileSet.FileSize());
				// Zero-based row position, passed on as the detail fragment's id.
				bundle.putInt("id", position);
				listener.dcSwapFragment(fileDetails, bundle);
			}
		}
	};
}
