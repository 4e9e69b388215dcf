/*
 * Checks that choosing the third entry in SettingsActivity's theme list stores "dark" both through
 * PreferencesUtility and in the default shared preferences under change_theme. A second test
 * checks that AboutActivity, started the way the drawer starts it, shows its version text. Only
 * the application context is shared between the tests.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenThemeReachesGetTheme() {
        PreferencesUtility preferences = PreferencesUtility.getInstance(context);
        // Clearing with commit removes any stored theme first, so "dark" read below can only come
        // from the click.
        PreferencesUtility.getSharedPreferences().edit().clear().commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
        // The theme is the first row; tapping it opens its list of themes.
        activity.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A frame attaches the dialog; once attached, choosing an item dismisses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Item 2 is the third theme in the list, the one the asserts expect to store "dark".
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The dialog being closed shows the item click was handled, not just drawn.
        assertFalse(dialog.isShowing());

        assertEquals("dark", preferences.getTheme());
        // MainActivity recreates itself when this key changes.
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("change_theme", null));
    }

    @Test
    public void aboutShowsTheVersion() {
        // Started from the application context, as the drawer does.
        Intent intent = new Intent(context, AboutActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent)
                .setup().get();
        // The text must match the version line exactly as the about screen formats it, including
        // the "Version " prefix.
        assertEquals("Version 1.0",
                ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }
}
