/*
 * Lists the server's downloads and keeps the list refreshed. onStart asks for a sort, and its
 * finish calls update(). update() asks for the count, and the count result requests entries 1
 * through that count, which rebuild the adapter. A WAIT loader restarts itself on every finish and
 * calls update() each time, so the count and the list are fetched again on every cycle while the
 * connection test passes. Tapping a row opens DownloadDetails with that entry's values, and a
 * row's toggle button reaches the server through onPauseToggle.
 */
package com.quabedor.nbremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;

import java.util.ArrayList;

public class Downloads extends Fragment implements LoaderManager.LoaderCallbacks<Object>, connectListener {

    /**
     * Read from Main in onStart and again in onConnect; update() and onPauseToggle check it for
     * null before starting a loader.
     */
    private NBClientService clientService;

    /**
     * Replaced by each list result; row positions index into it, so the click handler reads the
     * entry at the clicked position.
     */
    private ArrayList<DownloadFileSet> downloads = new ArrayList<DownloadFileSet>();
    private ListView downloadsListView;
    private DownloadsAdapter adapter;

    private TextView setsText;

    /**
     * The host activity, which must implement downloadsListener; used to open the details screen.
     */
    private downloadsListener listener;

    /**
     * Blocks a second GET_DOWNLOADS_LIST while one is running, since count results arrive on every
     * WAIT cycle; cleared when the list result arrives.
     */
    private boolean downloadsListLoading = false;

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Send to Wish List?");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //TODO: Add item to wish list
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            return false;
        }
    };

    /**
     * On an empty list the adapter shows one placeholder row, and the size check makes a tap on it
     * do nothing.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            if( downloads.size() != 0 ){
                DownloadFileSet newDownload = downloads.get(i);

                Bundle newArgs = new Bundle();

                Log.d("Downloads", newDownload.toString());

                // These keys are the ones DownloadDetails.onCreate reads back.
                newArgs.putBoolean("paused", newDownload.IsPaused() );
                newArgs.putString("setName", newDownload.Subject());
                if( newDownload.TimeStamp() != null )
                    newArgs.putString("dateTime", SizeConvert.convertTime(newDownload.TimeStamp()));
                else
                    newArgs.putString("dateTime", "");
                newArgs.putLong("fileSize", newDownload.FileSize());
                newArgs.putString("status", newDownload.Status());
                newArgs.putLong("downloadedCurrentSize", newDownload.DownloadedCurrentSize());
                newArgs.putLong("downloadedSize", newDownload.DownloadedSize());
                // Zero-based list position; DownloadDetails adds 1 before sending it to Quabedor.
                newArgs.putInt("id", i);

                listener.dcSwapFragment(new DownloadDetails(), newArgs);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);

        downloadsListView = (ListView)rootView.findViewById(R.id.downloads_list);
        // Starts with an empty adapter, so the placeholder row shows until the first list result
        // replaces it.
        adapter = new DownloadsAdapter(new ArrayList<DownloadFileSet>(), getActivity(), this);
        downloadsListView.setAdapter( adapter );
        downloadsListView.setOnItemClickListener(clickListener);
        downloadsListView.setOnItemLongClickListener(longClickListener);
        // Blocking descendant focus keeps the row's toggle button from taking focus, so row clicks
        // still reach the click listener.
        downloadsListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity){
        // The cast fails unless the activity implements downloadsListener.
        listener = (downloadsListener)activity;
        super.onAttach(activity);
    }

    /**
     * Does nothing without a service or when the connection test fails; the next WAIT cycle or
     * onConnect tries again.
     */
    private void update(){
        if ( clientService != null && clientService.nbTestConnection()) { getLoaderManager().initLoader(NBDataLoader.GET_DOWNLOADS_COUNT, new Bundle(), this); }
    }

    public void onStart(){
        super.onStart();

        clientService = ((Main)getActivity()).clientService;

        // The list is sorted by the Filters screen's column first; 45 then leads to the count.
        if ( clientService != null && clientService.nbTestConnection()) { getLoaderManager().initLoader(NBDataLoader.SORT_DOWNLOADS_LIST, new Bundle(), this); }

        // Started whatever the connection state, so update() is retried on every cycle.
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
    }

    @Override
    public void onConnect() {
        // Refreshes the service reference first, because onStart may have read it as null.
        clientService = ((Main)getActivity()).clientService;
        update();
    }

    /**
     * Callback on the host for switching to another fragment, given the new fragment and its
     * arguments.
     */
    public interface downloadsListener{ public void dcSwapFragment(Fragment newFrag, Bundle newArgs); }

    /**
     * id must already be the one-based index the adapter supplies. true starts RESUME_DOWNLOAD and
     * false PAUSE_DOWNLOAD, so with the adapter's checked-means-paused toggle, a button that
     * becomes checked passes false and pauses.
     */
    public void onPauseToggle(boolean pause, int id){
        Bundle args = new Bundle();
        args.putInt("id", id);

        if ( clientService != null && clientService.nbTestConnection() ){
            // These ids reach the default branch of onLoadFinished, which destroys them so that
            // the next toggle runs a new loader.
            getLoaderManager().initLoader( pause ? NBDataLoader.RESUME_DOWNLOAD : NBDataLoader.PAUSE_DOWNLOAD, args, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {
        Log.d("Downloads", "Load Finished, id: " + objectLoader.getId());

        switch ( objectLoader.getId() ) {

            case NBDataLoader.GET_DOWNLOADS_COUNT:
				
				// -1 means no count. Otherwise sets 1 to setNumber are requested, e.g. 12 gives
				// startIndex 1 and endIndex 12. The int cast truncates counts above
				// Integer.MAX_VALUE. Destroyed either way, so the next request counts again.
				getLoaderManager().destroyLoader( objectLoader.getId() );
				if( (Long)o != -1 ){
	                long setNumber = (Long)o;

	                Bundle bundle = new Bundle();
	                bundle.putInt("startIndex", 1);
	                bundle.putInt("endIndex", (int)setNumber);			
					((TextView)getView().findViewById(R.id.downloadsSetText)).setText("Number of Sets: " + setNumber);
	                if( !downloadsListLoading ){ getLoaderManager().initLoader(NBDataLoader.GET_DOWNLOADS_LIST, bundle, this); downloadsListLoading = true; }			
				}
                break;

            case NBDataLoader.GET_DOWNLOADS_LIST:
                if( o != null ){
                    // A new list and adapter are built each time, so the adapter recomputes
                    // progress for the fresh entries.
                    downloads = new ArrayList<DownloadFileSet>();

                    for ( DownloadFileSet item : (Iterable<DownloadFileSet>)o )
                        downloads.add(item);

                    adapter = new DownloadsAdapter(downloads, getActivity(), this);
                    downloadsListView.setAdapter( adapter );
                } else {
                    Log.d("Downloads", "Data was null!");
                }
                // Cleared even for a null result, so the next count can request the list again.
                downloadsListLoading = false;
                getLoaderManager().destroyLoader( objectLoader.getId() );
                break;

            // Runs once per onStart; its finish starts the first count.
            case NBDataLoader.SORT_DOWNLOADS_LIST:
                getLoaderManager().destroyLoader( objectLoader.getId() );
                update();
                break;

            // update() runs before the loop restarts, so each WAIT finish triggers one count
            // request.
            case NBDataLoader.WAIT:
                update();
                getLoaderManager().destroyLoader( objectLoader.getId() );
                getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
                break;

            default:
                // Handles the pause and resume results, whose data is not used.
                getLoaderManager().destroyLoader( objectLoader.getId() );
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // The loader id picks the command; the service captured here is the one current when the
        // loader is built.
        NBDataLoader dataLoader = new NBDataLoader( getActivity() );
        dataLoader.setCommand(i);
        dataLoader.setService(clientService);
        dataLoader.setArgs(bundle);

        Log.d("Downloads", "Loader created, id: " + i);

        return dataLoader;
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) { objectLoader.reset(); }
}
