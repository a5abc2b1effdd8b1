package com.quabedor.nbremote;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

/**
 * Class to load data in a background thread.  Good for making requests outside of the main thread;
 *
 */
public class nbDataLoader extends AsyncTaskLoader<Object> {

    //Commands to load data
    //Setting values for commands
    public static final int GET_STATUS = 0;
    /**
     * The values only need to be distinct and match the cases in loadInBackground. Renumbering one
     * without its case sends that command to the default branch.
     */
    public static final int GET_BWL_STATE = 1;
    public static final int SET_BWL_STATE = 2;
    public static final int GET_PAUSED_STATE = 3;
    public static final int SET_PAUSED_STATE = 4;
    public static final int LIST_GROUPS = 5;
    public static final int LIST_GOGS = 6;
    public static final int LIST_CHILDREN = 7;
    public static final int LIST_CHILDREN_DETAILS = 8;
    public static final int LIST_GOGS_WITH_CHILDREN = 9;
    public static final int LIST_SERVERS = 10;
    public static final int LIST_FILTERS = 11;
    public static final int LOAD_GROUP = 12;
    public static final int GET_LOADED_COUNT = 13;
    public static final int LIST_LOADED = 14;
    public static final int FIND_LOADED = 15;
    public static final int GET_DOWNLOADS_COUNT = 16;
    public static final int GET_DOWNLOADS_LIST = 17;
    public static final int GET_FILES_COUNT = 18;
    public static final int GET_FILES_LIST = 19;
    public static final int GET_WISH_COUNT = 20;
    public static final int GET_WISH_LIST = 21;
    /**
     * Commands from CONNECT onward always return null once the service call finishes. Only the
     * commands above this line hand back what the service returns.
     */
    public static final int CONNECT = 22;
    public static final int DISCONNECT = 23;
    public static final int SET_FILTER_MIN_SIZE = 24;
    public static final int SET_FILTER_MAX_SIZE = 25;
    public static final int ADD_GROUP_FILTER = 26;
    public static final int SET_FILTER_AGE = 27;
    public static final int SET_TEXT_FILTER = 28;
    public static final int HIDE_OLD = 29;
    public static final int ENABLE_FILTERS = 30;
    public static final int CLEAR_FILTERS = 31;
    public static final int MARK_OLD = 32;
    public static final int MARK_ALL_OLD = 33;
    public static final int SET_FILTER_PROFILE = 34;
    public static final int SEARCH_LOCAL = 35;
    public static final int SEARCH_INTERNET = 36;
    public static final int CLEAR_GROUP = 37;
    public static final int DELETE_FROM_GROUP = 38;
    public static final int SORT_LOADED = 39;
    public static final int CLEAR_LOADED = 40;
    public static final int DOWNLOAD_FROM_LOADED = 41;
    public static final int GET_NZB_FROM_LOADED = 42;
    public static final int LOCK_DOWNLOADS = 43;
    public static final int UNLOCK_DOWNLOADS = 44;
    public static final int SORT_DOWNLOADS_LIST = 45;
    public static final int CLEAR_DOWNLOAD_LIST = 46;
    public static final int FIND_IN_DOWNLOAD_LIST = 47;
    public static final int ASSEMBLE_DOWNLOAD = 48;
    public static final int DELETE_DOWNLOAD = 49;
    public static final int PAUSE_DOWNLOAD = 50;
    public static final int RESUME_DOWNLOAD = 51;
    public static final int DOWNLOAD_MOVE_UP = 52;
    public static final int DOWNLOAD_MOVE_DOWN = 53;
    public static final int DOWNLOAD_MOVE_TOP = 54;
    public static final int DOWNLOAD_MOVE_BOTTOM = 55;
    public static final int DOWNLOAD_FROM_FILES = 56;
    public static final int DOWNLOAD_FROM_WISH = 57;
    public static final int UPLOAD_NZB = 58;
    public static final int RECONNECT = 59;

    /**
     * -1 matches no command constant, so an unset command reaches the default branch and yields
     * null.
     */
    private int command = -1;

    private Object loadedData;
    private Bundle args;
    private NBClientService service;

