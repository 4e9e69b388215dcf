/*
 * Tests the now-playing panel and the drawer header after a song is tapped on the songs page.
 * Before each test Rail Yard, row 2, is tapped, so the player holds all six songs at queue
 * position 2. panel is then the quick controls fragment's view. The tests read the titles shown,
 * press the panel's controls and popup menu, check the intents the menu starts, change the theme,
 * and tap the queue strip, checking MusicPlayer after each step.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.Screen;
import ac.themusicplayer.pro.slidinguppanel.SlidingUpPanelLayout;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A song tapped on the songs page, and the now-playing panel that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPanelTest {

    private MainActivity activity;
    private View panel;

    @Before
    public void setUp() throws Exception {
        activity = Screen.start();
        RecyclerView songs = (RecyclerView) Screen.page(activity, 0).getView();
        // Rail Yard, the third song by title.
        Screen.click(Screen.row(songs, 2));
        // The panel is the view of the fragment that getQuickControlsFragmentInstance returns at
        // this point.
        panel = QuickControlsFragment.getQuickControlsFragmentInstance().getView();
    }

    /**
     * Advances the main looper by 300 ms, past the 200 ms delay the panel's buttons wait before
     * acting.
     */
    private void tap(int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedSongPlaysAndShowsInThePanelAndTheDrawer() {
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Rail Yard", MusicPlayer.getTrackName());
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertEquals(6, MusicPlayer.getQueue().length);
        assertEquals("Rail Yard", text(panel, R.id.title));
        assertEquals("The Quiet Engines", text(panel, R.id.artist));
        assertEquals("Rail Yard", text(panel, R.id.song_title));
        // The drawer's first header view must show the same song as the panel.
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Rail Yard", text(header, R.id.song_title));
        assertEquals("The Quiet Engines", text(header, R.id.song_artist));
    }

    @Test
    public void panelControlsDriveThePlayer() {
        // The two different wrapper ids are both pressed: the first pauses and the second resumes.
        Screen.click(panel.findViewById(R.id.playpausewrapper));
        assertFalse(MusicPlayer.isPlaying());
        Screen.click(panel.findViewById(R.id.play_pause_wrapper));
        assertTrue(MusicPlayer.isPlaying());

        // The buttons act 200 ms after the tap; within two seconds of a song, previous goes back.
        tap(R.id.next);
        assertEquals("Slow Signal", text(panel, R.id.song_title));
        tap(R.id.previous);
        assertEquals("Rail Yard", MusicPlayer.getTrackName());

        SeekBar seek = (SeekBar) panel.findViewById(R.id.song_progress);
        // Progress 60000 counts as a user's move. The position is checked with >= since playback
        // goes on after the seek.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayer.position() >= 60000);

        Screen.click(panel.findViewById(R.id.shuffle));
        // One shuffle press gives shuffle mode 1. Repeat goes to 2 on the first press and to 1 on
        // the second.
        assertEquals(1, MusicPlayer.getShuffleMode());
        Screen.click(panel.findViewById(R.id.repeat));
        assertEquals(2, MusicPlayer.getRepeatMode());
        Screen.click(panel.findViewById(R.id.repeat));
        assertEquals(1, MusicPlayer.getRepeatMode());
    }

    @Test
    public void panelMenuGoesToTheAlbumAndTheArtist() {
        Screen.menu(panel.findViewById(R.id.popup_menu_quick), R.id.popup_song_goto_album);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("navigate_album", album.getAction());
        // The -1 default makes a missing album_id extra fail the comparison.
        assertEquals(MusicPlayer.getCurrentAlbumId(), album.getLongExtra("album_id", -1));

        Screen.menu(panel.findViewById(R.id.popup_menu_quick), R.id.popup_song_goto_artist);
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals("navigate_artist", artist.getAction());
        assertEquals(MainActivity.class.getName(), artist.getComponent().getClassName());
    }

    @Test
    public void barOpensThePanelAfterAThemeChange() {
        // What the settings screen writes.
        PreferencesUtility.getInstance(activity).setTheme("light");
        // Both the theme and the change_theme key are written. After the settle, the fragment and
        // its activity are fetched again instead of using the fields set in setUp.
        PreferencesUtility.getSharedPreferences().edit().putString("change_theme", "light").commit();
        Host.settle();
        QuickControlsFragment restored = QuickControlsFragment.getQuickControlsFragmentInstance();
        View bar = restored.getView().findViewById(R.id.quick_black_frame);
        // A down and an up at (1, 1) form a tap on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
        SlidingUpPanelLayout layout = ((MainActivity) restored.getActivity()).getPanelLayout();
        // Robolectric draws no frames; two of them carry the panel's slide to its end.
        layout.computeScroll();
        layout.computeScroll();
        Host.settle();
        assertTrue(layout.isPanelExpanded());
    }

    @Test
    public void stripFollowsTheQueue() {
        // Rail Yard, added again at the end.
        Screen.menu(panel.findViewById(R.id.popup_menu_quick), R.id.popup_song_addto_queue);
        RecyclerView strip = (RecyclerView) panel.findViewById(R.id.queue_recyclerview_horizontal_now);
        // Adding Rail Yard again makes the strip show seven items. Tapping row 0 plays Lantern Row
        // and keeps all seven in the queue.
        assertEquals(7, strip.getAdapter().getItemCount());
        Screen.click(Screen.row(strip, 0));
        assertEquals(7, MusicPlayer.getQueue().length);
        assertEquals("Lantern Row", MusicPlayer.getTrackName());
    }
}
