/*
 * A loader that runs one remote command per load against the client service, off the main thread,
 * and hands back what that command returns. The caller first sets the service, a Bundle of
 * arguments and an integer command code, then starts the loader. loadInBackground switches on that
 * code. It reads its parameters from the Bundle or from the shared SettingData.filters state, and
 * the value it returns is cached in loadedData and delivered while the loader is started. Codes 0
 * to 21 yield a service result. Every other code yields null. nextFilterSetting lets a caller run
 * the filter-setting commands as a chain, one code after another.
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

public class NBDataLoader extends AsyncTaskLoader<Object> {

    /**
     * Set through setService and kept across onReset, so a loader bound once to the service stays
     * usable after a reset. While it is null, every load does nothing and returns null.
     */
    private NBClientService service;
    /**
     * Parameters for the current command, read by key (for example "id", "startIndex", "text").
     * Missing int keys read as 0 and missing String keys as null, which is how Bundle behaves.
     * onReset clears this field.
     */
    private Bundle args;
    /**
     * Last result passed to deliverResult while not reset. onStartLoading replays it, so after a
     * command change the previous command's result arrives before the new one.
     */
    private Object loadedData;
    /**
     * Starts at -1 and returns to -1 on reset. Both values fall to the default branch, which logs
     * and returns null.
     */
    private int command = -1;

    /**
     * Command codes for setCommand. Codes 0 to 21 return data from the service. Codes 22 to 59
     * perform actions and return null. WAIT sits apart at 100.
     */
    public static final int GET_STATUS = 0;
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
     * Not a service call. The WAIT branch only blocks the loader thread, so a caller can use it as
     * a timed pause in a sequence of loads.
     */
    public static final int WAIT = 100;

    public NBDataLoader(Context context) {
        super(context);
    }

    /**
     * The commands that send the Filters screen's settings run in the order 24, 25, 29, 30, 34
     * before a load of sets. Returns the one after command, or -1 after the last.
     */
    public static int nextFilterSetting(int command) {
        // The trailing -1 is a sentinel that lets order[i + 1] stay in bounds. Worked through: 25
        // gives 29, 30 gives 34, and 34 gives -1. SET_FILTER_AGE (27) is not in the list, so it
        // also gives -1.
        int[] order = {SET_FILTER_MIN_SIZE, SET_FILTER_MAX_SIZE, HIDE_OLD, ENABLE_FILTERS, SET_FILTER_PROFILE, -1};
        // Stopping at length - 1 keeps the sentinel from being matched as a command, so passing -1
        // falls through to the final return.
        for (int i = 0; i < order.length - 1; i++) {
            if (order[i] == command) return order[i + 1];
        }
        return -1;
    }

    @Override
    public Object loadInBackground() {
        // Stays null unless a case with code 0 to 21 assigns it. Action commands, a missing
        // service or args, and unknown codes all return null. deliverResult then stores that null
        // in loadedData.
        Object data = null;
        // Both checks happen on every load. A loader reset clears args, so it must get a new
        // Bundle before it can run again; a reset during this load leaves its own copy intact.
        Bundle args = this.args;
        // Checked before args, so with both missing only the service messages are logged. Either
        // failure skips the switch entirely.
        if (service == null) {
            Log.d("DataLoader", "Service is null!  Set the service before starting the loader.");
            Log.d("DataLoader", "Did the service bind to Main?");
        } else if (args == null) {
            Log.d("DataLoader", "Args is null! Set a bundle before starting, even if no args are" +
                    " needed");
        } else {
            // The command field is read here and not copied, so a setCommand call during a load
            // can change which branch runs.
            switch (command) {
                case GET_STATUS:
                    Log.d("DataLoader", "Getting status");
                    data = service.nbGetStatus();
                    break;
                case GET_BWL_STATE:
                    Log.d("DataLoader", "Getting BWL state");
                    data = service.nbGetBandwidthLimiterState();
                    break;
                case SET_BWL_STATE:
                    Log.d("DataLoader", "Setting BWL state");
                    // "state" reads as false when absent, so an empty Bundle turns the bandwidth
                    // limiter state to false.
                    data = service.nbSetBandwidthLimiterState(args.getBoolean("state"));
                    break;
                case GET_PAUSED_STATE:
                    Log.d("DataLoader", "Getting Paused State");
                    data = service.nbGetPausedState();
                    break;
                case SET_PAUSED_STATE:
                    Log.d("DataLoader", "Setting paused state");
                    data = service.nbSetPausedState(args.getBoolean("state"));
                    break;
                case LIST_GROUPS:
                    Log.d("DataLoader", "Getting groups list");
                    data = service.nbListGroups();
                    break;
                case LIST_GOGS:
                    Log.d("DataLoader", "Getting Gogs list");
                    data = service.nbListGogs();
                    break;
                case LIST_CHILDREN:
                    Log.d("DataLoader", "Getting children of " + args.getString("gogName"));
                    // A missing "gogName" key passes null to the service.
                    data = service.nbListChildren(args.getString("gogName"));
                    break;
                case LIST_CHILDREN_DETAILS:
                    Log.d("DataLoader", "Getting children details of " + args.getString
                            ("gogName"));
                    data = service.nbListChildrenDetails(args.getString("gogName"));
                    break;
                case LIST_GOGS_WITH_CHILDREN:
                    Log.d("DataLoader", "Getting GogTree");
                    data = service.nbListGogsWithChildren();
                    break;
                case LIST_SERVERS:
                    Log.d("DataLoader", "Getting server list");
                    data = service.nbListServers();
                    break;
                case LIST_FILTERS:
                    Log.d("DataLoader", "Getting filters list");
                    data = service.nbListFilters();
                    break;
                // The logged range comes from the Bundle, but the service receives the SettingData
                // post ages cast to int. Any fractional part is truncated toward zero.
                case LOAD_GROUP:
                    Log.d("DataLoader", "Loading group from " + args.getInt("minAge") + " to " +
                            args.getInt("maxAge"));
                    data = service.nbLoadGroup((int) SettingData.filters.MINIMUM_POST_AGE,
                            (int) SettingData.filters.MAXIMUM_POST_AGE);
                    break;
                case GET_LOADED_COUNT:
                    Log.d("DataLoader", "Getting loaded count");
                    data = service.nbGetLoadedCount();
                    break;
                case LIST_LOADED:
                    Log.d("DataLoader", "Listing loaded from " + args.getInt("startIndex") + " to " +
                            args.getInt("endIndex"));
                    // Both indices go to the service unchanged. Missing keys send 0, 0.
                    data = service.nbListLoaded(args.getInt("startIndex"), args.getInt("endIndex"));
                    break;
                case FIND_LOADED:
                    Log.d("DataLoader", "Finding loaded with string " + args.getString("text"));
                    data = service.nbFindLoaded(args.getString("text"));
                    break;
                case GET_DOWNLOADS_COUNT:
                    Log.d("DataLoader", "Getting downloads count");
                    data = service.nbGetDownloadsCount();
                    break;
                case GET_DOWNLOADS_LIST:
                    Log.d("DataLoader", "Getting downloads list from " + args.getInt("startIndex") +
                            " to " + args.getInt("endIndex"));
                    // The same start and end index pair as the loaded list, taken from the same
                    // keys.
                    data = service.nbGetDownloadsList(args.getInt("startIndex"), args.getInt
                            ("endIndex"));
                    break;
                case GET_FILES_COUNT:
                    Log.d("DataLoader", "Getting files count");
                    data = service.nbGetFilesCount();
                    break;
                case GET_FILES_LIST:
                    Log.d("DataLoader", "Getting files list from " + args.getInt("startIndex") +
                            " to " + args.getInt("endIndex"));
                    data = service.nbGetFilesList(args.getInt("startIndex"), args.getInt
                            ("endIndex"));
                    break;
                case GET_WISH_COUNT:
                    Log.d("DataLoader", "Getting wish count");
                    data = service.nbGetWishCount();
                    break;
                case GET_WISH_LIST:
                    Log.d("DataLoader", "Getting wish list from " + args.getInt("startIndex") +
                            " to " + args.getInt("endIndex"));
                    data = service.nbGetWishList(args.getInt("startIndex"), args.getInt
                            ("endIndex"));
                    break;
                // Needs "address", "password" and "port" in args. The service call returns
                // nothing, so this load delivers null.
                case CONNECT:
                    Log.d("DataLoader", "Connecting to " + args.getString("address") + ":" +
                            args.getInt("port"));
                    service.nbConnect(args.getString("address"), args.getString("password"),
                            args.getInt("port"));
                    break;
                case DISCONNECT:
                    Log.d("DataLoader", "Disconnecting...");
                    service.nbDisconnect();
                    break;
                // Commands 24, 25, 27, 29, 30 and 34 take their values from SettingData.filters
                // rather than from args. The Filters screen's current values are therefore what
                // get sent, whatever the Bundle holds.
                case SET_FILTER_MIN_SIZE:
                    Log.d("DataLoader", "Setting filter min size to " + SettingData.filters.MINIMUM_POST_SIZE);
                    service.nbSetFilterMinSize(SettingData.filters.MINIMUM_POST_SIZE);
                    break;
                case SET_FILTER_MAX_SIZE:
                    Log.d("DataLoader", "Setting filter max size to " + SettingData.filters
                            .MAXIMUM_POST_SIZE);
                    service.nbSetFilterMaxSize(SettingData.filters.MAXIMUM_POST_SIZE);
                    break;
                case ADD_GROUP_FILTER:
                    Log.d("DataLoader", "Adding group filter: " + args.getString("groupName"));
                    service.nbAddGroupFilter(args.getString("groupName"));
                    break;
                case SET_FILTER_AGE:
                    // The age setting is in days; the service expects hours
                    Log.d("DataLoader", "Setting filter age: " + SettingData.filters.MAXIMUM_POST_AGE *
                            24L);
                    // With an age setting of 7 days the service receives 168.
                    service.nbSetFilterAge(SettingData.filters.MAXIMUM_POST_AGE * 24L);
                    break;
                case SET_TEXT_FILTER:
                    Log.d("DataLoader", "Setting text filter: " + args.getString("text"));
                    service.nbSetTextFilter(args.getString("text"));
                    break;
                case HIDE_OLD:
                    Log.d("DataLoader", "Setting hide old to " + SettingData.filters.HIDE_OLD);
                    service.nbHideOld(SettingData.filters.HIDE_OLD);
                    break;
                case ENABLE_FILTERS:
                    Log.d("DataLoader", SettingData.filters.FILTER_ENABLED ? "Enabling" : "Disabling" +
                            " filters");
                    // Passes the boolean as stored, so the same command both enables and disables
                    // filters.
                    service.nbEnableFilters(SettingData.filters.FILTER_ENABLED);
                    break;
                case CLEAR_FILTERS:
                    Log.d("DataLoader", "Clearing filters...");
                    service.nbClearFilters();
                    break;
                case MARK_OLD:
                    Log.d("DataLoader", "Marking " + args.getInt("id") + " as old");
                    // "id" identifies the set to mark; a missing key marks id 0.
                    service.nbMarkOld(args.getInt("id"));
                    break;
                case MARK_ALL_OLD:
                    Log.d("DataLoader", "Marking all as old");
                    service.nbMarkAllOld();
                    break;
                case SET_FILTER_PROFILE:
                    Log.d("DataLoader", "Setting filter profile to:" +
                            SettingData.filters.FILTER_PROFILE);
                    // The profile setting is converted with toString before sending, so the
                    // service receives its string form.
                    service.nbSetFilterProfile(SettingData.filters.FILTER_PROFILE.toString());
                    break;
                // Both searches take their age bounds from SettingData and only the search text
                // from args. As action commands they deliver null rather than results.
                case SEARCH_LOCAL:
                    Log.d("DataLoader", "Searching local with args: " + SettingData.filters
                            .MINIMUM_POST_AGE + ", " + SettingData.filters.MAXIMUM_POST_AGE + ", " +
                            args.getString("searchString"));
                    service.nbSearchLocal((int) SettingData.filters.MINIMUM_POST_AGE,
                            (int) SettingData.filters.MAXIMUM_POST_AGE, args.getString("searchString"));
                    break;
                case SEARCH_INTERNET:
                    Log.d("DataLoader", "Searching internet with args: " + SettingData.filters
                            .MINIMUM_POST_AGE + ", " + SettingData.filters.MAXIMUM_POST_AGE + ", " +
                            args.getString("searchString"));
                    service.nbSearchInternet((int) SettingData.filters.MINIMUM_POST_AGE,
                            (int) SettingData.filters.MAXIMUM_POST_AGE, args.getString("searchString"));
                    break;
                case CLEAR_GROUP:
                    Log.d("DataLoader", "Clearing group...");
                    service.nbClearGroup();
                    break;
                case DELETE_FROM_GROUP:
                    Log.d("DataLoader", "Deleting " + args.getInt("id") + " from group");
                    service.nbDeleteFromGroup(args.getInt("id"));
                    break;
                case SORT_LOADED:
                    // Uses the same shared SORT_COLUMN and SORT_ASCENDING values as
                    // SORT_DOWNLOADS_LIST, so both lists sort by one setting.
                    Log.d("DataLoader", "Sorting loaded with args: " + SettingData.filters
                            .SORT_COLUMN.toInt() + ", " + SettingData.filters.SORT_ASCENDING);
                    service.nbSortLoaded(SettingData.filters.SORT_COLUMN.toInt(), SettingData.filters
                            .SORT_ASCENDING);
                    break;
                case CLEAR_LOADED:
                    Log.d("DataLoader", "Clearing Loaded...");
                    service.nbClearLoaded();
                    break;
                case DOWNLOAD_FROM_LOADED:
                    Log.d("DataLoader", "Downloading " + args.getInt("id") + " from loaded");
                    service.nbDownloadFromLoaded(args.getInt("id"));
                    break;
                case GET_NZB_FROM_LOADED:
                    // This command reads "minIndex" and "maxIndex", not the "startIndex" and
                    // "endIndex" keys the list commands use.
                    Log.d("DataLoader", "Getting nzb from loaded with args: " + args.getInt
                            ("minIndex") + ", " + args.getInt("maxIndex"));
                    service.nbGetNzbFromLoaded(args.getInt("minIndex"), args.getInt("maxIndex"));
                    break;
                case LOCK_DOWNLOADS:
                    Log.d("DataLoader", "Locking downloads...");
                    service.nbLockDownloads();
                    break;
                case UNLOCK_DOWNLOADS:
                    Log.d("DataLoader", "Unlocking downloads...");
                    service.nbUnlockDownloads();
                    break;
                case SORT_DOWNLOADS_LIST:
                    Log.d("DataLoader", "Sorting downloads list with args: " + SettingData
                            .filters.SORT_COLUMN.toInt() + ", " + SettingData.filters.SORT_ASCENDING);
                    service.nbSortDownloadsList(SettingData.filters.SORT_COLUMN
                            .toInt(), SettingData.filters.SORT_ASCENDING);
                    break;
                case CLEAR_DOWNLOAD_LIST:
                    Log.d("DataLoader", "Clearing Downloads list");
                    service.nbClearDownloadList();
                    break;
                case FIND_IN_DOWNLOAD_LIST:
                    Log.d("DataLoader", "Searching for " + args.getString("text") + " in downloads" +
                            " list");
                    service.nbFindInDownloadList(args.getString("text"));
                    break;
                case ASSEMBLE_DOWNLOAD:
                    Log.d("DataLoader", "Assembling download " + args.getInt("id"));
                    service.nbAssembleDownload(args.getInt("id"));
                    break;
                case DELETE_DOWNLOAD:
                    Log.d("DataLoader", "Deleting download " + args.getInt("id"));
                    // The service receives the Bundle id plus one, so id 3 is sent as 4. Every
                    // other download command sends the id unchanged.
                    service.nbDeleteDownload(args.getInt("id") + 1);
                    break;
                case PAUSE_DOWNLOAD:
                    Log.d("DataLoader", "Pausing download " + args.getInt("id"));
                    service.nbPauseDownload(args.getInt("id"));
                    break;
                case RESUME_DOWNLOAD:
                    Log.d("DataLoader", "Resuming download" + args.getInt("id"));
                    service.nbResumeDownload(args.getInt("id"));
                    break;
                case DOWNLOAD_MOVE_UP:
                    Log.d("DataLoader", "Moving download up: " + args.getInt("id"));
                    service.nbDownloadMoveUp(args.getInt("id"));
                    break;
                case DOWNLOAD_MOVE_DOWN:
                    Log.d("DataLoader", "Moving download down: " + args.getInt("id"));
                    service.nbDownloadMoveDown(args.getInt("id"));
                    break;
                case DOWNLOAD_MOVE_TOP:
                    Log.d("DataLoader", "Moving download to top: " + args.getInt("id"));
                    service.nbDownloadMoveTop(args.getInt("id"));
                    break;
                case DOWNLOAD_MOVE_BOTTOM:
                    Log.d("DataLoader", "Moving download to bottom: " + args.getInt("id"));
                    service.nbDownloadMoveBottom(args.getInt("id"));
                    break;
                case DOWNLOAD_FROM_FILES:
                    // Needs both "fileName" and "id" in the Bundle.
                    Log.d("DataLoader", "Downloading " + args.getString("fileName") + " from files.  " + "id: " + args.getInt("id"));
                    service.nbDownloadFromFiles(args.getString("fileName"), args.getInt("id"));
                    break;
                case DOWNLOAD_FROM_WISH:
                    Log.d("DataLoader", "Downloading from wish: " + args.getInt("id"));
                    service.nbDownloadFromWish(args.getInt("id"));
                    break;
                case UPLOAD_NZB:
                    Log.d("DataLoader", "Uploading nzb: " + args.getString("fileName"));
                    service.nbUploadNzb(args.getString("fileName"));
                    break;
                case RECONNECT:
                    Log.d("DataLoader", "Reconnecting...");
                    service.nbReconnect();
                    break;
                case WAIT:
                    Log.d("DataLoader", "Waiting...");
                    // Blocks the loader thread for one second
                    synchronized (this) {
                        try {
                            this.wait(1000);
                        } catch (InterruptedException e) {
                            Log.d("DataLoader", "Wait interrupted");
                        }
                    }
                    break;
                default:
                    Log.d("DataLoader", "Bad ID");
                    break;
            }
        }
        return data;
    }

    @Override
    public void deliverResult(Object data) {
        // A reset loader drops late results without caching them, so a load that finishes after
        // onReset cannot refill loadedData.
        if (isReset())
            return;

        // Cached even when stopped, so the next onStartLoading can hand it over at once.
        loadedData = data;

        // Only a started loader passes results on to its callbacks. A stopped one just keeps the
        // value.
        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // A cached null is not replayed. After an action command, a restart shows nothing until
        // the new load finishes.
        if(loadedData != null)
            deliverResult(loadedData);

        // Runs unconditionally, so every start re-executes the current command even when a cached
        // result was just delivered.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempts to cancel the running load. A load that completes anyway goes through
        // onCanceled instead of deliverResult.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // The service is left in place, so after a reset only setArgs and setCommand are needed
        // before starting again.
        args = null;
        command = -1;
        // Cancels any running load before the cache is dropped.
        onStopLoading();
        if(loadedData != null)
            loadedData = null;
    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled(data);
    }

    /**
     * Must be called with a non-null Bundle before each start following a reset, or the load logs
     * and returns null.
     */
    public void setArgs(Bundle args) {
        this.args = args;
    }

    /**
     * Takes any int. Codes other than 0 to 59 and 100 reach the "Bad ID" branch.
     */
    public void setCommand(int command) {
        this.command = command;
    }

    /**
     * Passing null makes later loads log and return null rather than fail.
     */
    public void setService(NBClientService service) {
        this.service = service;
    }

    /**
     * Lets us check if the instance of NBClientService is not null.
     *
     * @return  true if service exists, false otherwise
     */
    public boolean serviceExists() {
        // Mirrors the first check in loadInBackground, so a caller can confirm the binding before
        // starting a load.
        return service != null;
    }

    /**
     * Allows us to check if the bundle object exists.
     *
     * @return  true if args exist, false otherwise.
     */
    public boolean argsExists() {
        // Mirrors the second check in loadInBackground and turns false after onReset.
        return args != null;
    }
}
