/*
 * Tests of MusicPlayer driving a bound MusicService over the example listing. They cover starting
 * at a position, next, previous and seek, and what happens when a song ends under each repeat
 * mode. They also cover shuffle and where playNext and addToQueue put songs. Songs end because the
 * shadow media player plays each for its listed duration and the tests advance the main looper's
 * clock.
 */
package ac.themusicplayer.pro;

import ac.themusicplayer.pro.dataloaders.QueueLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player on the example listing, in title order: Lantern Row, Orbit Song, Rail Yard,
 * Slow Signal, Static Bloom, Tidewater.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Context context;
    private List<Song> songs;
    /**
     * The song ids in title order, so ids[i] is songs.get(i).
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        Host.mediaStore();
        Host.musicService();
        context = RuntimeEnvironment.getApplication();
        songs = SongLoader.getAllSongs(context);
        ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
    }

    /**
     * Lets the current song play to its end.
     */
    private void finishSong() {
        // Advances the clock 10 ms past the song's duration so its completion is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicPlayer.duration() + 10));
    }

    @Test
    public void playsFromPositionWithNextPreviousAndSeek() {
        // Starting at index 2 plays Rail Yard, the third title.
        MusicPlayer.playAll(context, ids, 2, -1, TimberUtils.IdType.NA, false);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Rail Yard", MusicPlayer.getTrackName());
        assertEquals("The Quiet Engines", MusicPlayer.getArtistName());
        assertEquals(songs.get(2).albumId, MusicPlayer.getCurrentAlbumId());
        assertEquals(263000, MusicPlayer.duration());

        // Next moves one along in queue order, to position 3, Slow Signal.
        MusicPlayer.next();
        assertEquals(ids[3], MusicPlayer.getCurrentAudioId());
        assertEquals(3, MusicPlayer.getQueuePosition());

        // The seek takes effect once the main looper idles.
        MusicPlayer.seek(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, MusicPlayer.position());
        // Past two seconds, previous restarts the song; then it goes back one.
        MusicPlayer.previous(context, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids[3], MusicPlayer.getCurrentAudioId());
        assertEquals(0, MusicPlayer.position());
        // Now at position 0, the same call goes back to index 2.
        MusicPlayer.previous(context, false);
        assertEquals(ids[2], MusicPlayer.getCurrentAudioId());

        // Toggles, so playing becomes paused.
        MusicPlayer.playOrPause();
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void finishedSongMovesOnAsTheModesSay() {
        MusicPlayer.playAll(context, ids, 0, -1, TimberUtils.IdType.NA, false);
        finishSong();
        // With repeat off, the next song starts on its own.
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());

        // Repeat cycles off, all, current.
        MusicPlayer.cycleRepeat();
        assertEquals(2, MusicPlayer.getRepeatMode());
        MusicPlayer.cycleRepeat();
        // Mode 1 repeats the current song, so finishing song 1 plays song 1 again.
        assertEquals(1, MusicPlayer.getRepeatMode());
        finishSong();
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void endOfQueueStopsOrWrapsWithRepeatAll() {
        int last = ids.length - 1;
        // Starts at the last index, 5.
        MusicPlayer.playAll(context, ids, last, -1, TimberUtils.IdType.NA, false);
        finishSong();
        // With repeat off, the queue stops at its end and stays on the last song.
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(ids[last], MusicPlayer.getCurrentAudioId());

        MusicPlayer.cycleRepeat();
        // Repeat all is now set and playback resumed, so the end of the last song wraps to index
        // 0.
        MusicPlayer.playOrPause();
        finishSong();
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(ids[0], MusicPlayer.getCurrentAudioId());

        // Going back from the first song wraps to the last.
        MusicPlayer.previous(context, true);
        assertEquals(ids[last], MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void shuffleLeavesTheQueueOrder() {
        MusicPlayer.playAll(context, ids, 0, -1, TimberUtils.IdType.NA, false);
        MusicPlayer.cycleShuffle();
        assertEquals(1, MusicPlayer.getShuffleMode());
        boolean leftOrder = false;
        // Twenty steps: each must move to another position, and at least one must land somewhere
        // other than (before + 1) % 6.
        for (int i = 0; i < 20; i++) {
            int before = MusicPlayer.getQueuePosition();
            MusicPlayer.next();
            assertNotEquals(before, MusicPlayer.getQueuePosition());
            leftOrder |= MusicPlayer.getQueuePosition() != (before + 1) % ids.length;
        }
        assertTrue(leftOrder);
        MusicPlayer.cycleShuffle();
        assertEquals(0, MusicPlayer.getShuffleMode());
    }

    @Test
    public void playNextGoesAfterTheCurrentSongAndAddToQueueAtTheEnd() {
        MusicPlayer.playAll(context, new long[]{ids[0], ids[1], ids[2]}, 1, -1, TimberUtils.IdType.NA, false);
        // The queue is ids 0 to 2, playing index 1. playNext puts ids[3] straight after it and
        // addToQueue puts ids[4] last, giving 0, 1, 3, 2, 4.
        MusicPlayer.playNext(context, new long[]{ids[3]}, -1, TimberUtils.IdType.NA);
        MusicPlayer.addToQueue(context, new long[]{ids[4]}, -1, TimberUtils.IdType.NA);
        List<Song> queue = QueueLoader.getQueueSongs(context);
        long[] order = new long[queue.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = queue.get(i).id;
        }
        assertEquals(java.util.Arrays.toString(new long[]{ids[0], ids[1], ids[3], ids[2], ids[4]}),
                java.util.Arrays.toString(order));
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void addingToAnEmptyQueueStartsPlaying() {
        // With no queue yet, adding a song starts playing it.
        MusicPlayer.addToQueue(context, new long[]{ids[4]}, -1, TimberUtils.IdType.NA);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(ids[4], MusicPlayer.getCurrentAudioId());
    }
}
