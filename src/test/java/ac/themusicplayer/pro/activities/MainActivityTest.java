/*
 * Drives MainActivity under Robolectric. Each test launches the activity once, through the Screen
 * or Host helpers or a built intent, performs one user or system action, and checks the visible
 * result. The results checked are the first page's song rows, finishing after a refused
 * permission, playback from a view intent, the fragment or activity each navigation action opens,
 * the intent each drawer entry starts, and recreation after a theme change. Tests share only the
 * application field and build their own activity, so they need no call order between them.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.Screen;
import ac.themusicplayer.pro.fragments.AlbumDetailFragment;
import ac.themusicplayer.pro.fragments.ArtistDetailFragment;
import ac.themusicplayer.pro.ringroid.RingdroidSelectActivity;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context, read where a started intent is recorded on the application rather
     * than on the activity, as for the about entry below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsOnTheSongsOfTheMediaStore() throws Exception {
        MainActivity activity = Screen.start();
        RecyclerView songs = (RecyclerView) Screen.page(activity, 0).getView();
        // The first page is read as a RecyclerView with six rows and "Lantern Row" at position 0,
        // so a change in song ordering breaks the title check even when the count still holds.
        assertEquals(6, songs.getAdapter().getItemCount());
        assertEquals("Lantern Row",
                ((TextView) Screen.row(songs, 0).findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void refusedStorageClosesTheApp() throws Exception {
        Host.device();
        // The permission is denied before launch so that the activity asks for it at startup; the
        // test then answers that same request's code and permission names with a denied result and
        // expects the activity to finish.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity activity = (MainActivity) Host.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewIntentPlaysTheFile() throws Exception {
        Host.device();
        // The expected name "Orbit Song" is not the raw file name, which carries "01 " and ".mp3",
        // so the check covers how the player names the track, not just that the path was accepted.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Music/Nora Vale/Paper Satellites/01 Orbit Song.mp3"));
        Robolectric.buildActivity(MainActivity.class, view).setup();
        // Settling after setup lets the playback started from the intent go through before the
        // player state is read.
        Host.settle();
        assertEquals("Orbit Song", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void actionsOpenTheirPages() throws Exception {
        Host.device();
        // Each navigation action is a custom action string, and the id extra names what to show;
        // the fragment container must then hold the matching detail fragment.
        MainActivity album = Robolectric.buildActivity(MainActivity.class,
                new Intent("navigate_album").putExtra("album_id", 2L)).setup().get();
        Host.settle();
        assertTrue(album.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof AlbumDetailFragment);

        MainActivity artist = Robolectric.buildActivity(MainActivity.class,
                new Intent("navigate_artist").putExtra("artist_id", 1L)).setup().get();
        Host.settle();
        assertTrue(artist.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ArtistDetailFragment);

        // The queue action does not swap in a fragment but starts QueueActivity, so this check
        // reads the next started intent instead of the container.
        MainActivity queue = Robolectric.buildActivity(MainActivity.class,
                new Intent("navigate_queue")).setup().get();
        Host.settle();
        assertEquals(QueueActivity.class.getName(),
                shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity activity = Screen.start();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // entries and opened are parallel arrays: opened[i] is the class name, or for intents
        // without a component the action, that entries[i] must start; both need the same length
        // and order.
        int[] entries = {R.id.nav_queue, R.id.equalizer, R.id.ringtone_cutter, R.id.sleep_timer,
                R.id.nav_settings, R.id.nav_about, R.id.nav_help, R.id.share_app};
        String[] opened = {QueueActivity.class.getName(), EqualizerActivity.class.getName(),
                RingdroidSelectActivity.class.getName(), SleepTimerActivity.class.getName(),
                SettingsActivity.class.getName(), AboutActivity.class.getName(),
                Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            Host.settle();
            // The about entry's intent is recorded on the application, so it is read from there;
            // every other entry is recorded on the activity.
            Intent intent = entries[i] == R.id.nav_about
                    ? shadowOf(app).getNextStartedActivity()
                    : shadowOf(activity).getNextStartedActivity();
            // Explicit intents are compared by class name; help and share have no component, so
            // their action is compared instead, ACTION_VIEW for help and ACTION_CHOOSER for share.
            assertEquals(opened[i], intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getAction());
        }
    }

    @Test
    public void themeSettingRecreatesTheScreen() throws Exception {
        Host.device();
        // The controller is kept so that screen.get() can be read again after the recreation,
        // while before holds the old instance for an identity check.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        MainActivity before = screen.get();
        // What the settings screen writes.
        PreferencesUtility.getInstance(before).setTheme("light");
        // change_theme is the key MainActivity reacts to; commit writes it at once, so the change
        // is already there when the test settles.
        PreferencesUtility.getSharedPreferences().edit().putString("change_theme", "light").commit();
        Host.settle();
        // A recreated activity is a new object, so identity must differ, and the new one must
        // carry the light base theme.
        assertTrue(screen.get() != before);
        assertEquals(R.style.ThemeBaseLight, (int) shadowOf(screen.get()).callGetThemeResId());
    }
}
