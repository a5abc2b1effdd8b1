/*
 * Shows the file sets of one group, or of every child group under a group of groups, picked by the
 * position given through setId and setGogTree. Attaching starts a chain of loaders. Each
 * onLoadFinished case destroys the loader that finished and starts the next, so the commands run
 * one after another. The finished list is kept in fileArrayList. Clicking a row opens
 * GroupSetDetails, which later hands the list and title back through setFileList and setTitle.
 * Those calls mark the fragment as resumed, so the next attach skips the reload and onStart
 * redraws from the kept list.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.GogTree;
import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;

import java.util.ArrayList;

/**
 * Lists the file sets of one group, or of every group under a group of groups. Loaders run in a
 * chain: 31 and 40, then 26 once per group in groupNames, then the Filters screen's settings 24, 25, 29,
 * 30 and 34, then 12 for the set count, 39 to sort the sets, then 14 for the sets.
 */
public class GroupList extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

    private NBClientService clientService;
    /**
     * Holds the sets the list loader last returned. It starts as an empty list, so a null result
     * on the first load still iterates to nothing.
     */
    private Iterable<GroupFileSet> fileList = new ArrayList<>();
    /**
     * Holds the group names that are sent one by one as ADD_GROUP_FILTER commands. setGogTree
     * rebuilds it.
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    private ListView groupListView;
    private TextView groupText;
    private TextView setText;
    /**
     * Indexable copy of the loaded sets. Row clicks read it by position, and it is kept across the
     * trip to GroupSetDetails.
     */
    private ArrayList<GroupFileSet> fileArrayList = new ArrayList<>();
    private ProgressBar spinner;
    /**
     * Index into the flattened group tree that setGogTree builds, so it must be set before
     * setGogTree runs.
     */
    private int id;
    /**
     * Position in groupNames of the group whose ADD_GROUP_FILTER is running. It is reset to 0 when
     * the chain starts and after the last group.
     */
    private int groupCounter = 0;
    private String title;
    /**
     * Refers to this fragment from inside the anonymous click listener, where this would mean the
     * listener.
     */
    private final GroupList selfRef = this;
    /**
     * False after setGogTree and true after setFileList or setTitle. It decides whether onAttach
     * reloads and whether onStart reuses fileArrayList.
     */
    private boolean isResumed = false;
    /** The range of sets that 14 lists, kept from 12's count while 39 sorts them. */
    private Bundle bundleFileLoader;

    public GroupList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The service is read before initLoader, so onCreateLoader can hand it to the first loader
        // that initLoader creates.
        clientService = ((Main)activity).clientService;
        if(!isResumed) {
            // A fresh visit starts the chain with CLEAR_FILTERS. A return from GroupSetDetails
            // skips it and keeps the earlier result.
            getLoaderManager().initLoader(NBDataLoader.CLEAR_FILTERS, new Bundle(), this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        groupListView = (ListView)getView().findViewById(R.id.group_list);
        groupText = (TextView)getView().findViewById(R.id.group_name);
        setText = (TextView)getView().findViewById(R.id.group_sets_text);
        spinner = (ProgressBar)getView().findViewById(R.id.group_spinner);
        groupText.setText(title);
        // The spinner is shown on every start and hidden only once sets are shown, either here or
        // when LIST_LOADED finishes. A resumed visit with an empty list leaves it showing, since
        // no loader runs.
        spinner.setVisibility(View.VISIBLE);
        groupListView.setOnItemClickListener(itemClickListener);
        if(isResumed && fileArrayList.size() != 0) {
            groupListView.setAdapter(new GroupAdapter(fileArrayList, getActivity()));
            spinner.setVisibility(View.INVISIBLE);
            setText.setText("Number of sets: " + fileArrayList.size());
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks do nothing until the loaded sets have been copied into fileArrayList.
            if(fileArrayList.size() != 0) {
                GroupFileSet group = fileArrayList.get(position);
                GroupSetDetails frag = new GroupSetDetails();
                // The details fragment gets this fragment, the list and the title, so its
                // onBackPressed can return here without reloading.
                frag.setParentFragment(selfRef);
                frag.setFileList(fileArrayList);
                frag.setTitle(title);
                // These keys match the ones GroupSetDetails.onCreate reads from its arguments.
                Bundle bundle = new Bundle();
                bundle.putString("setName", group.Subject());
                bundle.putLong("fileSize", group.FileSize());
                bundle.putString("dateTime", SizeConvert.convertTime(group.TimeStamp()));
                bundle.putString("fileParCount","[" + group.FileCount() + " files, " + group.ParCount()+" pars]");
                // Row positions start at 0 while the loaded range starts at index 1, so row 0 is
                // sent as id 1.
                bundle.putInt("id", position + 1);

                ((Main)getActivity()).dcSwapFragment(frag, bundle);
            }
        }
    };

    /**
     * Flattens the tree into one list, marking groups of groups with + and their children with -,
     * then picks entry id. For A with children x and y, and B with child z, the list is +A, -x,
     * -y, +B, -z. Id 0 gives title A and groups x, y; id 2 gives title y and group y alone; id 3
     * gives title B and group z.
     */
    public void setGogTree(GogTree gogTree) {
        Log.d("GroupList", "Adding groups, id: " + id);

        ArrayList<String> gogTreeStrings = new ArrayList<>();
        groupNames = new ArrayList<>();
        for(String s : gogTree.GroupOfGroupNames()) {
            gogTreeStrings.add("+" + s);
            for(String s2 : gogTree.GetGroupOfGroupChildren(s)) {
                gogTreeStrings.add("-" + s2);
            }
        }

        // id must be below the flattened list's size, or get throws IndexOutOfBoundsException.
        // substring(1) drops the marker.
        title = gogTreeStrings.get(id).substring(1);

        if(gogTreeStrings.get(id).charAt(0) == '-') {
            groupNames.add(gogTreeStrings.get(id).substring(1));
        }
        else {
            int i = 1;
            // Collects children until the next + entry or the end of the list. A group of groups
            // with no children leaves groupNames empty.
            while(id+i < gogTreeStrings.size() && gogTreeStrings.get(id+i).charAt(0) != '+') {
                groupNames.add(gogTreeStrings.get(id+i).substring(1));
                i++;
            }
        }

        // A new tree makes the next attach load from scratch.
        isResumed = false;

    }

    /**
     * Keeps the list by reference and marks the fragment as resumed, so onAttach skips the
     * loaders.
     */
    public void setFileList(ArrayList<GroupFileSet> gfs) {
        fileArrayList = gfs;
        isResumed = true;
    }

    public void setTitle(String title) {
        this.title = title;
        isResumed = true;
    }

    /**
     * Every case destroys the loader that finished before starting the next. This matters because
     * initLoader, given an id that still exists, keeps that loader and ignores the new arguments.
     * Without the destroy, the repeated ADD_GROUP_FILTER calls could not carry a different
     * groupName each time.
     */
    @Override
    public void onLoadFinished(Loader<Object> o, Object result) {
        Log.d("GroupList", "Load finished, id: " + o.getId());
        switch (o.getId()) {
            case NBDataLoader.LOAD_GROUP://Set count received, fetch the sets
                getLoaderManager().destroyLoader(o.getId());
                bundleFileLoader = new Bundle();
                bundleFileLoader.putInt("startIndex", 1);
                // The count arrives as a Long and is narrowed to int, so a count of 57 yields the
                // range 1 to 57. The range waits in bundleFileLoader until SORT_LOADED finishes.
                bundleFileLoader.putInt("endIndex", (int)(long)((Long)result));
                setText.setText("Number of sets: " + result.toString());
                getLoaderManager().initLoader(NBDataLoader.SORT_LOADED, new Bundle(), this);
                break;
            case NBDataLoader.SORT_LOADED://Sets sorted, fetch them
                getLoaderManager().destroyLoader(o.getId());
                getLoaderManager().initLoader(NBDataLoader.LIST_LOADED, bundleFileLoader, this);
                break;
            case NBDataLoader.LIST_LOADED: //Get file list as GroupFileSet objects
                // A null result keeps the previous fileList, so the view shows the earlier list or
                // an empty one.
                if(result != null) {
                    fileList = (Iterable<GroupFileSet>) result;
                }
                // Copied into a fresh ArrayList so clicks can index by position, while the adapter
                // itself gets the Iterable.
                fileArrayList = new ArrayList<GroupFileSet>();
                for(GroupFileSet fileset : fileList) {
                    fileArrayList.add(fileset);
                }
                groupListView.setAdapter(new GroupAdapter(fileList, getActivity()));
                getLoaderManager().destroyLoader(o.getId());
                spinner.setVisibility(View.INVISIBLE);
                break;
            case NBDataLoader.ADD_GROUP_FILTER://One group done, continue with the next group
                getLoaderManager().destroyLoader(o.getId());
                // With groupNames x and y, x finishes and the counter becomes 1, so y is sent.
                // When y finishes the counter becomes 2, which equals the size, so the counter
                // resets and the filter settings begin.
                groupCounter++;
                // After the last group, the Filters screen's settings are sent, starting with 24.
                if(groupCounter == groupNames.size()) {
                    groupCounter = 0;
                    getLoaderManager().initLoader(NBDataLoader.SET_FILTER_MIN_SIZE, new Bundle(), this);
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupNames.get(groupCounter));
                    getLoaderManager().initLoader(NBDataLoader.ADD_GROUP_FILTER, bundle, this);
                }
                break;
            case NBDataLoader.SET_FILTER_MIN_SIZE:
            case NBDataLoader.SET_FILTER_MAX_SIZE:
            case NBDataLoader.HIDE_OLD:
            case NBDataLoader.ENABLE_FILTERS:
                getLoaderManager().destroyLoader(o.getId());
                // Each of these settings hands over to whatever id NBDataLoader.nextFilterSetting
                // returns for it, so the order of the settings is decided there.
                getLoaderManager().initLoader(NBDataLoader.nextFilterSetting(o.getId()), new Bundle(), this);
                break;
            case NBDataLoader.SET_FILTER_PROFILE://Last setting sent: the set count is requested; 12 then leads to 39 and 14.
                getLoaderManager().destroyLoader(o.getId());
                Bundle bundleMaxLoader = new Bundle();
                bundleMaxLoader.putInt("minAge", 10);
                bundleMaxLoader.putInt("maxAge", 0);
                getLoaderManager().initLoader(NBDataLoader.LOAD_GROUP, bundleMaxLoader, this);
                break;
            case NBDataLoader.CLEAR_FILTERS:
                getLoaderManager().destroyLoader(o.getId());
                getLoaderManager().initLoader(NBDataLoader.CLEAR_LOADED, new Bundle(), this);
                break;
            case NBDataLoader.CLEAR_LOADED://Loaded sets cleared, start with the first group
                getLoaderManager().destroyLoader(o.getId());
                // With no groups, nothing further is loaded and the spinner stays visible.
                groupCounter = 0;
                if(groupNames.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupNames.get(groupCounter));
                    getLoaderManager().initLoader(NBDataLoader.ADD_GROUP_FILTER, bundle, this);
                }
                break;
            default:
                // Any other id is logged and dropped without starting anything.
                Log.d("GroupList", "Bad id in loader");
                getLoaderManager().destroyLoader(o.getId());
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // Each loader id becomes the command of a new NBDataLoader, with the bundle as its
        // arguments and the service taken in onAttach.
        NBDataLoader loader = new NBDataLoader(getActivity());
        loader.setCommand(i);
        loader.setArgs(bundle);
        loader.setService(clientService);
        Log.d("GroupList", "Loader created, id: " + i);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Object> o) {
        o.reset();
    }
}
