/*
 * Robolectric tests for the settings, folder chooser, how-to and other-apps screens, and for
 * AdManager's interstitial pacing. Preferences are clicked through their listeners, and each one
 * is judged by the intent the screen starts next. The folder chooser tests work on the first
 * storage root the spinner offers. The SD card test clears StoragePrefs' static prefs field before
 * and after its run. The ad test counts calls in "fullad_count" and swaps AdManager.interstitialAd
 * for a stub that is always loaded.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.extractor.StoragePrefs;
import app.util.MediaUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.midatec.videodownloader.activity.BookmarkListActivity;
import com.midatec.videodownloader.activity.DirectoryChooserActivity;
import com.midatec.videodownloader.activity.HomeActivity;
import com.midatec.videodownloader.activity.HowToActivity;
import com.midatec.videodownloader.activity.MySettingsActivity;
import com.midatec.videodownloader.activity.OurAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The listener is called directly, skipping the view. nextStarted then returns the intent that
     * the click started.
     */
    private static Intent click(Activity screen, Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return nextStarted(screen);
    }

    @Test
    public void settingsShowAndChangeEachEntry() {
        MySettingsActivity screen = start(MySettingsActivity.class, new Intent());
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Preference folder = settings.findPreference("download_folder");
        // The folder summary defaults to MediaUtils.DOWNLOAD_DIR. After download_path is written,
        // it changes only when onStart runs again.
        assertEquals(MediaUtils.DOWNLOAD_DIR, folder.getSummary().toString());
        assertEquals(DirectoryChooserActivity.class.getName(), click(screen, folder).getComponent().getClassName());
        screen.prefs.edit().putString("download_path", "/sdcard/Movies").commit();
        settings.onStart();
        assertEquals("/sdcard/Movies", folder.getSummary().toString());

        EditTextPreference homePage = settings.findPreference("home_page_url");
        assertEquals("http://www.google.com", homePage.getSummary().toString());
        // callChangeListener only runs the listener, so the text and switch values checked
        // afterwards must have been stored by the listeners themselves.
        homePage.callChangeListener("http://example.org");
        assertEquals("http://example.org", homePage.getText());

        SwitchPreference gallery = settings.findPreference("sync_to_gallery");
        assertEquals("On", gallery.getSummary().toString());
        gallery.callChangeListener(false);
        assertEquals("Off", gallery.getSummary().toString());
        assertFalse(screen.prefs.getBoolean("sync_to_gallery", true));
        SwitchPreference history = settings.findPreference("save_history");
        history.callChangeListener(false);
        assertFalse(screen.prefs.getBoolean("save_history", true));

        assertEquals("market://search?q=pub:Midatec", click(screen, settings.findPreference("moreapps")).getDataString());
        assertEquals(OurAppsActivity.class.getName(), click(screen, settings.findPreference("about_app")).getComponent().getClassName());
        assertEquals(HowToActivity.class.getName(), click(screen, settings.findPreference("how_to_download")).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, click(screen, settings.findPreference("privacypolicy")).getAction());

        // a recreated screen keeps one settings list
        org.robolectric.android.controller.ActivityController<MySettingsActivity> controller =
                org.robolectric.Robolectric.buildActivity(MySettingsActivity.class).setup().recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());

        // The home (up) item finishes the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    /**
     * Only rows that are currently laid out are searched, and the title view is returned, or null.
     * The click target is the title's parent row.
     */
    private static TextView row(DirectoryChooserActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_text);
            if (title.getText().toString().equals(name)) return title;
        }
        return null;
    }

    private static String shown(DirectoryChooserActivity screen) {
        return ((TextView) screen.findViewById(R.id.selected_folder_text)).getText().toString();
    }

    @Test
    public void folderChooserBrowsesCreatesAndSavesTheFolder() {
        // The first instance is used only to learn the root. The folders are created afterwards,
        // so a second instance lists them.
        Spinner roots = start(DirectoryChooserActivity.class, new Intent()).findViewById(R.id.spinner_storage);
        String root = (String) roots.getSelectedItem();
        new File(root, "Movies").mkdirs();
        new File(root, ".hidden").mkdirs();
        DirectoryChooserActivity screen = start(DirectoryChooserActivity.class, new Intent());
        assertEquals(root, shown(screen));
        // Folders whose names start with a dot stay hidden until the menu option turns them on.
        assertNull(row(screen, ".hidden"));

        ((View) row(screen, "Movies").getParent()).performClick();
        assertEquals(root + "/Movies", shown(screen));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_folder));
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty name creates nothing, which is why Movies must still be empty.
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new File(root, "Movies").list().length);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_folder));
        create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(create).getView()).setText("Clips");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(root, "Movies/Clips").isDirectory());
        assertNotNull(row(screen, "Clips"));

        // Back moves up to the parent folder instead of closing the screen.
        screen.onBackPressed();
        assertEquals(root, shown(screen));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_hidden_folders));
        assertNotNull(row(screen, ".hidden"));

        // Done saves the folder currently shown as download_path and finishes.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(root, screen.prefs.getString("download_path", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sdCardRootAsksForAccessAndKeepsOnlyAnSdCardGrant() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        setStatic(StoragePrefs.class, "prefs", null);
        String root = (String) ((Spinner) start(DirectoryChooserActivity.class, new Intent())
                .findViewById(R.id.spinner_storage)).getSelectedItem();
        // Storing the chosen root under "storage_test_root" makes the next chooser treat it as an
        // SD card root and open the access dialog.
        prefs.edit().putString("storage_test_root", root).commit();
        DirectoryChooserActivity screen = start(DirectoryChooserActivity.class, new Intent());
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(access.findViewById(R.id.goProDialogImage));
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an activity for result with code 42, and that code is
        // replayed into onActivityResult below.
        assertEquals(42, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        // A tree on the primary volume is rejected with a toast and no grant is stored.
        screen.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(primary));
        assertEquals(screen.getString(R.string.please_select_only_sdcard), ShadowToast.getTextOfLatestToast());
        assertFalse(StoragePrefs.hasExternalStoragePermission());

        Uri sdCard = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // A tree on a volume-id root, returned with read and write grant flags, is accepted and
        // its URI saved.
        screen.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(sdCard)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertTrue(StoragePrefs.hasExternalStoragePermission());
        assertEquals(sdCard.toString(), StoragePrefs.getStorageTestExternalUri());
        setStatic(StoragePrefs.class, "prefs", null);
    }

    @Test
    public void howToShowsThreeSlidesThenHidesItsButtonOnNewTabs() {
        HowToActivity screen = start(HowToActivity.class, new Intent());
        RecyclerView slides = screen.findViewById(R.id.recyclerView);
        // Four adapter items: three slides and a closing item whose top layout is hidden.
        assertEquals(4, slides.getAdapter().getItemCount());
        // The very tall exact height lets all four items be laid out, so position 3 has a holder.
        slides.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.EXACTLY));
        slides.layout(0, 0, 720, 99999);
        View closing = slides.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.GONE, closing.findViewById(R.id.topLayout).getVisibility());
        closing.findViewById(R.id.got_it_button).performClick();
        assertTrue(screen.isFinishing());

        // After "got it", a new HomeActivity hides its how-to button, so the choice outlives the
        // screen.
        HomeActivity home = startHome().get();
        assertEquals(View.GONE, home.browserFragment.getView().findViewById(R.id.how_to_button).getVisibility());
    }

    @Test
    public void ourAppsOpenTheirStorePages() {
        OurAppsActivity screen = start(OurAppsActivity.class, new Intent());
        ListView apps = screen.findViewById(R.id.other_notify_listview);
        assertEquals(4, apps.getAdapter().getCount());
        // The fourth entry opens its own store page.
        apps.performItemClick(apps.getAdapter().getView(3, null, apps), 3, 0);
        assertEquals("market://details?id=com.midatec.docmanager", nextStarted(screen).getDataString());
    }

    @Test
    public void adsNeverFillAndTheInterstitialShowsOnEveryFifthCall() {
        BookmarkListActivity screen = start(BookmarkListActivity.class, new Intent());
        // Without a filled ad, the banner stays GONE and the home ad container stays empty.
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        HomeActivity home = startHome().get();
        assertEquals(0, ((android.view.ViewGroup) home.browserFragment.getView().findViewById(R.id.adContainer)).getChildCount());

        SharedPreferences prefs = home.prefs;
        // With no loaded ad, six calls all return false and the counter stops at 5.
        for (int call = 1; call <= 6; call++) {
            assertFalse(AdManager.showInterstitial(prefs, false));
        }
        assertEquals(5, prefs.getInt("fullad_count", 0));

        final int[] shown = {0};
        // The stub always reports itself loaded and counts each show() call instead of displaying
        // anything.
        AdManager.interstitialAd = new InterstitialAd(home) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0]++;
            }
        };
        // The first call with an ad ready shows it and resets the counter to 1. A true second
        // argument shows without touching the counter. Then four calls pass before the fifth shows
        // again, for three shows in all.
        assertTrue(AdManager.showInterstitial(prefs, false));
        assertEquals(1, prefs.getInt("fullad_count", 0));
        assertTrue(AdManager.showInterstitial(prefs, true));
        assertEquals(1, prefs.getInt("fullad_count", 0));
        for (int call = 1; call <= 4; call++) {
            assertFalse(AdManager.showInterstitial(prefs, false));
        }
        assertTrue(AdManager.showInterstitial(prefs, false));
        assertEquals(3, shown[0]);
    }
}
