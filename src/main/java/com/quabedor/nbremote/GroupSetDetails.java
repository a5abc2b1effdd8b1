/*
 * Shows the details of one file set, read from the fragment's arguments, with buttons that send
 * DOWNLOAD_FROM_LOADED or MARK_OLD through a loader for the set's 1-based id. A finished download
 * posts a message whose handler calls onBackPressed. That hands the kept list and title back to
 * the parent GroupList and swaps it in, so the parent redraws without loading again. Marking a set
 * old leaves this screen in place.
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

public class GroupSetDetails extends Fragment implements LoaderManager.LoaderCallbacks<Object>{

    private NBClientService clientService;

    private String setName;
    /**
     * Kept boxed, and onStart calls longValue on it. getLong yields 0 when the key is absent.
     */
    private Long fileSize;
    private String dateTime;
    private String fileParCount;
    /**
     * The set number from GroupList, counted from 1, sent as the id argument of both button
     * commands.
     */
    private int id;
    private String title;
    /**
     * The GroupList to return to, along with fileList and title, so it can redraw without running
     * its loaders.
     */
    private GroupList parentFragment;
    private ArrayList<GroupFileSet> fileList;
    /**
     * Lets the anonymous click listeners pass this fragment as the loader callbacks.
     */
    private final GroupSetDetails selfRef = this;

    public GroupSetDetails() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, because a null bundle fails on the first getString.
        Bundle bundle = this.getArguments();
        setName = bundle.getString("setName");
        fileSize = bundle.getLong("fileSize");
        dateTime = bundle.getString("dateTime");
        fileParCount = bundle.getString("fileParCount");
        id = bundle.getInt("id");
    }

    public void setParentFragment(GroupList fragment) {
        parentFragment = fragment;
    }

    public void setFileList(ArrayList<GroupFileSet> gfs) {
        fileList = gfs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        clientService = ((Main)activity).clientService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View res = inflater.inflate(R.layout.fragment_group_item_details, container, false);
        res.findViewById(R.id.detailsDownloadBtn).setOnClickListener(downloadListener);
        res.findViewById(R.id.detailsMarkOld).setOnClickListener(markOldListener);
        return res;
    }

    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            // If a download loader with this id still exists, initLoader reuses it rather than
            // creating another.
            getLoaderManager().initLoader(NBDataLoader.DOWNLOAD_FROM_LOADED, bundle, selfRef);
        }
    };

    private View.OnClickListener markOldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            getLoaderManager().initLoader(NBDataLoader.MARK_OLD, bundle, selfRef);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        TextView textView = (TextView)getView().findViewById(R.id.detailsFileName);
        textView.setText(setName);
        textView = (TextView)getView().findViewById(R.id.detailsDateText);
        textView.setText(dateTime);
        textView = (TextView)getView().findViewById(R.id.detailsSizeText);
        textView.setText(SizeConvert.convertBytes(fileSize.longValue()));
        textView = (TextView)getView().findViewById(R.id.detailsStatusText);
        textView.setText(fileParCount);
    }

    /**
     * The two setters mark the parent as resumed, which keeps its onAttach from starting the
     * reload chain, before it is swapped back in.
     */
    public void onBackPressed() {
        parentFragment.setFileList(fileList);
        parentFragment.setTitle(title);
        ((Main)getActivity()).dcSwapFragment(parentFragment, new Bundle());
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so onBackPressed runs in a
     * later message rather than inside onLoadFinished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onBackPressed();
        }
    };

    @Override
    public void onLoadFinished(Loader<Object> o, Object result) {
        switch (o.getId()) {
            case NBDataLoader.DOWNLOAD_FROM_LOADED:
                getLoaderManager().destroyLoader(o.getId());
                // After a download the screen goes back to the list, while MARK_OLD below only
                // ends its loader.
                handler.sendEmptyMessage(0);
                break;
            case NBDataLoader.MARK_OLD:
                getLoaderManager().destroyLoader(o.getId());
                break;
            default:
                getLoaderManager().destroyLoader(o.getId());
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        NBDataLoader loader = new NBDataLoader(getActivity());
        loader.setCommand(i);
        loader.setArgs(bundle);
        loader.setService(clientService);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Object> o) {
        o.reset();
    }
}
