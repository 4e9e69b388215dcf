/*
 * Checks that QueueActivity lists the player's current queue in queue order and gives only the
 * playing row the now-playing text colour. It also checks that tapping a row makes that song
 * current without changing the queue. The media store and the music service are set up before
 * playAll so the queue exists before the activity is built.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this throws
     * for a position outside the shown rows.
     */
    private TextView title(RecyclerView list, int position) {
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.queue_song_title);
    }

    @Test
    public void listsTheQueueAndPlaysFromTheTappedSong() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.mediaStore();
        Host.musicService();
        List<Song> songs = SongLoader.getAllSongs(context);
        // Three songs in the order 4, 1, 2, unlike the library order, so the rows shown must
        // follow the queue rather than the song list.
        long[] queue = {songs.get(4).id, songs.get(1).id, songs.get(2).id};
        // Starting at position 0 makes song 4 current, so row 0 alone should carry the playing
        // colour.
        MusicPlayer.playAll(context, queue, 0, -1, TimberUtils.IdType.NA, false);

        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.queue_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(songs.get(4).title, title(list, 0).getText().toString());
        assertEquals(songs.get(2).title, title(list, 2).getText().toString());
        int playing = context.getResources().getColor(R.color.now_playing_text_color);
        assertEquals(playing, title(list, 0).getCurrentTextColor());
        assertNotEquals(playing, title(list, 2).getCurrentTextColor());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Idling the main looper lets the click's work finish before the current song and the row
        // colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped third entry is now current at position 2 while the queue keeps its three
        // songs, so playback moved within the queue instead of replacing it; the playing colour
        // moves from row 0 to row 2.
        assertEquals(songs.get(2).id, MusicPlayer.getCurrentAudioId());
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertEquals(3, MusicPlayer.getQueue().length);
        assertEquals(playing, title(list, 2).getCurrentTextColor());
        assertNotEquals(playing, title(list, 0).getCurrentTextColor());
    }
}
