/*
 * Shows one search result's details and lets the user download it. NBInternetSearch creates it and
 * hands over its parent, the result list and the search title. The set's fields arrive in the
 * argument bundle, which onCreate reads and onStart shows. Download starts a DOWNLOAD_FROM_LOADED
 * loader with the set's one-based id; when it finishes, a Handler message calls onBackPressed,
 * which gives the list and title back to the parent and swaps it in again.
 */
package com.quabedor.nbremote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;

import java.util.ArrayList;

public class SearchDetails extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
	
	private NBClientService clientService;
	private String setName;
	/**
	 * Boxed from Bundle.getLong, which gives 0 when the key is absent.
	 */
	private Long fileSize;
	private String dateTime;
	private int id;
	private String fileParCount;
	private NBInternetSearch parentFragment;
	private final SearchDetails selfRef = this;
	/**
	 * Kept only to hand back to the parent, so it can redisplay results without searching again.
	 */
	private ArrayList<GroupFileSet> fileList;
	private String title;
			
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Init data based on arguments
		Bundle args = getArguments();
		// Expects the keys NBInternetSearch puts in its bundle.
		setName = args.getString("setName");
		fileSize = args.getLong("fileSize");
		dateTime = args.getString("dateTime");
		fileParCount = args.getString("fileParCount");
		id = args.getInt("id");
	}
	
	public void setParentFragment(NBInternetSearch parent){
		parentFragment = parent;
	}
	
	public void setFileList(ArrayList<GroupFileSet> fileList){
		this.fileList = fileList;
	}
	
	public void setSearchString(String title){
		this.title = title;
	}
	
	public void onAttach(Activity activity){
		super.onAttach(activity);
		//Get access to clientService
		clientService = ((Main) activity).clientService;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View res = inflater.inflate(R.layout.fragment_group_item_details, parent, false);
		//Setup download button
		res.findViewById(R.id.detailsDownloadBtn).setOnClickListener(downloadListener);
		return res;
	}
	
	public void onStart(){
		super.onStart();
		//Load up details
		((TextView) getView().findViewById(R.id.detailsFileName)).setText(setName);
		((TextView) getView().findViewById(R.id.detailsDateText)).setText(dateTime);
		((TextView) getView().findViewById(R.id.detailsSizeText)).setText(SizeConvert.convertBytes(fileSize));
		((TextView) getView().findViewById(R.id.detailsStatusText)).setText(fileParCount);
	}
	
	/**
	 * Handles events when returning to the search results fragment
	 */
	public void onBackPressed(){
		// setFileList also marks the parent as resumed, so its onStart rebuilds the list.
		parentFragment.setFileList(fileList);
		parentFragment.setSearchString(title);
		((Main)this.getActivity()).dcSwapFragment(parentFragment, new Bundle());
	}
	
	private View.OnClickListener downloadListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			// selfRef is needed because this inside the listener is the listener itself; the id
			// tells the loader which loaded set to download.
			getLoaderManager().initLoader(NBDataLoader.DOWNLOAD_FROM_LOADED, bundle, selfRef);
		}
		
	};
	
	/**
	 * Bound to the thread that creates the fragment; sending a message moves the fragment swap out
	 * of the loader callback and into a later turn of that thread's message loop.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			onBackPressed();
		}
	};

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch(loader.getId()){
			case NBDataLoader.DOWNLOAD_FROM_LOADED:
				getLoaderManager().destroyLoader(loader.getId());
				handler.sendEmptyMessage(0);
				break;
			default:
				getLoaderManager().destroyLoader(loader.getId());
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		NBDataLoader loader = new NBDataLoader(getActivity());
		loader.setCommand(id);
		loader.setArgs(args);
		loader.setService(clientService);
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		loader.reset();
	}

}