    public nbDataLoader(Context context) {
        super(context);
    }

    /**
     *
     * This function is called to load all data in a background thread.
     *
     * @return  Data corresponding to id of command.  null if command is not recognized
     *          or the command returns no data.
     */
    @Override
    public Object loadInBackground() {
        // Without a bound service there is nothing to call. The loader delivers null instead of
        // throwing, so callers only see the log line.
        if (service == null) {
            Log.d("DataLoader", "Service is null!  Set the service before starting the loader.");
            Log.d("DataLoader", "Did the service bind to Main?");
            return null;
        }
        // Missing keys do not fail. Bundle returns 0 for getInt and getLong, false for getBoolean
        // and null for getString. A forgotten "id" therefore sends id 0 to the service.
        if (args == null) {
            Log.d("DataLoader", "Args is null! Set a bundle before starting, even if no args are needed");
            return null;
        }

        // A null result is ambiguous: it can mean an unknown command, a missing service or bundle,
        // a write-only command, or the service returning null.
        switch (command) {
            case GET_STATUS:
                Log.d("DataLoader", "Getting status");
                // Results come back as Object, so the receiver has to cast according to the
                // command it set.
                return service.nbGetStatus();

            case GET_BWL_STATE:
                Log.d("DataLoader", "Getting BWL state");
                return service.nbGetBandwidthLimiterState();

            case SET_BWL_STATE:
                Log.d("DataLoader", "Setting BWL state");
                return service.nbSetBandwidthLimiterState(args.getBoolean("state"));

            case GET_PAUSED_STATE:
                Log.d("DataLoader", "Getting Paused State");
                return service.nbGetPausedState();

            case SET_PAUSED_STATE:
                Log.d("DataLoader", "Setting paused state");
                return service.nbSetPausedState(args.getBoolean("state"));

            case LIST_GROUPS:
                Log.d("DataLoader", "Getting groups list");
                return service.nbListGroups();

            case LIST_GOGS:
                Log.d("DataLoader", "Getting Gogs list");
                return service.nbListGogs();

            case LIST_CHILDREN:
                Log.d("DataLoader", "Getting children of " + args.getString("gogName"));
                return service.nbListChildren(args.getString("gogName"));

            case LIST_CHILDREN_DETAILS:
                Log.d("DataLoader", "Getting children details of " + args.getString("gogName"));
                return service.nbListChildrenDetails(args.getString("gogName"));

            case LIST_GOGS_WITH_CHILDREN:
                Log.d("DataLoader", "Getting GogTree");
                return service.nbListGogsWithChildren();

            case LIST_SERVERS:
                Log.d("DataLoader", "Getting server list");
                return service.nbListServers();

            case LIST_FILTERS:
                Log.d("DataLoader", "Getting filters list");
                return service.nbListFilters();

            case LOAD_GROUP:
                // minAge and maxAge are read as int here, and also for SEARCH_LOCAL and
                // SEARCH_INTERNET, unlike the long "hours" used by SET_FILTER_AGE.
                Log.d("DataLoader", "Loading group from " + args.getInt("minAge") + " to " + args.getInt("maxAge"));
                return service.nbLoadGroup(args.getInt("minAge"), args.getInt("maxAge"));

            case GET_LOADED_COUNT:
                Log.d("DataLoader", "Getting loaded count");
                return service.nbGetLoadedCount();

            case LIST_LOADED:
                Log.d("DataLoader", "Listing loaded from " + args.getInt("startIndex") + " to " + args.getInt("endIndex"));
                // The indices go to the service unchecked. Missing keys become 0 to 0.
                return service.nbListLoaded(args.getInt("startIndex"), args.getInt("endIndex"));

            case FIND_LOADED:
                Log.d("DataLoader", "Finding loaded with string " + args.getString("text"));
                return service.nbFindLoaded(args.getString("text"));

            case GET_DOWNLOADS_COUNT:
                Log.d("DataLoader", "Getting downloads count");
                return service.nbGetDownloadsCount();

            case GET_DOWNLOADS_LIST:
                Log.d("DataLoader", "Getting downloads list from " + args.getInt("startIndex") + " to " + args.getInt("endIndex"));
                return service.nbGetDownloadsList(args.getInt("startIndex"), args.getInt("endIndex"));

            case GET_FILES_COUNT:
                Log.d("DataLoader", "Getting files count");
                return service.nbGetFilesCount();

            case GET_FILES_LIST:
                Log.d("DataLoader", "Getting files list from " + args.getInt("startIndex") + " to " + args.getInt("endIndex"));
                return service.nbGetFilesList(args.getInt("startIndex"), args.getInt("endIndex"));

            case GET_WISH_COUNT:
                Log.d("DataLoader", "Getting wish count");
                return service.nbGetWishCount();

            case GET_WISH_LIST:
                Log.d("DataLoader", "Getting wish list from " + args.getInt("startIndex") + " to " + args.getInt("endIndex"));
                return service.nbGetWishList(args.getInt("startIndex"), args.getInt("endIndex"));

            case CONNECT:
                // The password is passed to the service but kept out of the log line.
                Log.d("DataLoader", "Connecting to " + args.getString("address") + ":" + args.getInt("port"));
                service.nbConnect(args.getString("address"), args.getString("password"), args.getInt("port"));
                return null;

            case DISCONNECT:
                Log.d("DataLoader", "Disconnecting...");
                service.nbDisconnect();
                return null;

            // minSize, maxSize and hours are read with getLong and must be stored with putLong. A
            // value stored with putInt reads back as the default 0.
            case SET_FILTER_MIN_SIZE:
                Log.d("DataLoader", "Setting filter min size to " + args.getLong("minSize"));
                service.nbSetFilterMinSize(args.getLong("minSize"));
                return null;

            case SET_FILTER_MAX_SIZE:
                Log.d("DataLoader", "Setting filter max size to " + args.getLong("maxSize"));
                service.nbSetFilterMaxSize(args.getLong("maxSize"));
                return null;

            case ADD_GROUP_FILTER:
                Log.d("DataLoader", "Adding group filter: " + args.getString("groupName"));
                service.nbAddGroupFilter(args.getString("groupName"));
                return null;

            case SET_FILTER_AGE:
                Log.d("DataLoader", "Setting filter age: " + args.getLong("hours"));
                service.nbSetFilterAge(args.getLong("hours"));
                return null;

            case SET_TEXT_FILTER:
                Log.d("DataLoader", "Setting text filter: " + args.getString("text"));
                service.nbSetTextFilter(args.getString("text"));
                return null;

            case HIDE_OLD:
                Log.d("DataLoader", "Setting hide old to " + args.getBoolean("hide"));
                service.nbHideOld(args.getBoolean("hide"));
                return null;

            case ENABLE_FILTERS:
                Log.d("DataLoader", args.getBoolean("enable") ? "Enabling" : "Disabling" + " filters");
                service.nbEnableFilters(args.getBoolean("enable"));
                return null;

            case CLEAR_FILTERS:
                Log.d("DataLoader", "Clearing filters...");
                service.nbClearFilters();
                return null;

            case MARK_OLD:
                Log.d("DataLoader", "Marking " + args.getInt("id") + " as old");
                service.nbMarkOld(args.getInt("id"));
                return null;

            case MARK_ALL_OLD:
                Log.d("DataLoader", "Marking all as old");
                service.nbMarkAllOld();
                return null;

            case SET_FILTER_PROFILE:
                Log.d("DataLoader", "Setting filter profile to:" + args.getString("profileName"));
                service.nbSetFilterProfile(args.getString("profileName"));
                return null;

            case SEARCH_LOCAL:
                Log.d("DataLoader", "Searching local with args: " + args.getInt("minAge") + ", " + args.getInt("maxAge") + ", " + args.getString("searchString"));
                service.nbSearchLocal(args.getInt("minAge"), args.getInt("maxAge"), args.getString("searchString"));
                return null;

            case SEARCH_INTERNET:
                Log.d("DataLoader", "Searching internet with args: " + args.getInt("minAge") + ", " + args.getInt("maxAge") + ", " + args.getString("searchString"));
                service.nbSearchInternet(args.getInt("minAge"), args.getInt("maxAge"), args.getString("searchString"));
                return null;

            case CLEAR_GROUP:
                Log.d("DataLoader", "Clearing group...");
                service.nbClearGroup();
                return null;

            case DELETE_FROM_GROUP:
                Log.d("DataLoader", "Deleting " + args.getInt("id") + " from group");
                service.nbDeleteFromGroup(args.getInt("id"));
                return null;

            case SORT_LOADED:
                Log.d("DataLoader", "Sorting loaded with args: " + args.getInt("column") + ", " + args.getBoolean("ascending"));
                service.nbSortLoaded(args.getInt("column"), args.getBoolean("ascending"));
                return null;

            case CLEAR_LOADED:
                Log.d("DataLoader", "Clearing Loaded...");
                service.nbClearLoaded();
                return null;

            case DOWNLOAD_FROM_LOADED:
                Log.d("DataLoader", "Downloading " + args.getInt("id") + " from loaded");
                service.nbDownloadFromLoaded(args.getInt("id"));
                return null;

            case GET_NZB_FROM_LOADED:
                Log.d("DataLoader", "Getting nzb from loaded with args: " + args.getInt("minIndex") + ", " + args.getInt("maxIndex"));
                // This command uses the keys minIndex and maxIndex, not the startIndex and
                // endIndex keys used by the list commands.
                service.nbGetNzbFromLoaded(args.getInt("minIndex"), args.getInt("maxIndex"));
                return null;

            case LOCK_DOWNLOADS:
                Log.d("DataLoader", "Locking downloads...");
                service.nbLockDownloads();
                return null;

            case UNLOCK_DOWNLOADS:
                Log.d("DataLoader", "Unlocking downloads...");
                service.nbUnlockDownloads();
                return null;

            case SORT_DOWNLOADS_LIST:
                Log.d("DataLoader", "Sorting downloads list with args: " + args.getInt("column") + ", " + args.getBoolean("ascending"));
                service.nbSortDownloadsList(args.getInt("column"), args.getBoolean("ascending"));
                return null;

            case CLEAR_DOWNLOAD_LIST:
                Log.d("DataLoader", "Clearing Downloads list");
                service.nbClearDownloadList();
                return null;

            case FIND_IN_DOWNLOAD_LIST:
                Log.d("DataLoader", "Searching for " + args.getString("text") + " in downloads list");
                service.nbFindInDownloadList(args.getString("text"));
                return null;

            case ASSEMBLE_DOWNLOAD:
                Log.d("DataLoader", "Assembling download " + args.getInt("id"));
                service.nbAssembleDownload(args.getInt("id"));
                return null;

            case DELETE_DOWNLOAD:
                Log.d("DataLoader", "Deleting download " + args.getInt("id"));
                service.nbDeleteDownload(args.getInt("id"));
                return null;

            case PAUSE_DOWNLOAD:
                Log.d("DataLoader", "Pausing download " + args.getInt("id"));
                service.nbPauseDownload(args.getInt("id"));
                return null;

            case RESUME_DOWNLOAD:
                Log.d("DataLoader", "Resuming download" + args.getInt("id"));
                service.nbResumeDownload(args.getInt("id"));
                return null;

            case DOWNLOAD_MOVE_UP:
                Log.d("DataLoader", "Moving download up: " + args.getInt("id"));
                service.nbDownloadMoveUp(args.getInt("id"));
                return null;

            case DOWNLOAD_MOVE_DOWN:
                Log.d("DataLoader", "Moving download down: " + args.getInt("id"));
                service.nbDownloadMoveDown(args.getInt("id"));
                return null;

            case DOWNLOAD_MOVE_TOP:
                Log.d("DataLoader", "Moving download to top: " + args.getInt("id"));
                service.nbDownloadMoveTop(args.getInt("id"));
                return null;

            case DOWNLOAD_MOVE_BOTTOM:
                Log.d("DataLoader", "Moving download to bottom: " + args.getInt("id"));
                service.nbDownloadMoveBottom(args.getInt("id"));
                return null;

            case DOWNLOAD_FROM_FILES:
                Log.d("DataLoader", "Downloading " + args.getString("fileName") + " from files.  id: " + args.getInt("id"));
                service.nbDownloadFromFiles(args.getString("fileName"), args.getInt("id"));
                return null;

            case DOWNLOAD_FROM_WISH:
                Log.d("DataLoader", "Downloading from wish: " + args.getInt("id"));
                service.nbDownloadFromWish(args.getInt("id"));
                return null;

            case UPLOAD_NZB:
                Log.d("DataLoader", "Uploading nzb: " + args.getString("fileName"));
                service.nbUploadNzb(args.getString("fileName"));
                return null;

            case RECONNECT:
                Log.d("DataLoader", "Reconnecting...");
                service.nbReconnect();
                return null;

            // Any id outside 0 to 59, including the reset value -1, ends up here.
            default:
                Log.d("DataLoader", "Bad ID");
                return null;
        }
    }

