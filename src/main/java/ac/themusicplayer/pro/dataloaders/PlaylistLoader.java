package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.models.Playlist;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes the user's playlists.
 */
public final class PlaylistLoader {

    private PlaylistLoader() {
    }

    /**
     * @param showAuto True to put the automatic playlists first: last added (id 100), recently
     *                 played (200) and top tracks (300). The adapters recognise them by these ids.
     * @return The playlists, the user's sorted by name.
     */
    public static List<Playlist> getPlaylists(Context context, boolean showAuto) {
        // The automatic playlists go in before the query, so they come first even when the query
        // finds nothing.
        List<Playlist> playlists = new ArrayList<>();
        if (showAuto) {
            playlists.add(new Playlist(100, context.getString(R.string.playlist_last_added)));
            playlists.add(new Playlist(200, context.getString(R.string.playlist_recently_played)));
            playlists.add(new Playlist(300, context.getString(R.string.playlist_top_tracks)));
        }
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        // With no cursor, only the automatic playlists, if asked for, are returned.
        if (cursor == null) {
            return playlists;
        }
        try {
            while (cursor.moveToNext()) {
                // The indexes follow the projection: _id, name.
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * Deletes the playlist; the media store drops its members with it.
     */
    public static void deletePlaylists(Context context, long playlistId) {
        // The id is appended to the URI, so only that playlist's row matches, and no selection is
        // needed.
        context.getContentResolver().delete(ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId), null, null);
    }
}
