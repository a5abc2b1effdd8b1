/*
 * Shows one file set's name, date, size and par count, and lets the user start downloading it.
 * onCreate reads the arguments, onStart writes them into the layout, and the download button
 * starts a DOWNLOAD_FROM_FILES loader with the set's id and name. The loader is destroyed when it
 * finishes, so another tap issues a new download.
 */
package com.quabedor.nbremote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class FileSetDetails extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Taken from Main in onAttach and passed to each loader.
     */
    private NBClientService clientService;

    private String setName;
    private String dateTime;
    private Long fileSize;
    /**
     * Shown as given in the status field.
     */
    private String fileParCount;

    /**
     * Lets the anonymous click listener pass the fragment as loader callbacks.
     */
    private final FileSetDetails selfRef = this;
    /**
     * Passed to the download request as received, with nothing added.
     */
    private int id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();

        setName = args.getString("setName");
        fileSize = args.getLong("fileSize");
        dateTime = args.getString("dateTime");
        fileParCount = args.getString("fileParCount");
        id = args.getInt("id");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        clientService = ((Main)activity).clientService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_details, container, false);

        rootView.findViewById(R.id.detailsDownloadBtn).setOnClickListener(downloadListener);

        return rootView;
    }

    /**
     * Needs the view from onCreateView; the text is rewritten on every start from the fields set
     * in onCreate.
     */
    public void onStart(){
        super.onStart();

        ((TextView)getView().findViewById(R.id.detailsFileName)).setText(setName);
        ((TextView)getView().findViewById(R.id.detailsDateText)).setText(dateTime);
        ((TextView)getView().findViewById(R.id.detailsSizeText)).setText(SizeConvert.convertBytes(fileSize));
        ((TextView)getView().findViewById(R.id.detailsStatusText)).setText(fileParCount);
    }

    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("id", id);
            args.putString("fileName", setName);

            getLoaderManager().initLoader(NBDataLoader.DOWNLOAD_FROM_FILES, args, selfRef);

            // The toast appears as soon as the loader is started, before any result arrives.
            Toast.makeText(getActivity(), "Download started. Check your notifications to view progress.", Toast.LENGTH_LONG).show();
        }
    };

    public void onBackPressed(){ //Make the back button behave the same as if pressed from the activity
        ((Main)getActivity()).dcSwapFragment( new QuabedorFiles(), new Bundle() );
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {

        // Both branches destroy the loader, so a later initLoader with the same id runs the
        // download command again instead of handing back the old result.
        switch ( objectLoader.getId() ){

            case NBDataLoader.DOWNLOAD_FROM_FILES:
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;

            default:
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;

        }

    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // The loader id selects the command, and the bundle carries id and fileName.
        NBDataLoader dataLoader = new NBDataLoader( getActivity() );
        dataLoader.setCommand(i);
        dataLoader.setArgs(bundle);
        dataLoader.setService(clientService);
        return dataLoader;
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) { objectLoader.reset(); }
}