    /**
     * Stores the result and delivers it if the loader is started,
     * unless the loader has been reset.
     *
     * @param data  The data that we wish to deliver.
     */
    @Override
    public void deliverResult(Object data) {
        //don't deliver results if we're reset
        if(!isReset()) {
            //set the data and deliver our results if we have them
            loadedData = data;
            // The result is cached even when the loader is stopped, so a stopped loader still
            // hands over the latest data as soon as it is started again.
            if(isStarted())
                super.deliverResult(data);
        }
    }

    /**
     * Starts the loading of data.  Delivers previous results immediately if
     * they're available, then forces a load.
     */
    @Override
    protected void onStartLoading() {
        // forceLoad runs on every start, not only when the cache is empty, so each start reruns
        // the command. Commands that change state through the service are sent again on every
        // start. Only non-null results are cached, so write-only commands have nothing to deliver
        // early.
        if(loadedData != null)
            deliverResult(loadedData);
        forceLoad();
    }

    /**
     * Stops loading data, does not reset
     */
    @Override
    protected void onStopLoading() {
        // A load that is already running is not stopped here. Its result goes to onCanceled
        // instead of deliverResult.
        cancelLoad();
    }

    /**
     * Called on reset; stops loading data and resets all data members
     */
    @Override
    protected void onReset() {
        // After a reset the loader has no args and no command. Both must be set again before the
        // next start, or loadInBackground returns null from the args check. The service reference
        // is kept.
        args = null;
        command = -1;
        onStopLoading();

        if(loadedData != null)
            loadedData = null;
    }

