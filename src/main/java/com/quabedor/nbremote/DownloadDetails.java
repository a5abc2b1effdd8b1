/*
 * Shows one download's details and keeps them current by polling. onCreate fills the fields from
 * the arguments and onCreateView sets the pause button from them. onStart starts a WAIT loader
 * that re-creates itself each time it finishes. On each of those cycles, if no fetch is pending,
 * it requests the single entry at this position with GET_DOWNLOADS_LIST, and update() copies the
 * result into the views. The pause, resume and delete actions each start a one-shot loader that is
 * destroyed when it finishes. Leaving the screen, after a delete or when the entry is gone, goes
 * through the handler, which swaps in a new Downloads fragment.
 */
package com.quabedor.nbremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;

import java.util.ArrayList;

public class DownloadDetails extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Taken from the Main activity in onAttach and handed to every loader built in onCreateLoader.
     */
    private NBClientService clientService;

    /**
     * Display state, first read from the arguments in onCreate and then overwritten by each
     * GET_DOWNLOADS_LIST result; update() copies it into the views.
     */
    private String setName;
    private String dateTime;
    private Long downloadedSize;
    private Long fileSize;
    private boolean paused;
    private String status;
    /**
     * Percentage for the progress bar: the ratio times 100, truncated, so 250 of 1000 bytes gives
     * 25.
     */
    private int progress;
    /**
     * Zero-based position of this download in the Downloads list.
     */
    private int id;

    /**
     * True while a GET_DOWNLOADS_LIST request is outstanding, so each WAIT cycle starts at most
     * one fetch; cleared when that fetch finishes.
     */
    private boolean isLoading = false;

    /**
     * Lets the anonymous listeners pass the fragment as loader callbacks, since this inside them
     * refers to the listener.
     */
    private LoaderManager.LoaderCallbacks<Object> selfReference = this;

    /**
     * Runs after the ToggleButton has flipped, so isChecked() is the new state and unchecked means
     * the user has just paused.
     */
    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked means running, as in onCreateView and update().
            v.setBackgroundResource(((ToggleButton) v).isChecked()? R.drawable.ic_pause : R.drawable.ic_resume );

            Bundle args = new Bundle();
            args.putInt("id", id + 1); //Make sure the id being transmitted isn't 0 indexed because Quabedor indexes from 1

            if ( !((ToggleButton)v).isChecked() ){
                // initLoader reuses a live loader with the same id, so a new command is only sent
                // because onLoadFinished destroys PAUSE_DOWNLOAD and RESUME_DOWNLOAD loaders as
                // soon as they finish.
                getLoaderManager().initLoader(NBDataLoader.PAUSE_DOWNLOAD, args, selfReference);
            } else { getLoaderManager().initLoader(NBDataLoader.RESUME_DOWNLOAD, args, selfReference); }
        }
    };

    /**
     * Asks for confirmation first; only the Delete button starts the DELETE_DOWNLOAD loader, and
     * the finish of that loader leaves this screen.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDetails.this.getActivity());
            builder.setTitle("Deleting Download");
            builder.setMessage("Really delete?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle args = new Bundle();
                    args.putInt("id", id); //Zero-based: loader 49 adds the one
                    getLoaderManager().initLoader(NBDataLoader.DELETE_DOWNLOAD, args, selfReference);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    /**
     * Any message, whatever its content, replaces this screen with a new Downloads fragment;
     * posting it runs the swap as a separate message after the current loader callback has
     * returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) { ((Main)getActivity()).dcSwapFragment(new Downloads(), new Bundle()); }
    };

    /**
     * Expects arguments with the keys written by the Downloads click listener, set before the
     * fragment is created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        Log.d("DownloadDetails", args.toString());

        setName = args.getString("setName");
        fileSize = args.getLong("fileSize");
        downloadedSize = args.getLong("downloadedCurrentSize");
        dateTime = args.getString("dateTime");
        paused = args.getBoolean("paused");
        status = args.getString("status");
        try{
            // Divides by the downloadedSize argument, not fileSize: 300 over 1200 gives 25.
            progress = (int)(( (double)args.getLong("downloadedCurrentSize") / (double)args.getLong("downloadedSize") ) * 100d);
        } catch ( ArithmeticException exc ){  progress = 0; }
        id = args.getInt("id");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host activity must be Main.
        clientService = ((Main)activity).clientService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_details, container, false);
        // A paused download shows the resume icon and starts unchecked.
        rootView.findViewById(R.id.detailsPauseButton).setBackgroundResource(paused? R.drawable.ic_resume : R.drawable.ic_pause);
        ((ToggleButton)rootView.findViewById(R.id.detailsPauseButton)).setChecked(!paused);

        rootView.findViewById(R.id.download_details_delete).setOnClickListener(deleteListener);

        return rootView;
    }

    /**
     * Every line goes through getView(), so this must only run while the view exists; it is called
     * after each list result.
     */
    public void update(){
        ((TextView)getView().findViewById(R.id.detailsFileName)).setText(setName);
        ((TextView)getView().findViewById(R.id.detailsDateText)).setText(dateTime);
        ((TextView)getView().findViewById(R.id.detailsSizeText)).setText(SizeConvert.convertBytes(downloadedSize) + "/" + SizeConvert.convertBytes(fileSize));
        ((TextView)getView().findViewById(R.id.detailsStatusText)).setText(status);
        ((ProgressBar)getView().findViewById(R.id.detailsProgressBar)).setProgress(progress);
        ((ToggleButton)getView().findViewById(R.id.detailsPauseButton)).setChecked(!paused); //Checked means running
        // Keeps the icon in step with the checked state just set.
        getView().findViewById(R.id.detailsPauseButton).setBackgroundResource(paused ? R.drawable.ic_resume : R.drawable.ic_pause);
    }

    /**
     * Until the first WAIT finishes and its fetch returns, only the pause button reflects state;
     * the text fields are filled by update() after each fetch.
     */
    public void onStart(){
        super.onStart();
        getView().findViewById(R.id.detailsPauseButton).setOnClickListener(pauseListener);
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {
        Log.d("DownloadDetails", "Load finished, id: " + objectLoader.getId());

        // Each handled branch destroys the finished loader so that the next initLoader with that
        // id builds a new loader and runs the command again, instead of redelivering the old
        // result.
        switch ( objectLoader.getId() ){
            case NBDataLoader.GET_DOWNLOADS_LIST:
                isLoading = false;
                if ( o != null ) {
                    ArrayList<DownloadFileSet> downloads = new ArrayList<>();
                    for (DownloadFileSet item : (Iterable<DownloadFileSet>) o) {
                        downloads.add(item);
                    }

                    // The request covers exactly one position, so the first element is this
                    // download.
                    DownloadFileSet newDownload = downloads.get(0);

                    setName = newDownload.Subject();
                    if (newDownload.Subject().equals("error"))
                        handler.sendEmptyMessage(0); //If the subject is "error", assume the download no longer exists, and return to Downloads
                    // The other fields are still copied and shown after the error message is
                    // posted, because the swap only happens once the handler runs.
                    if( newDownload.TimeStamp() != null )
                        dateTime = SizeConvert.convertTime(newDownload.TimeStamp());
                    else
                        dateTime = "";
                    fileSize = newDownload.FileSize();
                    downloadedSize = newDownload.DownloadedCurrentSize();
                    status = newDownload.Status();
                    try {
                        // Unlike onCreate, this divides by FileSize: 512 of 2048 gives 25.
                        progress = (int) ((double) newDownload.DownloadedCurrentSize() / (double) newDownload.FileSize() * 100d);
                    } catch ( ArithmeticException exc ){ progress = 0; }
                    paused = newDownload.IsPaused();
                } else {
                    //Download no longer exists, return to Downloads
                    handler.sendEmptyMessage(0);
                }
                // Runs on both branches, so an entry that no longer exists is still redrawn with
                // the previous values before the handler leaves.
                update();
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;

            // Pause and resume results are not read; the next WAIT cycle fetches the new paused
            // state.
            case NBDataLoader.RESUME_DOWNLOAD:
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;

            case NBDataLoader.PAUSE_DOWNLOAD:
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;

            case NBDataLoader.DELETE_DOWNLOAD:
                getLoaderManager().destroyLoader(objectLoader.getId());
                handler.sendEmptyMessage(0); //After deleting the download entry, leave the details view
                break;

            // Restarting WAIT here keeps the refresh looping for as long as the fragment's loaders
            // live.
            case NBDataLoader.WAIT:
                getLoaderManager().destroyLoader(objectLoader.getId());
                getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
                if(!isLoading){
                    Bundle args = new Bundle();
                    // id is the zero-based list position and Quabedor counts from 1, so position 0
                    // is requested as the range 1 to 1.
                    args.putInt("startIndex", id + 1);
                    args.putInt("endIndex", id + 1); //Lower and upper bound have the same value so only 1 result is returned

                    getLoaderManager().initLoader(NBDataLoader.GET_DOWNLOADS_LIST, args, this);
                    isLoading = true;
                }
                break;

            default:
                Log.d("DownloadDetails", "Bad loader ID");
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // One loader class serves every command: the id given to initLoader becomes the command,
        // and the bundle carries its parameters.
        NBDataLoader dataLoader = new NBDataLoader( getActivity() );
        dataLoader.setCommand(i);
        dataLoader.setService(clientService);
        dataLoader.setArgs(bundle);

        Log.d("DownloadDetails", "Loader created, id: " + i);

        return dataLoader;
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) { objectLoader.reset(); }

    public void onBackPressed(){ //Make the back button behave the same as if pressed from the activity
        ((Main)getActivity()).dcSwapFragment( new Downloads(), new Bundle() );
    }
}
