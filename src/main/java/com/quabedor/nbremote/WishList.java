/*
 * Shows the server's wish list and opens a details screen for a tapped entry. Each refresh has two
 * steps: a count request, then, if the count is not -1, a request for sets 1 to that count whose
 * result replaces the list and its adapter. A WAIT loader repeats the refresh on each tick unless
 * a list request is still running, as tracked by wishListLoading, and then restarts itself. Every
 * loader is destroyed after it finishes so the same id can start a fresh load.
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

import com.quabedor.nbremote.Quabedor.Remote.Library.WishFileSet;

import java.util.ArrayList;

public class WishList extends Fragment implements LoaderManager.LoaderCallbacks<Object>,
        connectListener {
    private TextView setsText;
    private ListView wishListView;
    private NBClientService clientService;
    /**
     * Holds the sets from the latest list load; click positions index into it, and the adapter is
     * built on this same list.
     */
    private ArrayList<WishFileSet> wishList = new ArrayList<>();
    private WishListAdapter adapter;
    /**
     * True from starting a list request until its result arrives; blocks a second list request and
     * the timer's refresh meanwhile.
     */
    private boolean wishListLoading = false;
    /**
     * The host activity if it implements wishListListener; otherwise it stays null and only a log
     * line records the mismatch.
     */
    private wishListListener listener;

    public interface wishListListener{
        public void dcSwapFragment(Fragment frag, Bundle b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wish_list, container, false);

        setsText = (TextView)v.findViewById(R.id.wish_setsText);
        wishListView = (ListView)v.findViewById(R.id.wish_list);

        adapter = new WishListAdapter(new ArrayList<WishFileSet>(), getActivity());
        wishListView.setAdapter(adapter);

        wishListView.setOnItemClickListener(clickListener);

        return v;
    }

    /**
     * Does nothing while there is no service or the connection test fails; otherwise asks for the
     * set count, which drives the list load.
     */
    private void update(){
        if (clientService != null && clientService.nbTestConnection()) {
            getLoaderManager().initLoader(NBDataLoader.GET_WISH_COUNT, new Bundle(), this);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        clientService = ((Main)getActivity()).clientService;
        update();

        // timer thread
        getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
    }

    @Override
    public void onAttach(Activity act){
        super.onAttach(act);

        try{
            listener = (wishListListener)act;
        }catch (ClassCastException e){
            Log.d("WishList", "activity must implement wishListListener!");
        }
    }

    @Override
    public void onConnect(){
        clientService = ((Main)getActivity()).clientService;
        update();
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object data) {
        Log.d("WishList", "Load Finished, id: " + objectLoader.getId());
        switch (objectLoader.getId()){
            case NBDataLoader.GET_WISH_COUNT:
                // A count of -1 leaves the list and its text as they are. Destroyed either way, so
                // the next request counts again.
                getLoaderManager().destroyLoader(objectLoader.getId());
                if ((Long) data != -1) {
                    // The count must be a non-null Long; for a count of 5 the list request asks
                    // for sets 1 to 5.
                    long setCount = (Long) data;
                    setsText.setText("Number of sets: " + setCount);
                    Bundle b = new Bundle();
                    b.putInt("startIndex", 1);
                    b.putInt("endIndex", (int) setCount);

                    // access thrown conflicts and won't get WishList, check to see if there is
                    // already a loader running
                    if (!wishListLoading) {
                        getLoaderManager().initLoader(NBDataLoader.GET_WISH_LIST, b, this);
                        wishListLoading = true;
                    }
                }
                break;

            case NBDataLoader.GET_WISH_LIST:
                if (data != null) {
                    // A new list and adapter replace the old ones rather than changing them, since
                    // the adapter fixes its empty placeholder mode when built.
                    wishList = new ArrayList<>();
                    Iterable<WishFileSet> iter = (Iterable<WishFileSet>) data;
                    for (WishFileSet wfs : iter) {
                        wishList.add(wfs);
                    }

                    adapter = new WishListAdapter(wishList, getActivity());
                    wishListView.setAdapter(adapter);
                }else{
                    Log.d("WishList", "Data was null!");
                }

                // The flag clears even when data was null, so the next timer tick may try again.
                getLoaderManager().destroyLoader(objectLoader.getId());
                wishListLoading = false;
                break;

            case NBDataLoader.WAIT:
                // A tick during a list load skips the whole refresh, count included; the timer is
                // restarted either way.
                if (!wishListLoading) {
                    update();
                }

                getLoaderManager().destroyLoader(objectLoader.getId());
                getLoaderManager().initLoader(NBDataLoader.WAIT, new Bundle(), this);
                break;
            default:
                getLoaderManager().destroyLoader(objectLoader.getId());
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        NBDataLoader loader = new NBDataLoader(getActivity());
        loader.setCommand(i);
        loader.setService(clientService);
        loader.setArgs(bundle);

        Log.d("WishList", "Loader created, id: " + i);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {
        objectLoader.reset();
    }

    private AdapterView.OnItemClickListener clickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With an empty list the adapter still shows its placeholder at position 0,
                    // and this check keeps that tap from reading a missing set.
                    if (wishList.size() != 0) {
                        // set information in Bundle and tell Main to switch fragments
                        WishFileSet clicked = wishList.get(position);
                        Bundle b = new Bundle();
                        b.putString("setName", clicked.Subject());
                        if (clicked.TimeStamp() != null) {
                            // The time is passed in its toString form; the details screen replaces
                            // it with day, hour and minute text after its first fetch.
                            b.putString("dateTime", clicked.TimeStamp().toString());
                        } else {
                            b.putString("dateTime", "");
                        }
                        b.putLong("FileSize", clicked.FileSize());
                        b.putString("status", clicked.StatusString());
                        // The row position goes along as id, which the details screen treats as
                        // the 0-based index of the set.
                        b.putInt("id", position);

                        listener.dcSwapFragment(new WishListDetails(), b);
                    }
                }
            };
}
