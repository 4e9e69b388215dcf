package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The preferences in res/xml/preferences.xml, stored under the keys PreferencesUtility reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before findPreference, which finds only preferences already added.
        addPreferencesFromResource(R.xml.preferences);
        // The theme is read under its own key; the change_theme key only makes MainActivity
        // recreate itself, after the theme below is saved.
        findPreference("change_theme").setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        PreferencesUtility.getInstance(SettingsActivity.this)
                                .setTheme((String) newValue);
                        // True lets change_theme store the value as well. False would leave it
                        // unsaved.
                        return true;
                    }
                });
    }
}
