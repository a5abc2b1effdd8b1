/*
 * Exposes a remote-control client to activities as a bound Android service. Each public nb method
 * creates one inner AsyncTask subclass, and that subclass's doInBackground calls the matching
 * QuabedorClient method on the shared nbClient field. Connection details arrive through the bind
 * intent's extras or through nbConnect. They are stored in fields and reused by nbReconnect and by
 * the file download, which opens a second client of its own. Query methods wait on their task and
 * turn failures into null, false or -1. Command methods return at once, and their tasks only log a
 * CommunicationException. A connect must come first, because most calls dereference nbClient
 * without a null check.
 */
package com.quabedor.nbremote;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.quabedor.nbremote.Quabedor.Remote.Library.CommunicationException;
import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;
import com.quabedor.nbremote.Quabedor.Remote.Library.FilesFileSet;
import com.quabedor.nbremote.Quabedor.Remote.Library.GogTree;
import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;
import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorClient;
import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorStatus;
import com.quabedor.nbremote.Quabedor.Remote.Library.WishFileSet;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Bound service around one shared QuabedorClient. Each remote call runs in a fresh AsyncTask.
 * Methods that return a value block on get() until their task ends; the others return as soon as
 * the task is queued. With AsyncTask's default serial executor the tasks run one after another, so
 * a blocking call also waits for every command queued before it.
 */
public class NBClientService extends IntentService {

	/**
	 * One binder instance is returned from every onBind call. Its getService hands back this
	 * service object, so all bound callers share the same nbClient and the same saved settings.
	 */
	private final IBinder binder = new nbBinder(); // Binder given to clients
	/**
	 * Created by the file download task and reused by its catch blocks to turn the same
	 * notification into a failure message. It stays null until a download has run.
	 */
	private NotificationManager notifyManager;
	/**
	 * Shared with the client during a download so the progress notification can be updated. The
	 * catch blocks of the download task rebuild the notification from this same builder.
	 */
	private NotificationCompat.Builder builder;
	/**
	 * Read only inside startTimer's callback, which checks it for null before calling onConnect.
	 */
	private connectListener listener;
	/**
	 * Replaced by each nbConnect or nbReconnect. The inner tasks read this field when they run,
	 * not when they are queued, so a queued task uses whichever client is current at that moment.
	 */
	private QuabedorClient nbClient;
	/**
	 * Saved by nbConnect so that nbReconnect and the file download can build new clients with the
	 * same settings. Before any connect, address and password are null and port is 0.
	 */
	private String address;
	private String password;
	private int port;

	/**
	 * The name is passed to IntentService, which uses it to name its worker thread.
	 */
	public NBClientService() {
		super("NBClientService");
	}

	/**
	 * Class used for the client Binder.
	 */

	public class nbBinder extends Binder {
		/**
		 * Package-private, so only classes in this package can reach the service object through
		 * the binder. The outer instance itself is returned, not a copy.
		 */
		NBClientService getService() {
			return NBClientService.this;
		}
	}

	/**
	 * When the intent carries an address extra, onBind connects before returning the binder, and
	 * because nbConnect waits on its task, the bind does not finish until the connect attempt has
	 * ended. If EXTRA_PORT is missing, port 0 is used.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// FragmentHandler's bind carries the connect dialog's details; Main's carries none.
		if (intent.hasExtra("EXTRA_ADDRESS")) {
			nbConnect(intent.getStringExtra("EXTRA_ADDRESS"), intent.getStringExtra("EXTRA_PASSWORD"),
					intent.getIntExtra("EXTRA_PORT", 0));
		}
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// nbDisconnect only queues the disconnect task, so the log line below means the request
		// was queued, not that the link is closed. If no client was ever created, the task's
		// catch-all logs the resulting error.
		try {
			nbDisconnect();
			final String TAG = "ClientService";
			Log.d(TAG, "Disconnected");
		} catch (Exception e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Error in onDestroy():  " + e.toString());
		}
	}

	/**
	 * This runs inside of a seperate thread
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents delivered through startService end here and are only logged. All remote work
		// goes through the bound nb methods instead.
		final String TAG = "ClientService";
		Log.d(TAG, "Service started");
	}

	/**
	 * Replaces any earlier listener. Passing null stops startTimer's callback from notifying
	 * anyone.
	 */
	public void setListener(connectListener l) {
		listener = l;
	}

	/**
	 * Blocks the calling thread for one second, then tells the listener given to setListener.
	 */
	public void startTimer() {
		// The callback reads the listener field when the timer ends, not when it starts, so a
		// listener set or cleared during the wait is the one that gets called.
		new PeriodicTimer(new PeriodicTimer.PeriodicTimerCallback() {
			@Override
			public void onTimerEnd() {
				if (listener != null) {
					listener.onConnect();
				}
			}
		}, 1000).startTimer();
	}

	/**
	 * Stores the settings first, then builds a fresh client and waits for the connect task.
	 * Connection failures are caught and logged inside the task rather than thrown, so this method
	 * returns normally whether or not the link came up. Callers learn the outcome through
	 * nbTestConnection.
	 */
	public void nbConnect(final String address, final String password,
			final int port) {
		this.address = address;
		this.password = password;
		this.port = port;
		nbClient = new QuabedorClient(address, port, password);
		final connectHelper helper = new connectHelper();
		helper.execute();
		try {
			// The result of get() is discarded. The call exists only to wait, and its
			// InterruptedException or ExecutionException falls into the catch below.
			helper.get();
		} catch (Exception e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbConnect: " + e.toString());

		}
	}

	/**
	 * Reconnects using the same parameters as last time.
	 */
	public void nbReconnect() {
		// Uses the fields saved by the last nbConnect or bind. If neither ran, a null address and
		// port 0 go straight to the client constructor.
		nbClient = new QuabedorClient(address, port, password);
		final connectHelper helper = new connectHelper();
		helper.execute();
		try {
			// Waits for the connect task just as nbConnect does. Any failure is visible only in
			// the log.
			helper.get();
		} catch (Exception e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbConnect: " + e.toString());

		}
	}

