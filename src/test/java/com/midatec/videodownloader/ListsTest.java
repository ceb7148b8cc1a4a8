/*
 * Robolectric tests for the bookmark and history list screens, plus HistoryDao's latest-url query.
 * Each test seeds rows through a DAO, starts the screen, waits for the rows, and acts on them
 * through the row helpers and the delete menu. Rows appear newest first: the entry inserted last,
 * with the largest third argument, is row 0.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.BookmarkDao;
import app.db.HistoryDao;

import com.midatec.videodownloader.activity.BookmarkListActivity;
import com.midatec.videodownloader.activity.HistoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * The list is laid out first, because a holder exists only for a bound row. A null return
     * means no row is bound at that position.
     */
    private static View row(Activity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        laidOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A hidden list or a list without an adapter counts as zero rows, which lets the empty state
     * be detected.
     */
    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        return list.getVisibility() != View.VISIBLE || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clearing finishes only once both the list is empty and the no_items view shows, so it is
     * awaited rather than asserted right after the click.
     */
    private static void clearAll(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the empty list", () -> rows(screen) == 0
                && screen.findViewById(R.id.no_items).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bookmarksListOpensSharesDeletesAndClears() {
        BookmarkDao dao = new BookmarkDao(app());
        // Only A gets an icon bitmap. A ends up as row 2, so that row's fav_icon must hold a
        // drawable, and its size_text shows the url.
        dao.insertBookmark("http://a.example/", "A", 1, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        dao.insertBookmark("http://b.example/", "B", 2, null);
        dao.insertBookmark("http://c.example/", "C", 3, null);
        BookmarkListActivity screen = start(BookmarkListActivity.class, new Intent());
        waitFor("the list", () -> rows(screen) == 3);
        assertEquals("C", text(row(screen, 0), R.id.title_text));
        assertEquals("http://a.example/", text(row(screen, 2), R.id.size_text));
        assertNotNull(((ImageView) row(screen, 2).findViewById(R.id.fav_icon)).getDrawable());

        row(screen, 0).findViewById(R.id.more_icon).performClick();
        idle();
        clickPopupItem("Share");
        // Share starts a chooser: the wrapped EXTRA_INTENT carries the bookmark url as EXTRA_TEXT.
        assertEquals("http://c.example/", nextStarted(screen).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        row(screen, 0).findViewById(R.id.more_icon).performClick();
        idle();
        clickPopupItem("Delete");
        assertEquals(2, rows(screen));
        assertFalse(dao.isBookmarked("http://c.example/"));

        // After C is deleted the rows are [B, A], so row 1 is A. Tapping it returns result 1011
        // with A's url and finishes the screen.
        row(screen, 1).performClick();
        assertEquals(1011, shadowOf(screen).getResultCode());
        assertEquals("http://a.example/", shadowOf(screen).getResultIntent().getStringExtra("url"));
        assertTrue(screen.isFinishing());

        clearAll(screen);
        assertTrue(dao.getBookmarks().isEmpty());
    }

    @Test
    public void historyListOpensDeletesAndClears() {
        HistoryDao dao = new HistoryDao(app());
        dao.insertHistory("http://one.example/", "One", 1);
        dao.insertHistory("http://two.example/", "Two", 2);
        HistoryListActivity screen = start(HistoryListActivity.class, new Intent());
        waitFor("the list", () -> rows(screen) == 2);
        assertEquals("Two", text(row(screen, 0), R.id.title_text));

        // Deleting the newest row, Two, moves One up to row 0.
        row(screen, 0).findViewById(R.id.more_icon).performClick();
        idle();
        clickPopupItem("Delete");
        assertEquals(1, rows(screen));
        assertEquals("One", text(row(screen, 0), R.id.title_text));

        row(screen, 0).performClick();
        assertEquals(1011, shadowOf(screen).getResultCode());
        assertEquals("http://one.example/", shadowOf(screen).getResultIntent().getStringExtra("url"));

        clearAll(screen);
        assertTrue(dao.getHistory().isEmpty());
    }

    @Test
    public void latestHistoryUrlIsOnlyTheNewestEntry() {
        // An empty history has no latest url. Only the newest entry counts, and deleting it makes
        // the previous entry the latest.
        HistoryDao dao = new HistoryDao(app());
        assertFalse(dao.isLatestUrl("http://one.example/"));
        dao.insertHistory("http://one.example/", "One", 1);
        dao.insertHistory("http://two.example/", "Two", 2);
        assertFalse(dao.isLatestUrl("http://one.example/"));
        assertTrue(dao.isLatestUrl("http://two.example/"));
        dao.deleteByUrl("http://two.example/");
        assertTrue(dao.isLatestUrl("http://one.example/"));
    }
}
