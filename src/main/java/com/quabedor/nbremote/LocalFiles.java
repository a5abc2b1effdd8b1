/*
 * Reads the download folder each time the view is created, sorts it, and shows it through a
 * LocalFileAdapter, with a row count above the list. A tap puts the file's path in a Bundle under
 * fileName and starts an NBDataLoader with the UPLOAD_NZB command. onAttach must run before any
 * loader is created, because onCreateLoader gives the loader the NBClientService that onAttach
 * took from Main. When the load finishes, the loader is destroyed so the same id can run again.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the files in SettingData.system.DOWNLOAD_PATH. Tapping one uploads it to Quabedor
 * (loader 58).
 */
public class LocalFiles extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

	private NBClientService clientService;
	private ArrayList<File> fileList = new ArrayList<File>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_quabedor_files, container, false);
		// A missing folder lists nothing.
		File[] files = SettingData.system.DOWNLOAD_PATH.listFiles();
		if (files != null) {
			// File compares by path name, so the rows come in path order.
			Arrays.sort(files);
			fileList.addAll(Arrays.asList(files));
		}
		((TextView) v.findViewById(R.id.nbFiles_setsText)).setText("Number of files: " + fileList.size());
		ListView filesListView = (ListView) v.findViewById(R.id.file_list);
		filesListView.setAdapter(new LocalFileAdapter(fileList, getActivity()));
		filesListView.setOnItemClickListener(clickListener);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must be a Main or this cast throws. The field is copied once here, so a
		// later reassignment in Main is not seen.
		clientService = ((Main) activity).clientService;
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The "List Empty" row has no file behind it.
			if (fileList.size() != 0) {
				Bundle args = new Bundle();
				args.putString("fileName", fileList.get(position).getPath());
				// initLoader reuses a loader that already exists under this id and ignores the new
				// args. While one upload is still running, a second tap therefore starts nothing
				// new.
				getLoaderManager().initLoader(NBDataLoader.UPLOAD_NZB, args, LocalFiles.this);
			}
		}
	};

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		NBDataLoader loader = new NBDataLoader(getActivity());
		loader.setCommand(id);
		loader.setService(clientService);
		loader.setArgs(args);
		Log.d("LocalFiles", "Loader created, id: " + id);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		// Destroyed so that the next tap uploads again.
		getLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		loader.reset();
	}
}