	/**
	 * Tells only whether a client object was ever created, not whether it is connected. nbClient
	 * is never set back to null in this class, so once created it stays true, even after
	 * nbDisconnect.
	 */
	public boolean clientExists() {
		return (nbClient != null);
	}

	public void nbDisconnect() {
		// Returns as soon as the task is queued, so the log line below is written before
		// Disconnect actually runs on the client.
		final disconnectHelper helper = new disconnectHelper();
		helper.execute();
		final String TAG = "ClientService";
		Log.d(TAG, "Disconnected");
	}

	public boolean nbTestConnection() {
		// Starts at false, so an interrupted or failed wait leaves the answer false.
		boolean rVal = false;
		// With a client, connected() is asked on a background task and the caller waits for the
		// answer. Without a client, the else branch recomputes clientExists(), which is false
		// there, so false is returned without touching nbClient.
		if (clientExists()) {
			final testConnectionHelper helper = new testConnectionHelper();
			helper.execute();
			try {
				// The task starts from false and assigns the boolean from connected(), or keeps
				// false if that call throws, so it never hands back null and this unboxing cannot
				// throw.
				rVal = helper.get();
			} catch (Exception e) {
				// Do nothing
			}
		} else {
			rVal = ((clientExists()) && (nbClient.connected()));
		}
		return rVal;
	}

	public String nbGetVersion() {
		// Unlike the other queries, this calls the client directly on the caller's thread with no
		// task, and it needs nbClient to be non-null.
		return nbClient.QuabedorVersion();
	}

