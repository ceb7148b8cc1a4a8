/*
 * Robolectric tests that drive HomeActivity through its tab store, tab drawer, rating prompt,
 * storage permission flow and back-button dialogs. Each test starts the activity, acts through
 * views, dialogs or direct calls, then checks the tab list, shared preferences, started intents or
 * the finishing flag. Tabs are keyed by the millisecond they were created, so nextMillisecond runs
 * before each added tab to keep those keys distinct. Some tests depend on state that outlives one
 * activity instance, such as the saved tab list and the preferences behind the rating prompt.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.TabStore;
import app.model.SavedVideo;

import com.downloader.PRDownloader;
import com.midatec.videodownloader.activity.HomeActivity;
import com.midatec.videodownloader.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startOpensOneHomeTabAndAsksForStoragePermission() {
        // setup() runs the whole create, start and resume sequence, so the first tab and the
        // permission request already exist when the assertions run.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        // Starting the activity also starts the application, so these checks pin the application
        // singleton and the 30 000 ms downloader read timeout that start-up is expected to leave
        // behind.
        assertSame(app(), MyApplication.instance);
        assertEquals(30_000, PRDownloader.getConfig().getReadTimeout());
        // A fresh start holds exactly one tab, whose url is the literal "Home" marker. It is
        // starred because it is the selected one, and the browser fragment shows its home
        // container instead of a page.
        ArrayList<SavedVideo> tabs = activity.tabStore.getTabs();
        assertEquals(1, tabs.size());
        assertEquals("Home", tabs.get(0).getUrl());
        assertTrue(tabs.get(0).isStarred());
        assertEquals(View.VISIBLE, activity.browserFragment.getView().findViewById(R.id.home_container).getVisibility());
        // The first start requests permissions with code 2909, and the same code is passed back
        // below to drive the result handler.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2909, request.requestCode);

        // a denial explains and asks again, but not after "never ask again"
        String[] asked = request.requestedPermissions;
        // Both requested permissions are reported as denied, and only the rationale flag of the
        // first one changes between the two rounds.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        activity.onRequestPermissionsResult(2909, asked, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The assignment inside assertNotSame keeps the new request for the final assertSame,
        // which proves that the second denial issued no further request.
        assertNotSame(request, request = shadowOf(activity).getLastRequestedPermission());
        // A false rationale flag is how the platform reports "never ask again".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        activity.onRequestPermissionsResult(2909, asked, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void ratingPromptShowsOnTheFifthStart() {
        // Four full create-to-destroy cycles must pass without any alert, so the prompt may appear
        // only on the fifth start.
        for (int start = 1; start <= 4; start++) {
            startHome().pause().stop().destroy();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        HomeActivity activity = startHome().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rating_string), shadowOf(prompt).getMessage().toString());

        // The negative button stores 1 under "value". The test then writes 5 there so that the
        // next start shows the prompt again and its positive button can be checked.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, activity.prefs.getInt("value", 0));

        activity.prefs.edit().putInt("value", 5).commit();
        activity = startHome().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts a market intent for the app's own package and sets "status"
        // to true.
        Intent store = nextStarted(activity);
        assertEquals("market://details?id=com.midatec.videodownloader", store.getDataString());
        assertTrue(activity.prefs.getBoolean("status", false));
    }

    @Test
    public void tabsAreAddedSelectedClosedAndRestored() {
        // The controller is kept so this instance can be destroyed later and the restart can be
        // checked against the saved tabs.
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity activity = controller.get();
        // Without the pause, the new tab could share the first tab's timestamp and be taken for
        // it.
        nextMillisecond();
        activity.findViewById(R.id.add_tab_button).performClick();
        idle();
        ArrayList<SavedVideo> tabs = activity.tabStore.getTabs();
        // Adding a tab selects it: the new tab is starred, and the fragment receives that very
        // object as its "localTabItem" argument.
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(1).isStarred());
        assertSame(tabs.get(1), activity.browserFragment.getArguments().getSerializable("localTabItem"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer list has one row per tab. Tapping row 0 moves the star to the first tab,
        // clears it from the second and closes the drawer.
        activity.toggleDrawer();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerViewMenu);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(tabs.get(0).isStarred());
        assertFalse(tabs.get(1).isStarred());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The remove button in row 1 drops the list to one tab and updates the drawer title to
        // "Tabs (1)".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove_button).performClick();
        idle();
        assertEquals(1, tabs.size());
        assertEquals("Tabs (1)", ((TextView) activity.findViewById(R.id.tabs_title_text)).getText().toString());
        // the last tab is never closed
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_button).performClick();
        assertEquals(1, tabs.size());

        // The extra tab is added through the store instead of the button. After the restart, the
        // selected tab is compared by timestamp, since timestamps are what tell tabs apart.
        nextMillisecond();
        activity.tabStore.addTab(activity);
        long selected = activity.tabStore.getTabs().get(1).getTimestamp();
        controller.pause().stop().destroy();
        HomeActivity restarted = startHome().get();
        assertEquals(2, restarted.tabStore.getTabs().size());
        assertEquals(selected, ((SavedVideo) restarted.browserFragment.getArguments().getSerializable("localTabItem")).getTimestamp());
    }

    @Test
    public void closingTheSelectedTabSelectsItsNeighbour() {
        HomeActivity activity = startHome().get();
        TabStore store = activity.tabStore;
        nextMillisecond();
        store.addTab(activity);
        nextMillisecond();
        store.addTab(activity);
        // getTabs returns the live list, whose size changes after a close. The copy keeps all
        // three tabs reachable after the store drops them.
        ArrayList<SavedVideo> tabs = new ArrayList<>(store.getTabs());

        // the starred last tab: the one before it takes its place
        assertTrue(store.closeTab(activity, tabs.get(2).getTimestamp()));
        assertTrue(tabs.get(1).isStarred());
        // the starred middle tab of [A, B, C']: the one after it slides in
        nextMillisecond();
        store.addTab(activity);
        // Selecting B moves the star off the newest tab, so B is the starred middle tab when it is
        // closed.
        store.selectTab(activity, tabs.get(1).getTimestamp());
        SavedVideo last = store.getTabs().get(2);
        store.closeTab(activity, tabs.get(1).getTimestamp());
        assertTrue(last.isStarred());
        // an unstarred tab goes without changing the selection
        store.closeTab(activity, tabs.get(0).getTimestamp());
        assertEquals(1, store.getTabs().size());
        assertTrue(last.isStarred());
        // With one tab left, closeTab returns false and keeps it.
        assertFalse(store.closeTab(activity, last.getTimestamp()));
    }

    @Test
    public void backOnTheHomeViewAsksBeforeExiting() {
        // On the home view, back opens a custom dialog: cancel keeps the activity running and exit
        // finishes it.
        HomeActivity activity = startHome().get();
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithActiveDownloadsWarnsFirst() throws Exception {
        // The download starts before the activity and is slowed through chunkDelayMillis, so it is
        // still running when back is pressed.
        try (TestServer server = new TestServer()) {
            server.chunkDelayMillis = 200;
            int id = PRDownloader.download(server.serve("/slow.mp4", new byte[64 * 1024]),
                    app().getCacheDir().getPath(), "slow.mp4").build().start();
            HomeActivity activity = startHome().get();
            activity.onBackPressed();
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Warning", shadowOf(warning).getTitle().toString());
            // Confirming the warning finishes the activity. The download is cancelled afterwards
            // so it does not keep running past the test.
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
            PRDownloader.cancel(id);
        }
    }

    /** Tabs are told apart by the millisecond they were opened in. */
    private static void nextMillisecond() {
        try {
            // Sleeping 2 ms puts at least one full millisecond boundary between two tab
            // timestamps.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