    /**
     * Called when a previous load is canceled.
     *
     * @param data  The data of the canceled load.
     */
    @Override
    public void onCanceled(Object data) {
        // A canceled result is dropped with nothing to release, because the results hold no
        // resources this loader owns.
        super.onCanceled(data);
    }

    /**
     * Sets the bundle providing the arguments for the commands that we
     * may need to use.
     *
     * @param args  The bundle containing the arguments we need to process
     *              the command.
     */
    public void setArgs(Bundle args) {
        // The bundle is read when loadInBackground runs, so it has to be set before the loader is
        // started or forced to load.
        this.args = args;
    }

    /**
     * Sets the command that we want to execute.  This should be set using the
     * constant fields at the top of this class.
     *
     * @param command   The id of the command to execute.
     */
    public void setCommand(int command) {
        // The value is not checked here. Ids with no matching case return null when loaded.
        this.command = command;
    }

    /**
     * Sets the service so that our data loader can make the necessary requests.
     *
     * @param service   The instance of NBClientService that we wish to use.
     */
    public void setService(NBClientService service) {
        // This must be called before the loader starts, because loadInBackground bails out with
        // null while the service is unset.
        this.service = service;
    }

    /**
     * Lets us check if the instance of NBClientService is not null.
     *
     * @return  true if service exists, false otherwise
     */
    public boolean serviceExists() {
        // Lets a caller check the service precondition up front, since loadInBackground reports it
        // only through the log and a null result.
        return service != null;
    }

    /**
     * Allows us to check if the bundle object exists.
     *
     * @return  true if args exist, false otherwise.
     */
    public boolean argsExists() {
        // Lets a caller check the bundle precondition up front. An empty bundle is enough for
        // commands that read no keys.
        return args != null;
    }

}