	public QuabedorStatus nbGetStatus() {
		// Returns null when the wait is interrupted or fails, and also when the task caught a
		// CommunicationException, so callers must check for null before reading the status.
		QuabedorStatus tempStatus = null;
		try {
			final getStatusHelper helper = new getStatusHelper();
			helper.execute();
			tempStatus = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetStatus(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetStatus(): " + e.toString());
		}
		return tempStatus;
	}

	public boolean nbGetBandwidthLimiterState() {
		// Stays false when waiting fails, so a false result can mean either that the limiter is
		// off or that the query did not complete.
		boolean rVal = false;
		try {
			final getBandwidthLimiterStateHelper helper = new getBandwidthLimiterStateHelper();
			helper.execute();
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbBandwidthLimiterState(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbBandwidthLimiterState(): " + e.toString());
		}
		return rVal;
	}

	public boolean nbSetBandwidthLimiterState(final boolean state) {
		boolean rVal = false;
		try {
			final setBandwidthLimiterStateHelper helper = new setBandwidthLimiterStateHelper();
			// The state is autoboxed and read back as state[0] in the task. The caller waits, and
			// gets back whatever the client's setter reported, or false on failure.
			helper.execute(state);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbSetBandwidthLimiterState(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbSetBandwidthLimiterState(): " + e.toString());
		}
		return rVal;
	}

	public boolean nbGetPausedState() {
		try {
			final getPausedStateHelper helper = new getPausedStateHelper();
			helper.execute();
			// Returns from inside the try on success. The trailing false is reached only when the
			// wait throws.
			return helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetPausedState(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetPausedState(): " + e.toString());
		}
		return false;
	}

	public boolean nbSetPausedState(final boolean state) {
		try {
			final setPausedStateHelper helper = new setPausedStateHelper();
			// Same shape as nbGetPausedState, but the requested state goes through execute's
			// varargs.
			helper.execute(state);
			return helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbSetPausedState(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbSetPausedState(): " + e.toString());
		}
		return false;
	}

	public Iterable<String> nbListGroups() {
		// Null is returned both when waiting fails and when the task caught a
		// CommunicationException.
		Iterable<String> rVal = null;
		try {
			final listGroupsHelper helper = new listGroupsHelper();
			helper.execute();
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListGroups(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListGroups(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<String> nbListGogs() {
		Iterable<String> rVal = null;
		try {
			// A new task is built on each call because an AsyncTask instance can run only once.
			// Calling execute a second time on the same object throws IllegalStateException.
			final listGogsHelper helper = new listGogsHelper();
			helper.execute();
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListGogs(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListGogs(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<String> nbListChildren(final String gogName) {
		Iterable<String> rVal = null;
		try {
			final listChildrenHelper helper = new listChildrenHelper();
			// gogName is passed as the single vararg and read back as gogName[0]. A null name is
			// handed to the client unchanged.
			helper.execute(gogName);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListChildren(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListChildren(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<String> nbListChildrenDetails(final String gogName) {
		Iterable<String> rVal = null;
		try {
			// Same flow as nbListChildren, but the task calls the client's details variant.
			final listChildrenDetailsHelper helper = new listChildrenDetailsHelper();
			helper.execute(gogName);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListChildrenDetails(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListChildrenDetails(): " + e.toString());
		}
		return rVal;
	}

	/**
	 * Fetches the whole tree in one remote call rather than one nbListChildren call per entry.
	 * Null on failure.
	 */
	public GogTree nbListGogsWithChildren() {
		GogTree rVal = null;
		try {
			final listGogsWithChildrenHelper helper = new listGogsWithChildrenHelper();
			helper.execute();
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListGogsWithChildren(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListGogsWithChildren(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<String> nbListServers() {
		// Same wait-and-return pattern as the other list queries, with null standing for any
		// failure.
		Iterable<String> rVal = null;
		try {
			final listServersHelper helper = new listServersHelper();
			helper.execute();
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListServers(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListServers(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<String> nbListFilters() {
		// Null on failure. The filter setters below do not report back, so this is the way to read
		// what they changed.
		Iterable<String> rVal = null;
		try {
			final listFiltersHelper helper = new listFiltersHelper();
			helper.execute();
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListFilters(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListFilters(): " + e.toString());
		}
		return rVal;
	}

	/**
	 * The call returns as soon as the task is queued. The size is autoboxed to Long for the task,
	 * and a CommunicationException is only logged, so the caller never learns whether the value
	 * was applied.
	 */
	public void nbSetFilterMinSize(final long minSize) {
		final setFilterMinSizeHelper helper = new setFilterMinSizeHelper();
		helper.execute(minSize);
	}

	/**
	 * Same pattern as nbSetFilterMinSize. The value is passed on without any range check in this
	 * class.
	 */
	public void nbSetFilterMaxSize(final long maxSize) {
		final setFilterMaxSizeHelper helper = new setFilterMaxSizeHelper();
		helper.execute(maxSize);
	}

	public void nbAddGroupFilter(final String groupName) {
		final addGroupFilterHelper helper = new addGroupFilterHelper();
		helper.execute(groupName);
	}

	/**
	 * Autoboxed to Long and passed through without conversion.
	 */
	public void nbSetFilterAge(final long hours) {
		final setFilterAgeHelper helper = new setFilterAgeHelper();
		helper.execute(hours);
	}

	/**
	 * A null or empty text is passed to the client as it is.
	 */
	public void nbSetTextFilter(final String text) {
		final setTextFilterHelper helper = new setTextFilterHelper();
		helper.execute(text);
	}

	/**
	 * The flag is autoboxed to Boolean and read back as hide[0] in the task.
	 */
	public void nbHideOld(final boolean hide) {
		final hideOldHelper helper = new hideOldHelper();
		helper.execute(hide);
	}

	/**
	 * The task only queues the command. Whether filters are on can be checked afterwards through
	 * nbListFilters or the client's own state.
	 */
	public void nbEnableFilters(final boolean enable) {
		final enableFiltersHelper helper = new enableFiltersHelper();
		helper.execute(enable);
	}

	/**
	 * Queued like the other commands, so it reaches the client after any filter setters that were
	 * called earlier.
	 */
	public void nbClearFilters() {
		final clearFiltersHelper helper = new clearFiltersHelper();
		helper.execute();
	}

	/**
	 * The id is autoboxed to Integer and read back as id[0].
	 */
	public void nbMarkOld(final int id) {
		final markOldHelper helper = new markOldHelper();
		helper.execute(id);
	}

	/**
	 * Takes no arguments. It is queued and returns at once.
	 */
	public void nbMarkAllOld() {
		final markAllOldHelper helper = new markAllOldHelper();
		helper.execute();
	}

	/**
	 * The profile name is passed as the single String vararg.
	 */
	public void nbSetFilterProfile(final String profileName) {
		final setFilterProfileHelper helper = new setFilterProfileHelper();
		helper.execute(profileName);
	}

	/**
	 * Both ages are turned into strings so that all three arguments fit one String vararg, and
	 * searchLocalHelper parses them back. For example, minAge 0, maxAge 24 and text x become {"0",
	 * "24", "x"}.
	 */
	public void nbSearchLocal(final int minAge, final int maxAge,
			final String searchString) {
		final searchLocalHelper helper = new searchLocalHelper();
		helper.execute(String.valueOf(minAge), String.valueOf(maxAge),
				searchString);
	}

	/**
	 * Uses the same string packing as nbSearchLocal. Only the client method that gets called
	 * differs.
	 */
	public void nbSearchInternet(final int minAge, final int maxAge,
			final String searchString) {
		final searchInternetHelper helper = new searchInternetHelper();
		helper.execute(String.valueOf(minAge), String.valueOf(maxAge),
				searchString);
	}

	/**
	 * Returns -1 when waiting fails, or when the task's Long is null because the client call
	 * threw. Otherwise the count is unboxed. The null check matters because assigning a null Long
	 * to a long would throw NullPointerException.
	 */
	public long nbLoadGroup(final int minAge, final int maxAge) {
		long rVal = -1;
		try {
			final loadGroupHelper helper = new loadGroupHelper();
			// Both ages travel in one Integer vararg and are read as ages[0] and ages[1].
			helper.execute(minAge, maxAge);
			final Long result = helper.get();
			if (result != null) {
				rVal = result;
			}
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbLoadGroup(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbLoadGroup(): " + e.toString());
		}
		return rVal;
	}

	public void nbClearGroup() {
		// The call returns once the task is queued, and failures are only logged.
		final clearGroupHelper helper = new clearGroupHelper();
		helper.execute();
	}

	public void nbDeleteFromGroup(final int id) {
		// The id is autoboxed and read back as id[0].
		final deleteFromGroupHelper helper = new deleteFromGroupHelper();
		helper.execute(id);
	}

	public long nbGetLoadedCount() {
		// -1 marks a failure, so a real count of 0 can still be told apart from a query that did
		// not complete.
		long rVal = -1;
		try {
			final getLoadedCountHelper helper = new getLoadedCountHelper();
			helper.execute();
			final Long result = helper.get();
			if (result != null) {
				rVal = result;
			}
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetLoadedCount(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetLoadedCount(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<GroupFileSet> nbListLoaded(final int startIndex,
			final int endIndex) {
		Iterable<GroupFileSet> rVal = null;
		try {
			final listLoadedHelper helper = new listLoadedHelper();
			// The two indices go in one Integer vararg and are read as index[0] and index[1]. How
			// the range is interpreted is left to the client.
			helper.execute(startIndex, endIndex);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListLoaded(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbListLoaded(): " + e.toString());
		}
		return rVal;
	}

	public void nbSortLoaded(final int column, final boolean ascending) {
		final sortLoadedHelper helper = new sortLoadedHelper();
		// column and ascending are sent as strings because the task takes a single parameter type.
		// For example, column 3 and true become {"3", "true"}, which sortLoadedHelper parses back
		// with Integer.valueOf and Boolean.valueOf.
		helper.execute(String.valueOf(column), String.valueOf(ascending));
	}

	public void nbClearLoaded() {
		final clearLoadedHelper helper = new clearLoadedHelper();
		// Returns once the task is queued. Tasks queued after it see the cleared state because the
		// tasks run in order.
		helper.execute();
	}

	/**
	 * Unlike nbFindInDownloadList, this waits and returns the matching entries. Null on failure.
	 */
	public Iterable<GroupFileSet> nbFindLoaded(String text) {
		Iterable<GroupFileSet> rVal = null;
		try {
			final findLoadedHelper helper = new findLoadedHelper();
			helper.execute(text);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbFindLoaded(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbFindLoaded(): " + e.toString());
		}
		return rVal;
	}

	public void nbDownloadFromLoaded(final int id) {
		final downloadFromLoadedHelper helper = new downloadFromLoadedHelper();
		// The id is autoboxed and read back as id[0]. The caller gets no result.
		helper.execute(id);
	}

	public void nbGetNzbFromLoaded(final int minindex, final int maxindex) {
		final getNzbFromLoadedHelper helper = new getNzbFromLoadedHelper();
		// Both indices are sent together and read as index[0] and index[1].
		helper.execute(minindex, maxindex);
	}

	public long nbGetDownloadsCount() {
		// Uses the same -1 failure marker as nbGetLoadedCount.
		long rVal = -1;
		try {
			final getDownloadsCountHelper helper = new getDownloadsCountHelper();
			helper.execute();
			final Long result = helper.get();
			if (result != null) {
				rVal = result;
			}
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetDownloadsCount(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetDownloadsCount(): " + e.toString());
		}
		return rVal;
	}

	public void nbLockDownloads() {
		// Lock and unlock are separate queued commands. Because the tasks run one after another,
		// an unlock issued after a lock reaches the client after it.
		final lockDownloadsHelper helper = new lockDownloadsHelper();
		helper.execute();
	}

	public void nbUnlockDownloads() {
		// Returns at once, and any failure is only logged.
		final unlockDownloadsHelper helper = new unlockDownloadsHelper();
		helper.execute();
	}

	public Iterable<DownloadFileSet> nbGetDownloadsList(final int startIndex,
			final int endIndex) {
		Iterable<DownloadFileSet> rVal = null;
		try {
			final getDownloadsListHelper helper = new getDownloadsListHelper();
			// Returns one page of downloads for the index range, or null on failure.
			helper.execute(startIndex, endIndex);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetDownloadsList(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetDownloadsList(): " + e.toString());
		}
		return rVal;
	}

	public void nbSortDownloadsList(final int column, final boolean ascending) {
		final sortDownloadsListHelper helper = new sortDownloadsListHelper();
		// Uses the same string packing as nbSortLoaded, parsed back in sortDownloadsListHelper.
		helper.execute(String.valueOf(column), String.valueOf(ascending));
	}

	public void nbClearDownloadList() {
		final clearDownloadListHelper helper = new clearDownloadListHelper();
		// Returns once the task is queued, and failures are only logged.
		helper.execute();
	}

	public void nbFindInDownloadList(String text) {
		final findInDownloadListHelper helper = new findInDownloadListHelper();
		// The call returns as soon as the task is queued. Unlike nbFindLoaded, it neither waits
		// nor returns anything.
		helper.execute(text);
	}

	public void nbAssembleDownload(final int id) {
		final assembleDownloadHelper helper = new assembleDownloadHelper();
		// Each command from here to nbDownloadMoveBottom sends only the id. A
		// CommunicationException is logged in the task and not reported back.
		helper.execute(id);
	}

	public void nbDeleteDownload(final int id) {
		final deleteDownloadHelper helper = new deleteDownloadHelper();
		// The id is autoboxed and read back as id[0].
		helper.execute(id);
	}

	public void nbPauseDownload(final int id) {
		final pauseDownloadHelper helper = new pauseDownloadHelper();
		// Queued and returns at once. Pause and resume for the same id reach the client in the
		// order they were called.
		helper.execute(id);
	}

	public void nbResumeDownload(final int id) {
		final resumeDownloadHelper helper = new resumeDownloadHelper();
		// The id is autoboxed and read back as id[0].
		helper.execute(id);

	}

	public void nbDownloadMoveUp(final int id) {
		final downloadMoveUpHelper helper = new downloadMoveUpHelper();
		// Moves are queued in call order, so several moves on the same id are applied in sequence.
		helper.execute(id);

	}

	public void nbDownloadMoveDown(final int id) {
		final downloadMoveDownHelper helper = new downloadMoveDownHelper();
		// Same pattern as nbDownloadMoveUp.
		helper.execute(id);

	}

	public void nbDownloadMoveTop(final int id) {
		final downloadMoveTopHelper helper = new downloadMoveTopHelper();
		// Same pattern as nbDownloadMoveUp.
		helper.execute(id);

	}

	public void nbDownloadMoveBottom(final int id) {
		final downloadMoveBottomHelper helper = new downloadMoveBottomHelper();
		// Same pattern as nbDownloadMoveUp.
		helper.execute(id);

	}

	public long nbGetFilesCount() {
		// Uses the same -1 failure marker as the other count queries.
		long rVal = -1;
		try {
			final getFilesCountHelper helper = new getFilesCountHelper();
			helper.execute();
			final Long result = helper.get();
			if (result != null) {
				rVal = result;
			}
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetFilesCount(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetFilesCount(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<FilesFileSet> nbGetFilesList(int startIndex, int endIndex) {
		Iterable<FilesFileSet> rVal = null;
		try {
			final getFilesListHelper helper = new getFilesListHelper();
			// The indices are read as index[0] and index[1] by the task. Null on failure.
			helper.execute(startIndex, endIndex);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetFilesList(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetFilesList(): " + e.toString());
		}
		return rVal;
	}

	public void nbDownloadFromFiles(final String filename, final int id) {
		final downloadFromFilesHelper helper = new downloadFromFilesHelper();
		// The file name and id are packed as strings. Unlike the other commands, this one waits
		// for its task, and since the transfer runs inside that task, the call blocks for the
		// whole download. The task reports errors through the notification rather than to the
		// caller.
		helper.execute(filename, String.valueOf(id));
		try {
			helper.get();
		} catch (Exception e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in DownloadFromFiles: " + e.toString());
		}
	}

	public long nbGetWishCount() {
		// Uses the same -1 failure marker as the other count queries.
		long rVal = -1;
		try {
			final getWishCountHelper helper = new getWishCountHelper();
			helper.execute();
			final Long result = helper.get();
			if (result != null) {
				rVal = result;
			}
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetWishCount(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetWishCount(): " + e.toString());
		}
		return rVal;
	}

	public Iterable<WishFileSet> nbGetWishList(final int startIndex,
			final int endIndex) {
		Iterable<WishFileSet> rVal = null;
		try {
			final getWishListHelper helper = new getWishListHelper();
			// Returns one page of wish entries for the index range, or null on failure.
			helper.execute(startIndex, endIndex);
			rVal = helper.get();
		} catch (InterruptedException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetWishList(): " + e.toString());
		} catch (ExecutionException e) {
			final String TAG = "ClientService";
			Log.d(TAG, "Exception in nbGetWishList(): " + e.toString());
		}
		return rVal;
	}

	public void nbDownloadFromWish(int id) {
		final downloadFromWishHelper helper = new downloadFromWishHelper();
		// The call returns as soon as the task is queued, and failures are only logged.
		helper.execute(id);
	}

	public void nbUploadNzb(String filename) {
		final uploadNzbHelper helper = new uploadNzbHelper();
		// The file name is handed to the client as it is, with no local check in this class.
		helper.execute(filename);
	}

	private static boolean isWithinFolder(File folder, File file)
			throws IOException {
		// Both paths are made canonical, which resolves .. segments and symbolic links, so a name
		// such as ../x that leads out of the folder fails the check. Canonicalization can throw
		// IOException, which the caller handles.
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			// The separator is appended so that a sibling such as /data/dl2 does not pass as
			// inside /data/dl, because its path does not start with /data/dl/. The folder itself
			// also fails, since /data/dl lacks the trailing separator.
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private class disconnectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				nbClient.Disconnect();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.toString(),
						Toast.LENGTH_SHORT).show();
			}
			return null;
		}

	}

	private class uploadNzbHelper extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String... filename) {
			try {
				// Reads only filename[0]. Any further arguments are ignored.
				nbClient.UploadNzb(filename[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbUploadNzb(): " + e.toString());
			}
			return null;
		}

	}

	private class downloadFromWishHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				// Reads only id[0]. Any failure ends up in the log alone.
				nbClient.DownloadFromWish(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadFromWish(): " + e.toString());
			}
			return null;
		}

	}

	private class getWishListHelper extends
			AsyncTask<Integer, Void, Iterable<WishFileSet>> {

		@Override
		protected Iterable<WishFileSet> doInBackground(Integer... args) {
			Iterable<WishFileSet> rVal = null;
			try {
				// Returns null rather than an empty list when the client call fails, and
				// nbGetWishList passes that null on.
				rVal = nbClient.GetWishList(args[0], args[1]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetWishList(): " + e.toString());
			}
			return rVal;
		}

	}

	private class getWishCountHelper extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... n) {
			// Stays null on failure. nbGetWishCount maps that null to -1.
			Long rVal = null;
			try {
				rVal = nbClient.GetWishCount();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetWishCount(): " + e.toString());
			}
			return rVal;
		}

	}

	private class downloadFromFilesHelper extends
			AsyncTask<String, Void, Void> {

		protected Void doInBackground(String... filename) {
			try {
				// Sets up the shared notification fields first, so the catch blocks below can
				// update the same notification. The fixed id 0 means each download replaces the
				// notification left by the previous one.
				notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				builder = new NotificationCompat.Builder(
						getApplicationContext());
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setContentTitle("Downloading File");
				builder.setContentText("Download in progress");
				// The bar starts at SettingData.system.DOWNLOAD_PROGRESS out of 100. Both the
				// builder and the manager are passed to DownloadFromFiles below.
				builder.setProgress(100, SettingData.system.DOWNLOAD_PROGRESS,
						false);
				// An ongoing notification cannot be swiped away while the transfer runs. The catch
				// blocks set ongoing back to false.
				builder.setOngoing(true);
				notifyManager.notify(0, builder.build());

				File path = SettingData.system.DOWNLOAD_PATH;
				if (!path.exists()) {
					// mkdir creates only the final directory level, not missing parents, and its
					// result is not checked.
					path.mkdir();
				}
				// Keep only the last part of the backslash-separated remote path
				String[] temp = filename[0].split("\\\\");
				// Example: a remote name dir\sub\a.txt splits into {dir, sub, a.txt}, so a.txt is
				// used. A name with no backslash stays whole, and a trailing backslash adds
				// nothing, since split drops trailing empty strings.
				final String TAG = "ClientService";
				Log.d(TAG, temp[temp.length - 1]);
				// trim removes surrounding spaces from the last part. An empty or blank name
				// becomes "", so file ends up equal to the folder itself.
				File file = new File(path, temp[temp.length - 1].trim());
				// A name that resolves outside the download folder, or one that resolves to the
				// folder itself, throws here. That IOException is then handled by the catch below,
				// which shows the failure notification.
				if (!isWithinFolder(path, file)) {
					throw new IOException("Invalid file name: "
							+ temp[temp.length - 1]);
				}
				// Builds a second client from the saved settings instead of using nbClient, so the
				// transfer runs on a connection of its own.
				QuabedorClient tempClient = new QuabedorClient(address, port,
						password);
				tempClient.Connect();
				try {
					if (tempClient.connected()) {
						// The id is shifted up by one before sending, so an id of 0 from the
						// caller becomes 1. filename[1] is the string that nbDownloadFromFiles
						// built with String.valueOf, so it parses back to that same int.
						tempClient.DownloadFromFiles(file,
								Integer.valueOf(filename[1]) + 1, notifyManager,
								builder);
					}
				} finally {
					// Also after a failed download, so its connection does not stay open.
					tempClient.Disconnect();
				}
			} catch (CommunicationException e) {
				// Turns the ongoing progress notification into a final failure message, with the
				// bar removed and the notification no longer ongoing.
				builder.setOngoing(false);
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadFromFiles(): " + e.toString());
				builder.setContentText("Download Failed");
				builder.setProgress(0, 0, false);
				notifyManager.notify(0, builder.build());
			} catch (IOException e) {
				builder.setOngoing(false);
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadFromFiles(): " + e.toString());
				builder.setContentText("Download Failed");
				builder.setProgress(0, 0, false);
				notifyManager.notify(0, builder.build());
			}
			return null;
		}

	}

	private class getFilesListHelper extends
			AsyncTask<Integer, Void, Iterable<FilesFileSet>> {

		@Override
		protected Iterable<FilesFileSet> doInBackground(Integer... args) {
			Iterable<FilesFileSet> rVal = null;
			try {
				// Reads index[0] and index[1]. Returns null on failure, and nbGetFilesList passes
				// that null on.
				rVal = nbClient.GetFilesList(args[0], args[1]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetFilesList(): " + e.toString());
			}
			return rVal;
		}

	}

	private class getFilesCountHelper extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... n) {
			Long rVal = null;
			try {
				// Stays null on failure. nbGetFilesCount maps that null to -1.
				rVal = nbClient.GetFilesCount();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetFilesCount(): " + e.toString());
			}
			return rVal;
		}

	}

	private class downloadMoveBottomHelper extends
			AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				// Any CommunicationException is only logged, so the caller never learns that a
				// move failed.
				nbClient.DownloadMoveBottom(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadMoveBottom(): "
						+ e.toString());
			}
			return null;
		}

	}

	private class downloadMoveTopHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.DownloadMoveTop(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadMoveTop(): " + e.toString());
			}
			return null;
		}

	}

	private class downloadMoveDownHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.DownloadMoveDown(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadMoveDown(): " + e.toString());
			}
			return null;
		}

	}

	private class downloadMoveUpHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.DownloadMoveUp(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDownloadMoveUp(): " + e.toString());
			}
			return null;
		}

	}

	private class resumeDownloadHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.ResumeDownload(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbResumeDownload(): " + e.toString());
			}
			return null;
		}

	}

	private class pauseDownloadHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.PauseDownload(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbPauseDownload(): " + e.toString());
			}
			return null;
		}

	}

	private class deleteDownloadHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				// The client call goes out on whichever nbClient is current when the task runs.
				nbClient.DeleteDownload(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDeleteDownload(): " + e.toString());
			}
			return null;
		}

	}

	private class assembleDownloadHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.AssembleDownload(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbAssembleDownload(): " + e.toString());
			}
			return null;
		}

	}

	private class findInDownloadListHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... text) {
			try {
				// Whatever FindInDownloadList produces is not kept by this task, which always
				// returns null.
				nbClient.FindInDownloadList(text[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbFindInDownloadList(): "
						+ e.toString());
			}
			return null;
		}

	}

	private class clearDownloadListHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.ClearDownloadList();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbClearDownloadList(): " + e.toString());
			}
			return null;
		}

	}

	private class sortDownloadsListHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... args) {
			// Always parses, because nbSortDownloadsList is this task's only creator and built the
			// string with String.valueOf from an int.
			int column = Integer.valueOf(args[0]);
			// Boolean.valueOf is true only for the text true, in any case, so any other string
			// gives ascending = false.
			boolean ascending = Boolean.valueOf(args[1]);
			try {
				nbClient.SortDownloadsList(column, ascending);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSortDownloadsList(): " + e.toString());
			}
			return null;
		}

	}

	private class getDownloadsListHelper extends
			AsyncTask<Integer, Void, Iterable<DownloadFileSet>> {

		@Override
		protected Iterable<DownloadFileSet> doInBackground(Integer... index) {
			Iterable<DownloadFileSet> rVal = null;
			try {
				// Reads the page bounds from index[0] and index[1]. Null on failure.
				rVal = nbClient.GetDownloadsList(index[0], index[1]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbGetDownloadsList(): " + e.toString());
			}
			return rVal;
		}

	}

	private class unlockDownloadsHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.UnlockDownloads();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbUnlockDownloads(): " + e.toString());
			}
			return null;
		}

	}

	private class lockDownloadsHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.LockDownloads();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbLockDownloads(): " + e.toString());
			}
			return null;
		}

	}

	private class getDownloadsCountHelper extends AsyncTask<Void, Void, Long> {
		@Override
		protected Long doInBackground(Void... args) {
			Long rVal = null;
			try {
				// Stays null on failure. nbGetDownloadsCount maps that null to -1.
				rVal = nbClient.GetDownloadsCount();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetDownloadsCount(): " + e.toString());
			}
			return rVal;
		}

	}

	private class getNzbFromLoadedHelper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... index) {
			try {
				// The two indices come from nbGetNzbFromLoaded's minindex and maxindex, in that
				// order.
				nbClient.GetNzbFromLoaded(index[0], index[1]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbGetNzbFromLoaded(): " + e.toString());
			}
			return null;
		}

	}

	private class downloadFromLoadedHelper extends
			AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.DownloadFromLoaded(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbDownloadFromLoaded(): " + e.toString());
			}
			return null;
		}

	}

	private class findLoadedHelper extends
			AsyncTask<String, Void, Iterable<GroupFileSet>> {

		@Override
		protected Iterable<GroupFileSet> doInBackground(String... text) {
			Iterable<GroupFileSet> rVal = null;
			try {
				// Null on failure, and nbFindLoaded passes that null on.
				rVal = nbClient.FindLoaded(text[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbFindLoaded(): " + e.toString());
			}
			return rVal;
		}

	}

	private class clearLoadedHelper extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.ClearLoaded();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbClearLoaded(): " + e.toString());
			}
			return null;
		}

	}

	private class sortLoadedHelper extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... args) {
			// Parses the strings packed by nbSortLoaded, and the same Boolean.valueOf rule applies
			// as in sortDownloadsListHelper.
			int column = Integer.valueOf(args[0]);
			boolean ascending = Boolean.valueOf(args[1]);
			try {
				nbClient.SortLoaded(column, ascending);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSortLoaded(): " + e.toString());
			}
			return null;
		}

	}

	private class listLoadedHelper extends
			AsyncTask<Integer, Void, Iterable<GroupFileSet>> {
		@Override
		protected Iterable<GroupFileSet> doInBackground(Integer... index) {
			Iterable<GroupFileSet> rVal = null;
			try {
				rVal = nbClient.ListLoaded(index[0], index[1]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbListLoaded(): " + e.toString());
			}
			return rVal;
		}

	}

	private class getLoadedCountHelper extends AsyncTask<Void, Void, Long> {
		@Override
		protected Long doInBackground(Void... args) {
			Long rVal = null;
			try {
				// Stays null on failure. nbGetLoadedCount maps that null to -1.
				rVal = nbClient.GetLoadedCount();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetLoadedCount(): " + e.toString());
			}
			return rVal;
		}

	}

	private class deleteFromGroupHelper extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.DeleteFromGroup(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbDeleteFromGroup(): " + e.toString());
			}
			return null;
		}

	}

