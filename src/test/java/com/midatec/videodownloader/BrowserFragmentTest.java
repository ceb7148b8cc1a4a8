/*
 * Robolectric tests that drive the home screen's browser fragment through its views: the address
 * bar, navigation buttons, home shortcuts, the download button and dialog, the more-menu and the
 * report screen. setUp creates a fresh TestServer and HomeActivity for each test, and tearDown
 * closes the server. The shadow WebView runs no engine, so a page visit is acted out by typing
 * into the address bar and then calling the WebView client's start and finish callbacks by hand.
 * The checks read the shadow's last loaded URL, container visibility, the download button's tint,
 * dialogs and started intents.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BookmarkDao;
import app.db.HistoryDao;
import app.downloads.BrowserFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.midatec.videodownloader.activity.BookmarkListActivity;
import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.HistoryListActivity;
import com.midatec.videodownloader.activity.HomeActivity;
import com.midatec.videodownloader.activity.MySettingsActivity;
import com.midatec.videodownloader.activity.OurAppsActivity;
import com.midatec.videodownloader.activity.ReportUs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private TestServer server;
    private HomeActivity activity;
    private BrowserFragment fragment;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        activity = startHome().get();
        // The fragment and its WebView are read from the activity's fields, so each test works on
        // the instances the activity is showing.
        fragment = activity.browserFragment;
        webView = fragment.webView;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Looks up views inside the fragment's own layout. The generic return lets callers assign to
     * any View subtype without a cast, and a wrong type fails with ClassCastException at that
     * assignment.
     */
    private <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    private void type(String text) {
        EditText address = view(R.id.url_editText);
        address.setText(text);
        // IME_ACTION_GO stands in for the keyboard's Go key, which the fragment acts on. idle()
        // then lets posted work run before anything is asserted.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Opens a page as the engine would: load, then the client's start and finish callbacks. */
    private WebViewClient open(String url) {
        type(url);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        // Adding the URL to the shadow's back/forward history acts out the engine recording the
        // visit between the start and finish callbacks.
        shadowOf(webView).pushEntryToHistory(url);
        client.onPageFinished(webView, url);
        idle();
        return client;
    }

    private boolean downloadEnabled() {
        FloatingActionButton fab = view(R.id.fab);
        // Whether the button is enabled is read from its tint: the result is true only when the
        // default tint colour equals enable_download_color.
        return fab.getBackgroundTintList().getDefaultColor()
                == ContextCompat.getColor(activity, R.color.enable_download_color);
    }

    @Test
    public void addressBarLoadsUrlsAndSearchesWords() {
        type("https://example.org/a");
        assertEquals("https://example.org/a", loaded());
        assertEquals(View.VISIBLE, view(R.id.webview_container).getVisibility());
        type("www.example.org");
        assertEquals("http://www.example.org", loaded());
        // Text containing a space is not treated as an address. It becomes a Google search, with
        // the space encoded as %20.
        type("funny cats");
        assertEquals("http://www.google.com/search?q=funny%20cats", loaded());
    }

    @Test
    public void navigationButtonsDriveTheWebView() {
        ShadowWebView shadow = shadowOf(webView);
        type("http://example.org/");
        ImageView refresh = view(R.id.refresh_button);
        // The refresh button works as a toggle. The first click reloads once and sets the tag to
        // stop, and the second click sets it back to reload.
        refresh.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals("stop", refresh.getTag());
        refresh.performClick();
        assertEquals("reload", refresh.getTag());

        shadow.setCanGoBack(true);
        view(R.id.back_button).performClick();
        assertEquals(1, shadow.getGoBackInvocations());

        // Home swaps in the shortcut grid, and forward brings the page container back.
        view(R.id.home_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.home_container).getVisibility());
        view(R.id.forward_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.webview_container).getVisibility());

        // With no back history, handleBack returns false and the home grid is shown.
        shadow.setCanGoBack(false);
        assertFalse(fragment.handleBack());
        assertEquals(View.VISIBLE, view(R.id.home_container).getVisibility());
    }

    @Test
    public void homeShortcutsShowTheSiteAndOpenIt() {
        RecyclerView grid = view(R.id.home_recyclerView);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // The shortcut's letter tile holds the first letter of its title.
        assertEquals("F", ((TextView) first.findViewById(R.id.title_letter)).getText().toString());
        assertEquals("Facebook", ((TextView) first.findViewById(R.id.title_text)).getText().toString());
        first.performClick();
        assertEquals("https://www.facebook.com", loaded());
    }

    @Test
    public void videoFileAmongLoadsEnablesDownloadDialog() {
        String page = server.serve("/watch", "<html></html>");
        // A 3000-byte body gives 3000 / 1024 = 2.93, which the dialog below shows as 2.9 KB.
        String video = server.serve("/media/clip.mp4", new byte[3000]);
        WebViewClient client = open(page);
        assertFalse(downloadEnabled());
        // A stylesheet loaded by the page leaves the button disabled; only the .mp4 resource
        // enables it.
        client.onLoadResource(webView, server.url("/media/style.css"));
        assertFalse(downloadEnabled());
        client.onLoadResource(webView, video);
        assertTrue(downloadEnabled());

        view(R.id.fab).performClick();
        final TextView size = activity.downloadDialog.findViewById(R.id.file_size);
        // The size arrives later. Until then the text starts with the size loading placeholder, so
        // the test waits for that to change.
        waitFor("size", () -> !size.getText().toString().startsWith("size loading"));
        assertEquals("2.9 KB", size.getText().toString());
        assertEquals("clip.mp4", ((TextView) activity.downloadDialog.findViewById(R.id.file_name)).getText().toString());

        activity.downloadDialog.findViewById(R.id.report_us_txt).performClick();
        Intent report = nextStarted(activity);
        assertEquals("Issue - Not downloading", report.getStringExtra("subject"));
        // The report message is the page URL, a blank line, and then a fixed sentence.
        assertEquals(page + "\n\nThis site is not working in this App.", report.getStringExtra("message"));

        // a new page clears what was found
        client.onPageStarted(webView, page, null);
        assertFalse(downloadEnabled());
    }

    private LinearLayout qualitiesFor(String page, String resource) {
        // Dismisses the previous site's dialog before opening the next page, then waits until the
        // button turns enabled. When no resource is passed, that state must come from parsing the
        // page itself.
        activity.downloadDialog.dismiss();
        WebViewClient client = open(page);
        if (resource != null) client.onLoadResource(webView, resource);
        waitFor("qualities of " + page, this::downloadEnabled);
        view(R.id.fab).performClick();
        return activity.downloadDialog.findViewById(R.id.multi_download_container);
    }

    private static String quality(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.file_name)).getText().toString();
    }

    @Test
    public void siteParsersListTheQualities() {
        // The vimeo config lists two progressive files, and each becomes one row in the listed
        // order, so row 1 is 720p.
        String vimeo = server.serve("/player.vimeo.com/video/7/config", "{\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"" + server.url("/v/360.mp4") + "\",\"quality\":\"360p\"},"
                + "{\"url\":\"" + server.url("/v/720.mp4") + "\",\"quality\":\"720p\"}]}}}");
        LinearLayout rows = qualitiesFor(server.serve("/vimeo.com/7", "<html></html>"), vimeo);
        assertEquals(2, rows.getChildCount());
        assertEquals("720p", quality(rows, 1));

        // Only one row, named 480, is expected; the auto entry, which has only an m3u8 URL, gets
        // no row.
        String dailymotion = server.serve("/dailymotion.com/player/metadata/x1", "{\"qualities\":{"
                + "\"auto\":[{\"url\":\"" + server.url("/d/master.m3u8") + "\"}],"
                + "\"480\":[{\"url\":\"" + server.url("/d/480.m3u8") + "\"},{\"url\":\"" + server.url("/d/480.mp4") + "\"}]}}");
        rows = qualitiesFor(server.serve("/dailymotion.com/video/x1", "<html></html>"), dailymotion);
        assertEquals(1, rows.getChildCount());
        assertEquals("480", quality(rows, 0));

        // No resource is loaded for this page, so the low and high URLs must be found in its
        // inline script.
        rows = qualitiesFor(server.serve("/xvideos/video1", "<html>\n<script>\n"
                + "html5player.setVideoUrlLow('" + server.url("/x/low.mp4") + "');\n"
                + "html5player.setVideoUrlHigh('" + server.url("/x/high.mp4") + "');\n</script></html>"), null);
        assertEquals(2, rows.getChildCount());
        assertEquals("low", quality(rows, 0));
        assertEquals("high", quality(rows, 1));

        // The first script holds nothing useful. The sources map is read from window.initials in
        // the second script, giving rows in the order 240p, 480p.
        rows = qualitiesFor(server.serve("/xhamster/videos/2", "<html><script>var a = 1;</script><script>"
                + "window.initials = {\"videoModel\":{\"sources\":{\"mp4\":{\"240p\":\"" + server.url("/h/240.mp4")
                + "\",\"480p\":\"" + server.url("/h/480.mp4") + "\"}}}};</script></html>"), null);
        assertEquals(2, rows.getChildCount());
        assertEquals("240p", quality(rows, 0));
    }

    @Test
    public void youTubeIsRefusedAndNothingFoundOffersAReport() {
        open(server.serve("/youtube.com/watch", "<html></html>"));
        view(R.id.fab).performClick();
        // On a youtube.com page the button opens an alert whose message mentions YouTube.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("YouTube"));

        String page = server.serve("/plain", "<html></html>");
        open(page);
        view(R.id.fab).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_video_resource_found), shadowOf(info).getMessage().toString());
        // The neutral button of the nothing-found alert opens ReportUs. Its message has the page
        // URL followed by a different sentence from the one the download dialog's report link
        // uses.
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent report = nextStarted(activity);
        assertEquals(ReportUs.class.getName(), report.getComponent().getClassName());
        assertEquals(page + "\n\nThis site is not detecting videos.", report.getStringExtra("message"));
    }

    @Test
    public void reportUsSendsSubjectAndMessageToAnEmailApp() {
        Intent intent = new Intent(activity, ReportUs.class).putExtra("subject", "Issue").putExtra("message", "Broken page");
        ReportUs report = start(ReportUs.class, intent);
        assertEquals("Broken page", ((TextView) report.findViewById(R.id.message_text)).getText().toString());
        report.findViewById(R.id.send_button).performClick();
        // The started intent is the chooser, and the mail intent itself is carried in its
        // EXTRA_INTENT.
        Intent mail = nextStarted(report).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Issue", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Broken page", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent menu(String title) {
        view(R.id.more_button).performClick();
        idle();
        clickPopupItem(title);
        // Opens the more-menu, taps the item with the given title and returns the next started
        // activity, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreMenuOpensEachScreenAndSharesTheLink() {
        open("http://example.org/page");
        assertEquals(BookmarkListActivity.class.getName(), menu("Bookmarks").getComponent().getClassName());
        assertEquals(HistoryListActivity.class.getName(), menu("History").getComponent().getClassName());
        assertEquals(DownloadsListActivity.class.getName(), menu("Downloads").getComponent().getClassName());
        assertEquals(MySettingsActivity.class.getName(), menu("Settings").getComponent().getClassName());
        assertEquals(OurAppsActivity.class.getName(), menu("About").getComponent().getClassName());
        Intent share = menu("Share link").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.org/page", share.getStringExtra(Intent.EXTRA_TEXT));
        // Copy link starts no activity, so its effect is checked on the clipboard instead.
        menu("Copy link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.org/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu("New tab");
        // New tab adds a second tab to the activity's tab store.
        assertEquals(2, activity.tabStore.getTabs().size());
    }

    @Test
    public void bookmarkIsAddedOnceWithItsFavicon() {
        open("http://example.org/fav");
        // The favicon is set on the shadow before bookmarking so the stored image can be checked:
        // after decoding it is 4 pixels wide.
        shadowOf(webView).setFavicon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        menu("Add bookmark");
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        // A second add for the same URL is refused with a toast, and only one bookmark row
        // remains.
        menu("Add bookmark");
        assertEquals("Bookmark already added", ShadowToast.getTextOfLatestToast());
        BookmarkDao bookmarks = new BookmarkDao(activity);
        assertEquals(1, bookmarks.getBookmarks().size());
        assertEquals(4, BookmarkDao.decodeBitmap(bookmarks.getBookmarks().get(0).getImage()).getWidth());
    }

    @Test
    public void finishedPagesAreRecordedInHistoryWhenSavingIsOn() {
        HistoryDao history = new HistoryDao(activity);
        open("http://example.org/one");
        // Finishing the same URL twice still leaves a single history row.
        open("http://example.org/one");
        assertEquals(1, history.getHistory().size());
        // Once save_history is false, finishing a new page adds no row, and the latest entry stays
        // the first URL.
        activity.prefs.edit().putBoolean("save_history", false).commit();
        open("http://example.org/two");
        assertEquals(1, history.getHistory().size());
        assertTrue(history.isLatestUrl("http://example.org/one"));
    }

    @Test
    public void bookmarkOrHistoryPickLoadsInTheTab() {
        fragment.onActivityResult(0, 1011, new Intent().putExtra("url", "www.example.org/picked"));
        assertEquals("http://www.example.org/picked", loaded());
    }
}
