package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.models.Song;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the songs of the play queue.
 */
public class QueueLoader {

    /**
     * @return the queue's songs in queue order, leaving out songs the media store no longer has
     */
    public static List<Song> getQueueSongs(Context context) {
        // One query for every song, rather than one per queue entry: the queue may hold the
        // whole library.
        Map<Long, Song> byId = new HashMap<>();
        // There is no MUSIC filter here, so a queued song that isn't flagged as music still
        // resolves.
        for (Song song : SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongLoader.PROJECTION, null, null,
                null))) {
            byId.put(song.id, song);
        }
        List<Song> songs = new ArrayList<>();
        // The loop runs over the queue, not the map, so the queue's order and repeated entries are
        // kept.
        for (long id : MusicPlayer.getQueue()) {
            Song song = byId.get(id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }
}
