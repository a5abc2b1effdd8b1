/*
 * Shows the remote server's status and lets the user toggle the bandwidth limit and the pause
 * state. Every request runs as an NBDataLoader whose loader id is also its command, and each
 * finished loader is destroyed so that the next initLoader with that id starts a fresh load. Once
 * a connection is reported, a WAIT loader acts as a repeating timer: each time it finishes it
 * refreshes the status if the connection test passes, then restarts itself. Both toggles restart
 * that timer after sending their change.
 */
package com.quabedor.nbremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorStatus;

public class Status extends Fragment implements LoaderManager.LoaderCallbacks<Object>,
        connectListener{
    public interface statusListener{
        public void statusBwlToggle(View v);
        public void statusPauseToggle(View v);
    }

    /**
     * Read from the Main host, which the casts require; it may be null, and each loader gets
     * whatever value this holds when the loader is created.
     */
    private NBClientService clientService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();
        clientService = ((Main)getActivity()).clientService;
        if (clientService != null && clientService.nbTestConnection()){
            updateStatus();
        }
    }

    /**
     * Refreshes at once only if the server answers, but starts WAIT either way so the timer keeps
     * trying; initLoader starts nothing new if WAIT already exists.
     */
    @Override
    public void onConnect(){
        if (((Main)getActivity()).clientService != null &&
                ((Main)getActivity()).clientService.nbTestConnection()){
            clientService = ((Main)getActivity()).clientService;
            updateStatus();
        }

        // Status Timer
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
    }

    /**
     * Starts three separate loads whose results arrive later in onLoadFinished, while the version
     * is fetched and shown at once on the calling thread; clientService must be non-null here.
     */
    public void updateStatus(){
        Log.d("Status", "Updating Status...");
        // BWL Toggle update
        getLoaderManager().initLoader(NBDataLoader.GET_BWL_STATE, new Bundle(), this);
        // pause toggle update
        getLoaderManager().initLoader(NBDataLoader.GET_PAUSED_STATE, new Bundle(), this);
        // General status Update
        getLoaderManager().initLoader(NBDataLoader.GET_STATUS, new Bundle(), this);

        // Version
        ((TextView)getActivity().findViewById(R.id.serverVersionText)).setText(
                clientService.nbGetVersion());
    }


    public void bwlToggle(){
        Bundle args = new Bundle();

        // set bandwidth limit
        args.putBoolean("state", ((ToggleButton)getActivity().findViewById(R.id.bwlToggle))
                .isChecked());
        // The wanted state is read from the toggle, which the user has already flipped, and sent
        // under the key state.
        getLoaderManager().initLoader(NBDataLoader.SET_BWL_STATE, args, this);

        getLoaderManager().destroyLoader(NBDataLoader.WAIT); // cancel timer
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this); // reset timer
    }

    public void pauseToggle(){
        Bundle args = new Bundle();

        // set paused state
        args.putBoolean("state", ((ToggleButton)getActivity().findViewById(R.id.pauseToggle))
                .isChecked());
        getLoaderManager().initLoader(NBDataLoader.SET_PAUSED_STATE, args, this);

        getLoaderManager().destroyLoader(NBDataLoader.WAIT); // cancel timer
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this); // reset timer
    }

    /**
     * The loader id doubles as the command, and the bundle carries any arguments, such as the
     * state flag of the set commands.
     */
    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        NBDataLoader loader = new NBDataLoader(getActivity());
        loader.setCommand(i);
        loader.setService(clientService);
        loader.setArgs(bundle);

        Log.d("Status", "Loader created, id: " + i);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object data) {
        Log.d("Status", "Load Finished, id: " + objectLoader.getId());
        switch (objectLoader.getId()){
            case NBDataLoader.GET_STATUS:
                // Speed gets a ps suffix, so 1572864 shows as 1.5 MBps; the two folder fields show
                // free space, not size.
                QuabedorStatus stats = (QuabedorStatus) data;
                ((TextView)getActivity().findViewById(R.id.queueSize)).setText(
                        SizeConvert.convertBytes(stats.QueuedFileSize()));

                ((TextView)getActivity().findViewById(R.id.downloadSpeed)).setText(
                        SizeConvert.convertBytes(stats.Speed())+ "ps");

                ((TextView)getActivity().findViewById(R.id.downloadFolder)).setText(
                        SizeConvert.convertBytes(stats.DownloadFolderFreeSpace()));

                ((TextView)getActivity().findViewById(R.id.dataFolder)).setText(
                        SizeConvert.convertBytes(stats.DataFolderFreeSpace()));
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;
            // data must be a non-null Boolean, which the cast below unboxes.
            case NBDataLoader.GET_BWL_STATE:
                // load bandwidth limit button
                ((ToggleButton)getActivity().findViewById(R.id.bwlToggle)).setChecked(
                        (boolean)data);

                getLoaderManager().destroyLoader(objectLoader.getId());
                break;
            case NBDataLoader.SET_BWL_STATE:
                // set bandwidth limit (fallthrough)
            case NBDataLoader.SET_PAUSED_STATE:
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;
            case NBDataLoader.GET_PAUSED_STATE:
                // update pause toggle
                ((ToggleButton)getActivity().findViewById(R.id.pauseToggle)).setChecked(
                        (boolean)data);

                getLoaderManager().destroyLoader(objectLoader.getId());
                break;
            case NBDataLoader.WAIT:
                // Refreshes only while the server answers, then destroys and recreates WAIT so the
                // wait starts over; without the destroy, initLoader would reuse the finished
                // loader instead of starting a new wait.
                if (clientService != null && clientService.nbTestConnection()){
                    updateStatus();
                }
                getLoaderManager().destroyLoader(objectLoader.getId());
                getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
                break;
            default:
                getLoaderManager().destroyLoader(objectLoader.getId());
                Log.d("Status", "Bad ID passed into loader");
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {
        objectLoader.reset();
    }

    // starts the service's status timer on a separate thread
    private class StatusTimerThread extends Thread {
        @Override
        public void run(){
            clientService.startTimer();
        }
    }
}
