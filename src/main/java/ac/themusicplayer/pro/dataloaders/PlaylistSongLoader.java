package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.models.Song;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

/**
 * Reads the songs of one of the user's playlists.
 */
public final class PlaylistSongLoader {

    private PlaylistSongLoader() {
    }

    /**
     * @return The songs in play order.
     */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        // These are the same columns as SongLoader.PROJECTION, with audio_id in place of _id.
        // getSongsForCursor looks up every one of them by name and throws if any is missing.
        String[] projection = {"audio_id", "title", "artist", "album", "duration", "track",
                "artist_id", "album_id", "_data"};
        // A member row's _id is its own; the song's id is audio_id.
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection, null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER),
                "audio_id");
    }
}
