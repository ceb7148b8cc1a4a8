/*
 * Robolectric tests for the finished-downloads tab of DownloadsListActivity. setUp writes two
 * files of 2048 and 100 bytes and records them together with a third path whose file does not
 * exist. It then opens the screen, finds the DownloadsFragment among its fragments, and waits
 * until the list counts two entries and both cells are laid out. The tests tap cells, use each
 * cell's popup menu, the long-press selection mode and batch delete, and read the fragment's
 * actionMode field through the field helper.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.db.DownloadDao;
import app.downloads.DownloadsFragment;
import app.extractor.StoragePrefs;

import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FinishedTabTest {
    private File first, second;
    private DownloadsListActivity screen;
    private DownloadsFragment finished;

    /**
     * Writes size zero bytes, closes the stream with try-with-resources, and returns the same File
     * so calls can be chained.
     */
    private static File write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        File folder = new File(app().getFilesDir(), "videos");
        folder.mkdirs();
        first = write(new File(folder, "first.mp4"), 2048);
        second = write(new File(folder, "second.mp4"), 100);
        DownloadDao dao = new DownloadDao(app());
        dao.insertDownload(first.getPath(), "http://127.0.0.1/first.mp4");
        dao.insertDownload(second.getPath(), "http://127.0.0.1/second.mp4");
        dao.insertDownload(new File(folder, "missing.mp4").getPath(), "http://127.0.0.1/missing.mp4");
        screen = start(DownloadsListActivity.class, new Intent());
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadsFragment) finished = (DownloadsFragment) fragment;
        }
        waitFor("the finished list", () -> finished.getCount() == 2 && cell(1) != null);
    }

    private View cell(int index) {
        RecyclerView grid = finished.getView().findViewById(R.id.recyclerView);
        laidOut(grid);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(index);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsRecordedFilesAndTapPlays() {
        // Cell 0 is second.mp4 even though it was recorded later. first.mp4's 2048 bytes show as
        // 2.0 KB in cell 1.
        assertEquals("second.mp4", text(cell(0), R.id.title_text));
        assertEquals("2.0 KB", text(cell(1), R.id.size_text));
        assertEquals("Finished (2)", ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getPageTitle(1).toString());

        cell(1).performClick();
        Intent play = nextStarted(screen);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getPath(), play.getStringExtra("path"));

        // A record removed straight from the database shows up only after the refresh action
        // reloads the list.
        new DownloadDao(app()).deleteByPath(second.getPath());
        finished.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor("the refresh", () -> finished.getCount() == 1);
    }

    private void itemMenu(int index, String title) {
        cell(index).findViewById(R.id.more_icon).performClick();
        idle();
        clickPopupItem(title);
    }

    @Test
    public void itemMenuOpensSharesLocatesAndDeletes() {
        itemMenu(1, "Open with");
        Intent open = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());

        itemMenu(1, "Share");
        Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing one item still uses ACTION_SEND_MULTIPLE inside the chooser.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());

        itemMenu(1, "Location");
        // Location shows the file's path as the alert message.
        assertEquals(first.getPath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        itemMenu(1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reload", () -> finished.getCount() == 1);
        assertFalse(first.exists());
        // After deletion, the removed path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getPath()));
    }

    @Test
    public void recreatedScreenRefreshesTheTabsItShows() {
        // recreate() rebuilds the activity, and refreshFinishedList on the new instance must
        // update the pager title that instance shows.
        DownloadsListActivity recreated = Robolectric.buildActivity(DownloadsListActivity.class).setup().recreate().get();
        idle();
        recreated.refreshFinishedList();
        waitFor("the finished count", () -> "Finished (2)".equals(((ViewPager) recreated.findViewById(R.id.pager))
                .getAdapter().getPageTitle(1).toString()));
    }

    @Test
    public void batchDeleteOnAnSdCardWithoutAccessAsksForIt() {
        // Points storage_test_root at the folder holding both files.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("storage_test_root", first.getParent()).commit();
        // StoragePrefs.prefs is reset to null both here and at the end, so nothing held there
        // carries over into other tests.
        setStatic(StoragePrefs.class, "prefs", null);
        cell(0).performLongClick();
        ActionMode mode = field(finished, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rather than deleting, the batch delete ends in a dialog showing goProDialogImage, and
        // second.mp4 remains on disk.
        waitFor("the access prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.goProDialogImage) != null);
        assertTrue(second.exists());
        setStatic(StoragePrefs.class, "prefs", null);
    }

    @Test
    public void longPressSelectsAndSelectedFilesAreDeleted() {
        cell(0).performLongClick();
        ActionMode mode = field(finished, "actionMode");
        // The title shows selected over total: 1 / 2 after the long press, then 2 / 2 after select
        // all.
        assertEquals("1 / 2", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertEquals("2 / 2", mode.getTitle().toString());
        // a tap in selection mode unmarks instead of playing
        cell(0).performClick();
        assertEquals("1 / 2", mode.getTitle().toString());
        assertNull(nextStarted(screen));

        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> finished.getCount() == 1);
        // Cell 0 (second.mp4) was unmarked, so only first.mp4 is deleted, and selection mode ends
        // with actionMode set back to null.
        assertTrue(second.exists());
        assertFalse(first.exists());
        assertNull(field(finished, "actionMode"));
    }
}
