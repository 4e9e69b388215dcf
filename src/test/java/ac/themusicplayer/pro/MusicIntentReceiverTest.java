/*
 * Tests that headset intents reach the player. Each test broadcasts an intent and lets the
 * manifest's receiver handle it on the main looper. It then passes any service starts the receiver
 * made on to the service, since Robolectric only records them. Each test begins with a two-song
 * queue playing the first song.
 */
package ac.themusicplayer.pro;

import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The headset's buttons and unplugging reach the player through the manifest's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicIntentReceiverTest {

    private Context context;
    private MusicService service;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        Host.mediaStore();
        service = Host.musicService();
        context = RuntimeEnvironment.getApplication();
        songs = SongLoader.getAllSongs(context);
        MusicPlayer.playAll(context, new long[]{songs.get(0).id, songs.get(1).id}, 0, -1,
                TimberUtils.IdType.NA, false);
    }

    /**
     * Without the last step the receiver's startService intents never reach the service, and the
     * player's state would not change.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Host.deliverStartedIntents(service);
    }

    /**
     * Builds a key event from just an action and a key code, as a headset's press or release would
     * send.
     */
    private void press(int action, int keyCode) {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        // From song 0, next goes to song 1 and previous brings it back to 0.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(songs.get(1).id, MusicPlayer.getCurrentAudioId());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(songs.get(0).id, MusicPlayer.getCurrentAudioId());
        // The hook button toggles, so here it pauses the playing song.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(MusicPlayer.isPlaying());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(MusicPlayer.isPlaying());
        // Play and pause keys set the state, not toggle it.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(MusicPlayer.isPlaying());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MusicPlayer.isPlaying());
        // A key's release does nothing of its own.
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(songs.get(0).id, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void unpluggedHeadphonesPause() {
        // While playing, the noisy broadcast pauses.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(MusicPlayer.isPlaying());
        // Unplugging while paused does not start the speaker.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(MusicPlayer.isPlaying());
    }
}
