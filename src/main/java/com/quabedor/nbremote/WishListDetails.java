/*
 * Shows one wish set's name, time, size and status and offers to download it. Starting values come
 * from the arguments bundle built by WishList; a WAIT loader then ticks repeatedly, each tick
 * asking for sets 1 to id+1 unless a request is pending, and copying the stored fields into the
 * views. Data from a fetch therefore reaches the screen on the tick after it arrives. A download,
 * a vanished set or a restart after the fragment stopped each send the user back to a new
 * WishList.
 */
package com.quabedor.nbremote;

import android.app.Activity;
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
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.WishFileSet;

import java.util.ArrayList;

public class WishListDetails extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
    /**
     * Lets the anonymous click listener pass this fragment as the loader callback, where this
     * would mean the listener.
     */
    private final WishListDetails selfRef = this;
    private NBClientService clientService;
    private String setName;
    private String dateTime;
    private String status;
    private Long fileSize;
    /**
     * 0-based position of the set in the list; server requests use id+1.
     */
    private int id;
    /**
     * True while a list request is pending, and left true once a return to the list has been
     * queued.
     */
    private boolean isLoading = false;
    private boolean stopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The arguments bundle must be present and use the keys WishList writes.
        Bundle b = getArguments();
        Log.d("WishListDetails", b.toString());

        setName = b.getString("setName");
        fileSize = b.getLong("FileSize");
        dateTime = b.getString("dateTime");
        status = b.getString("status");
        id = b.getInt("id");
    }

    @Override
    public void onAttach(Activity act){
        super.onAttach(act);

        // The host must be Main; the service is read once here, and every loader gets this value.
        clientService = ((Main)act).clientService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_wish_details, container, false);

        res.findViewById(R.id.detailsDownloadBtn).setOnClickListener(downloadListener);

        return res;
    }

    /**
     * Needs the fragment's view to exist; it only copies fields, so it shows whatever the last
     * fetch stored.
     */
    public void update(){
        ((TextView)getView().findViewById(R.id.detailsFileName)).setText(setName);
        ((TextView)getView().findViewById(R.id.detailsDateText)).setText(dateTime);
        ((TextView)getView().findViewById(R.id.detailsSizeText)).setText(
                SizeConvert.convertBytes(fileSize));
        ((TextView)getView().findViewById(R.id.detailsStatusText)).setText(status);
    }

    @Override
    public void onStart(){
        super.onStart();
        // return to List after the app was in the background
        if (stopped) {
            ((Main)getActivity()).dcSwapFragment(new WishList(), new Bundle());
            return;
        }
        // The views stay as the layout has them until the first tick calls update.
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
    }

    /**
     * Runs whenever the fragment stops, including when the app goes to the background. The state
     * is saved by then, so the new list is put in its place at the next start.
     */
    @Override
    public void onStop(){
        super.onStop();
        stopped = true;
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {
        Log.d("WishListDetails", "Load finished, id: " + objectLoader.getId());
        switch (objectLoader.getId()){
            // The fetch asks for sets 1 to id+1, so the wanted set is the last one at index id.
            // For example, id 3 asks for sets 1 to 4 and reads index 3. If fewer sets come back,
            // the set is gone and the list is shown again.
            case NBDataLoader.GET_WISH_LIST:
                getLoaderManager().destroyLoader(objectLoader.getId());
                isLoading = false;
                if (o != null) {
                    ArrayList<WishFileSet> wishList = new ArrayList<>();
                    Iterable<WishFileSet> iter = (Iterable<WishFileSet>) o;
                    for (WishFileSet wfs : iter) {
                        wishList.add(wfs);
                    }
                    if (wishList.size() <= id) {
                        isLoading = true; // no further fetch before the swap
                        handler.sendEmptyMessage(0);
                        break;
                    }

                    // set member variables with info
                    WishFileSet fileSet = wishList.get(id);
                    setName = fileSet.Subject();
                    // Here the time is formatted by convertTime, unlike the toString form first
                    // passed from the list.
                    if (fileSet.TimeStamp() != null) {
                        dateTime = SizeConvert.convertTime(fileSet.TimeStamp());
                    } else {
                        dateTime = "";
                    }
                    fileSize = fileSet.FileSize();
                    status = fileSet.StatusString();
                }
                break;

            case NBDataLoader.DOWNLOAD_FROM_WISH:
                getLoaderManager().destroyLoader(objectLoader.getId());
                // The swap goes through the handler so it runs as a later message, outside this
                // loader callback.
                handler.sendEmptyMessage(0);
                break;
            case NBDataLoader.WAIT:
                getLoaderManager().destroyLoader(objectLoader.getId());
                // WAIT is restarted before the fetch, so the ticks continue even while a list
                // request is pending.
                getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
                if (!isLoading) {
                    Bundle b = new Bundle();
                    b.putInt("startIndex", 1);
                    b.putInt("endIndex", id + 1);
                    getLoaderManager().initLoader(NBDataLoader.GET_WISH_LIST, b, this);
                    isLoading = true;
                }
                // update info
                update();
                break;
            default:
                Log.d("WishListDetails", "Bad loader ID");
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        NBDataLoader loader = new NBDataLoader(getActivity());
        loader.setCommand(i);
        loader.setService(clientService);
        loader.setArgs(bundle);

        Log.d("WishListDetails", "Loader created, id: " + i);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {
        objectLoader.reset();
    }

    public void onBackPressed(){
        // necessary since the wishList needs to be returned to
        ((Main)getActivity()).dcSwapFragment(new WishList(), new Bundle());
    }

    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // start loader that downloads set
            Bundle b = new Bundle();
            // Server set numbers start at 1, so position 0 downloads set 1.
            b.putInt("id", id + 1);
            getLoaderManager().initLoader(NBDataLoader.DOWNLOAD_FROM_WISH, b, selfRef);
        }
    };

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment; any message, whatever its what value, swaps to a new WishList.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message m){
            ((Main)getActivity()).dcSwapFragment(new WishList(), new Bundle());
        }
    };
}
