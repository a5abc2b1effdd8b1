/*
 * Base for every Robolectric test that drives the app against a real QuabedorServer. Before each
 * test it replaces SettingData's static objects, copies the seed data into a temporary folder and
 * starts the server there. After each test it takes down any activity a test started, then closes
 * the server. Helpers bind NBClientService, start or connect Main, poll while the main looper
 * runs, and read or tap list rows and drawer entries. Tests must store any activity they start in
 * controller so that teardown reaches it.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import quabedor.QuabedorServer;

/**
 * Starts the stand-in server on a free port and Main as the launcher does: NBClientService
 * created and handed to Main's bindService. Each test gets fresh settings and server state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The password that tests connect with and that the server's data accepts.
     */
    static final String PASSWORD = "quabedor";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected QuabedorServer server;
    protected Path files;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        // filters and system are static, so without fresh objects one test's filter changes would
        // carry into the next.
        SettingData.filters = new SettingData.Filters();
        SettingData.system = new SettingData.System();
        Path data = tmp.newFile("server-data.txt").toPath();
        // A fresh copy gives every test the same starting data, whatever an earlier test's server
        // did to its own copy.
        Files.write(data, Files.readAllBytes(Paths.get("stubs/quabedor/server-data.txt")));
        files = tmp.newFolder("files").toPath();
        // Port 0 lets the system choose, and tests read the chosen port back through
        // server.port().
        server = new QuabedorServer(0, data, files);
    }

    @After
    public void stop() throws Exception {
        if (controller != null) {
            // Runs the activity's teardown callbacks while the server is still open.
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /** Creates NBClientService and has bindService answer with its binder, as the system would. */
    static NBClientService bindService() {
        // setupService runs the service's onCreate. Registering the binder from onBind makes any
        // later bindService for this component receive it.
        NBClientService service = Robolectric.setupService(NBClientService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NBClientService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Binds the service and starts Main from its launcher intent. */
    protected Main startMain(boolean landscape) throws Exception {
        // The qualifier picks the resources: land gives the Dashboard list beside the status, and
        // port gives the drawer.
        RuntimeEnvironment.setQualifiers(landscape ? "land" : "port");
        // Done before the activity is built, so a bind made while Main starts finds the binder
        // already registered.
        bindService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, launch).setup();
        controller = main;
        final Main activity = main.get();
        // clientService is filled in after the bind is delivered, so the helper waits for it
        // instead of returning a half-started Main.
        waitFor(() -> activity.clientService != null);
        return activity;
    }

    /** Main connected to the stand-in through the connect dialog's callback. */
    protected Main connectedMain(boolean landscape) throws Exception {
        Main main = startMain(landscape);
        // Calls the connect callback directly, skipping the dialog, with the port the server
        // actually got.
        main.onConnectDialogPositiveClick(new Computer("stand-in", "127.0.0.1", server.port(), PASSWORD));
        // Connecting finishes off the click, and the Connected toast is the signal awaited here.
        waitFor(() -> "Connected".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    /** A second client of the app's own library, to read what the server now holds. */
    protected QuabedorClient client() throws Exception {
        QuabedorClient client = new QuabedorClient("127.0.0.1", server.port(), PASSWORD);
        client.Connect();
        return client;
    }

    /** Runs the main looper until the condition holds, while loaders work on their threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper so posted results and toasts are delivered, checks the
        // condition and sleeps 20 ms. After 15 seconds the test fails, and a condition that
        // returns null counts as false.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting");
            Thread.sleep(20);
        }
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Null when the layout in use has no such view, for example a drawer id in landscape.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Taps an entry of the drawer (portrait) or of the Dashboard's list (landscape). */
    protected static void openItem(Main main, int group, int child) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        // Whichever list the current layout carries is used.
        if (list == null) list = (ExpandableListView) main.findViewById(R.id.dashboard_items);
        // The group is expanded first, because a child has a flat position only while its group is
        // open. With group 0 collapsed, group 1 child 2 sits at flat position 1 + 1 + 2 = 4.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group, child)), child);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The row view is built fresh from the adapter, and the position is also passed as the id,
        // so listeners that read the id get the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // -1 tells a missing list or adapter apart from an empty one, so waitFor keeps polling
        // until the list exists and is filled.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    protected static String row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Assumes each row view is itself a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
