/*
 * Turns the app's screen into printed text for a person to read: start binds the service, launches
 * Main, optionally connects, then hands the window's view tree to print, which walks it
 * recursively. run pumps the main looper in real time, so replies that background threads post
 * during the wait reach the views before anything is printed.
 */
package com.quabedor.nbremote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as the launcher would: creates NBClientService, answers Main's
 * bindService with its binder, starts Main from its launcher intent, lets the main looper run and
 * prints the texts on the screen. With -Dquabedor.port (and -Dquabedor.password) it also connects
 * to a stand-in server on 127.0.0.1 before printing. Not a test: surefire's patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Called before the activity is built, so Main's bindService is answered during setup.
        AppHarness.bindService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        run(1000);

        String port = System.getProperty("quabedor.port");
        if (port != null) {
            // Without -Dquabedor.password the password "quabedor" is used.
            main.onConnectDialogPositiveClick(new Computer("stand-in", "127.0.0.1", Integer.parseInt(port),
                    System.getProperty("quabedor.password", "quabedor")));
            run(3000);
            // The latest toast shows how the connect ended, or null if none was shown.
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        print(main.getWindow().getDecorView(), "");
    }

    /**
     * Idles every 20 ms until the time is up, so work posted from other threads during the wait
     * also runs; a single idle would only run what is queued at that moment.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent) {
        // The closed drawer is invisible, yet its entries are printed.
        if (view.getVisibility() != View.VISIBLE && !(view instanceof ExpandableListView)) return;
        // TextViews with text print one line each; empty ones print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ExpandableListView) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            // Groups and their children are read from the adapter, so all are printed whether or
            // not a group is expanded; children get four more spaces.
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                System.out.println(indent + adapter.getGroup(g));
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    System.out.println(indent + "    " + adapter.getChild(g, c));
                }
            }
        } else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            // Rows are built fresh from the adapter by position rather than taken from the list's
            // children, so rows scrolled off screen are printed too, two spaces further in.
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            // Any other container passes its children on at the same indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