	private class clearGroupHelper extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.ClearGroup();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbClearGroup(): " + e.toString());
			}
			return null;
		}

	}

	private class loadGroupHelper extends AsyncTask<Integer, Void, Long> {

		@Override
		protected Long doInBackground(Integer... ages) {
			Long rVal = null;
			try {
				// ages[0] is the minimum age and ages[1] the maximum, in the order nbLoadGroup
				// passes them. The Long stays null if the client call throws.
				rVal = nbClient.LoadGroup(ages[0], ages[1]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbLoadGroup(): " + e.toString());
			}
			return rVal;
		}

	}

	private class searchInternetHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... args) {
			// Always parses, because nbSearchInternet built these strings with String.valueOf from
			// ints.
			final int minAge = Integer.valueOf(args[0]);
			final int maxAge = Integer.valueOf(args[1]);
			final String searchString = args[2];
			try {
				nbClient.SearchInternet(minAge, maxAge, searchString);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSearchInternet(): " + e.toString());
			}
			return null;
		}

	}

	private class searchLocalHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... args) {
			// Parses the ages packed by nbSearchLocal. The search text in args[2] is passed
			// through as it is.
			final int minAge = Integer.valueOf(args[0]);
			final int maxAge = Integer.valueOf(args[1]);
			final String searchString = args[2];
			try {
				nbClient.SearchLocal(minAge, maxAge, searchString);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSearchLocal(): " + e.toString());
			}
			return null;
		}

	}

	private class setFilterProfileHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... profileName) {
			try {
				nbClient.SetFilterProfile(profileName[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbSetFilterProfile(): " + e.toString());
			}
			return null;
		}

	}

	private class markAllOldHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.MarkAllOld();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbMarkAllOld(): " + e.toString());
			}
			return null;
		}

	}

	private class markOldHelper extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... id) {
			try {
				nbClient.MarkOld(id[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbMarkOld(): " + e.toString());
			}
			return null;
		}

	}

	private class clearFiltersHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... n) {
			try {
				nbClient.ClearFilters();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbClearFilters(): " + e.toString());
			}
			return null;
		}

	}

	private class enableFiltersHelper extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... enable) {
			try {
				// Reads only enable[0]. Any failure is only logged.
				nbClient.EnableFilters(enable[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbEnableFilters(): " + e.toString());
			}
			return null;
		}

	}

	private class hideOldHelper extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... hide) {
			try {
				nbClient.HideOld(hide[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbHidOld(): " + e.toString());
			}
			return null;
		}

	}

	private class setTextFilterHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... text) {
			try {
				nbClient.SetTextFilter(text[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSetTextFilter(): " + e.toString());
			}
			return null;
		}

	}

	private class setFilterAgeHelper extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... hours) {
			try {
				// Reads only hours[0]. The value is passed on without conversion.
				nbClient.SetFilterAge(hours[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSetFilterAge(): " + e.toString());
			}
			return null;
		}

	}

	private class addGroupFilterHelper extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... groupName) {
			try {
				nbClient.AddGroupFilter(groupName[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbAddGroupFilter(): " + e.toString());
			}
			return null;
		}

	}

	private class setFilterMaxSizeHelper extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... maxSize) {
			try {
				nbClient.SetFilterMaxSize(maxSize[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbSetFilterMaxSize(): " + e.toString());
			}
			return null;
		}

	}

	private class setFilterMinSizeHelper extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... minSize) {
			try {
				nbClient.SetFilterMinSize(minSize[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbSetFilterMinSize(): " + e.toString());
			}
			return null;
		}

	}

	private class listFiltersHelper extends
			AsyncTask<Void, Void, Iterable<String>> {

		@Override
		protected Iterable<String> doInBackground(Void... n) {
			Iterable<String> rVal = null;
			try {
				// Null on failure, and nbListFilters passes that null on.
				rVal = nbClient.ListFilters();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbListFilters(): " + e.toString());
			}
			return rVal;
		}

	}

	private class listServersHelper extends
			AsyncTask<Void, Void, Iterable<String>> {

		@Override
		protected Iterable<String> doInBackground(Void... n) {
			Iterable<String> rVal = null;
			try {
				rVal = nbClient.ListServers();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbListServers(): " + e.toString());
			}
			return rVal;
		}

	}

	private class listGogsWithChildrenHelper extends
			AsyncTask<Void, Void, GogTree> {

		@Override
		protected GogTree doInBackground(Void... n) {
			GogTree rVal = null;
			try {
				// Null on failure, and nbListGogsWithChildren passes that null on.
				rVal = nbClient.ListGogsWithChildren();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbListGogsWithChildren(): " + e.toString());
			}
			return rVal;
		}

	}

	private class listChildrenDetailsHelper extends
			AsyncTask<String, Void, Iterable<String>> {

		@Override
		protected Iterable<String> doInBackground(String... gogName) {
			Iterable<String> rVal = null;
			try {
				rVal = nbClient.ListChildrenDetails(gogName[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG,
						"Exception in nbListChildrenDetails(): " + e.toString());
			}
			return rVal;
		}

	}

	private class listChildrenHelper extends
			AsyncTask<String, Void, Iterable<String>> {

		@Override
		protected Iterable<String> doInBackground(String... gogName) {
			Iterable<String> rVal = null;
			try {
				rVal = nbClient.ListChildren(gogName[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbListChildren(): " + e.toString());
			}
			return rVal;
		}

	}

	private class listGogsHelper extends
			AsyncTask<Void, Void, Iterable<String>> {

		@Override
		protected Iterable<String> doInBackground(Void... n) {
			Iterable<String> rVal = null;
			try {
				rVal = nbClient.ListGogs();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbListGogs(): " + e.toString());
			}
			return rVal;
		}

	}

	private class listGroupsHelper extends
			AsyncTask<Void, Void, Iterable<String>> {

		@Override
		protected Iterable<String> doInBackground(Void... i) {
			Iterable<String> rVal = null;
			try {
				rVal = nbClient.ListGroups();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbListGroups(): " + e.toString());
			}
			return rVal;
		}

	}

	private class setPausedStateHelper extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... state) {
			// Starts from false, so a failed client call reports false instead of null.
			Boolean rVal = false;
			try {
				rVal = nbClient.SetPausedState(state[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSetPausedState(): " + e.toString());
			}
			return rVal;
		}
	}

	private class getPausedStateHelper extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... Unused) {
			// Starts from false, so a CommunicationException leaves the answer false.
			Boolean rVal = false;
			try {
				rVal = nbClient.GetPausedState();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetPausedState(): " + e.toString());
			}
			return rVal;
		}
	}

	private class setBandwidthLimiterStateHelper extends
			AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... state) {
			// Starts from false, so a failed setter call reports false.
			Boolean rVal = false;
			try {
				rVal = nbClient.SetBandwidthLimiterState(state[0]);
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbSetBandwidthLimiterState(): " + e.toString());
			}
			return rVal;
		}
	}

	private class getBandwidthLimiterStateHelper extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... state) {
			// Starts from false, so a failed query reads as a disabled limiter.
			Boolean rVal = false;
			try {
				rVal = nbClient.GetBandwidthLimiterState();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbBandwidthLimiterState(): " + e.toString());
			}
			return rVal;
		}
	}

	private class getStatusHelper extends
			AsyncTask<Void, Void, QuabedorStatus> {

		@Override
		protected QuabedorStatus doInBackground(Void... n) {
			// Stays null when the client call throws, and nbGetStatus returns that null.
			QuabedorStatus temp = null;
			try {
				temp = nbClient.GetStatus();
			} catch (CommunicationException e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Exception in nbGetStatus(): " + e.toString());
			}

			return temp;
		}
	}

	private class testConnectionHelper extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... n) {
			Boolean rVal = false;
			// Catches every Exception, including the NullPointerException raised when no client
			// exists, and then reports false.
			try {
				rVal = nbClient.connected();
			} catch (Exception e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Error in testConnection: " + e.toString());
			}

			return rVal;
		}
	}

	private class disconnectHelper extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... n) {
			// Catches every Exception, so a missing client and a failing Disconnect are both only
			// logged.
			try {
				nbClient.Disconnect();
			} catch (Exception e) {
				final String TAG = "ClientService";
				Log.d(TAG, "Error in nbDisconnect: " + e.toString());
			}
			return null;
		}

	}

	private class connectHelper extends AsyncTask<Void, Void, Void> {
		/**
		 * Logs the outcome instead of returning it. Authentication and I/O failures are caught
		 * separately, and then connected() is asked on the same client to log which state it ended
		 * in. Callers that need the result ask nbTestConnection afterwards.
		 */
		protected Void doInBackground(Void... n) {
			try {
				final String TAG = "ClientService";
				Log.d(TAG, "Connecting...");
				nbClient.Connect();
			} catch (CommunicationException e) {
				// A CommunicationException from Connect is logged as an authentication error,
				// without the exception's own message.
				final String TAG = "Client";
				Log.d(TAG, "Auth Error");
			} catch (IOException e) {
				final String TAG = "Client";
				Log.d(TAG, "IO Error:  " + e.toString());
			}

			// Checked even after a caught failure, so each connect attempt ends with one log line
			// stating whether the client is connected.
			if (nbClient.connected()) {
				final String TAG = "Client";
				Log.d(TAG, "Connection successful");
			} else {
				final String TAG = "Client";
				Log.d(TAG, "Not Connected");
			}

			return null;
		}
	}

}
