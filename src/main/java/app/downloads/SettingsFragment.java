/*
 * Builds the settings screen from R.xml.preferences and wires each entry's click or change
 * handling, reading current values from the host MySettingsActivity's prefs. The download folder
 * entry opens DirectoryChooserActivity. onStart rewrites that entry's summary from download_path,
 * so it shows the chosen folder after the user returns from the chooser. The two switches flip
 * themselves and turn down the framework's change. The remaining entries open activities, the
 * more-apps screen or a browser.
 */
package app.downloads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.ads.AppUtils;
import app.util.MediaUtils;

import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.DirectoryChooserActivity;
import com.midatec.videodownloader.activity.HowToActivity;
import com.midatec.videodownloader.activity.MySettingsActivity;
import com.midatec.videodownloader.activity.OurAppsActivity;

public class SettingsFragment extends PreferenceFragmentCompat {

    private MySettingsActivity settingsActivity;
    private Preference downloadFolderPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The host must be a MySettingsActivity, because every handler here reads its prefs field.
        settingsActivity = (MySettingsActivity) getActivity();
            // Each key looked up below must exist in this XML. findPreference returns null for a
            // missing key, and the call that follows would then throw.
            addPreferencesFromResource(R.xml.preferences);

            downloadFolderPref = findPreference("download_folder");
            downloadFolderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(settingsActivity, DirectoryChooserActivity.class));
                    return true;

                }
            });

            EditTextPreference homePageUrl = findPreference("home_page_url");
            // Summary and text fall back to the same default when home_page_url is unset.
            homePageUrl.setSummary(settingsActivity.prefs.getString("home_page_url", "http://www.google.com"));
            homePageUrl.setText(settingsActivity.prefs.getString("home_page_url", "http://www.google.com"));
            homePageUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    EditTextPreference homePageUrl = ((EditTextPreference) preference);
                    homePageUrl.setSummary(newValue.toString());
                    homePageUrl.setText(newValue.toString());
                    // Returning true lets the preference store newValue as the new home page.
                    return true;
                }
            });

            SwitchPreference syncToGallery = findPreference("sync_to_gallery");
            // The summary defaults to On when the key was never stored, matching the getBoolean
            // default.
            if (settingsActivity.prefs.getBoolean("sync_to_gallery", true)) {
                syncToGallery.setSummary("On");
            } else {
                syncToGallery.setSummary("Off");
            }

            syncToGallery.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The state is toggled here, so the default change handling is skipped
                    SwitchPreference syncToGallery = ((SwitchPreference) preference);
                    // setChecked stores the flipped value itself, so returning false only keeps
                    // the framework from applying newValue a second time.
                    syncToGallery.setChecked(!syncToGallery.isChecked());
                    syncToGallery.setSummary(syncToGallery.isChecked() ? "On" : "Off");
                    return false;
                }
            });

            SwitchPreference saveHistory = findPreference("save_history");
            if (settingsActivity.prefs.getBoolean("save_history", true)) {
                saveHistory.setSummary("On");
            } else {
                saveHistory.setSummary("Off");
            }

            // Uses the same self-toggling pattern as the gallery switch.
            saveHistory.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SwitchPreference saveHistory = ((SwitchPreference) preference);
                    saveHistory.setChecked(!saveHistory.isChecked());
                    saveHistory.setSummary(saveHistory.isChecked() ? "On" : "Off");
                    return false;
                }
            });

            findPreference("moreapps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.showMoreApps(settingsActivity);
                    return true;

                }
            });


            findPreference("about_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(settingsActivity, OurAppsActivity.class);
                    // Started for a result, with request code 0.
                    startActivityForResult(intent, 0);
                    return true;

                }
            });

            findPreference("how_to_download").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(settingsActivity, HowToActivity.class);
                    // fromSplashScreen is false because this launch comes from settings.
                    intent.putExtra("fromSplashScreen", false);
                    startActivity(intent);
                    return true;
                }
            });

            findPreference("privacypolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // If no app can handle the view intent, the exception is swallowed and the
                    // click still counts as handled.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/privacy-policy"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    return true;
                }
            });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Null until onCreatePreferences has run. The summary is refreshed on every start, so a
        // folder picked in DirectoryChooserActivity shows up here.
        if (downloadFolderPref != null) {
            downloadFolderPref.setSummary(settingsActivity.prefs.getString("download_path", MediaUtils.DOWNLOAD_DIR));
        }
    }
}
