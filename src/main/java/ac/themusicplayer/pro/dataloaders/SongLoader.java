package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads songs from the media store.
 */
public final class SongLoader {

    /**
     * The columns a song is built from.
     */
    static final String[] PROJECTION = {"_id", "title", "artist", "album", "duration", "track",
            "artist_id", "album_id", "_data"};

    /**
     * Leaves out ringtones and other non-music audio, and rows without a title.
     */
    static final String MUSIC = "is_music=1 AND title != ''";

    private SongLoader() {
    }

    /**
     * Returns the music songs in the user's chosen sort order.
     */
    public static List<Song> getAllSongs(Context context) {
        return getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, MUSIC, null,
                PreferencesUtility.getInstance(context).getSongSortOrder()));
    }

    /**
     * @return The song, or one with id -1 and empty strings when there is no such song.
     */
    public static Song getSongForID(Context context, long id) {
        // This selects by _id only, without MUSIC, so any audio row is found.
        List<Song> songs = getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, "_id=?",
                new String[]{String.valueOf(id)}, null));
        // A placeholder is returned instead of null.
        return songs.isEmpty() ? new Song(-1, -1, -1, "", "", "", -1, -1, "") : songs.get(0);
    }

    /**
     * Reads every row of a cursor with the song columns, then closes it.
     *
     * @return The songs, or an empty list for a null cursor.
     */
    public static List<Song> getSongsForCursor(Cursor cursor) {
        return getSongsForCursor(cursor, "_id");
    }

    /**
     * Like {@link #getSongsForCursor(Cursor)}, with the song id read from idColumn: a playlist's
     * members carry their own _id and the song's in audio_id.
     */
    static List<Song> getSongsForCursor(Cursor cursor, String idColumn) {
        List<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            // Indexes are looked up by name once, before the loop, so the cursor's column order
            // does not matter. A missing column throws IllegalArgumentException, and the finally
            // block still closes the cursor.
            int id = cursor.getColumnIndexOrThrow(idColumn);
            int title = cursor.getColumnIndexOrThrow("title");
            int artist = cursor.getColumnIndexOrThrow("artist");
            int album = cursor.getColumnIndexOrThrow("album");
            int duration = cursor.getColumnIndexOrThrow("duration");
            int track = cursor.getColumnIndexOrThrow("track");
            int artistId = cursor.getColumnIndexOrThrow("artist_id");
            int albumId = cursor.getColumnIndexOrThrow("album_id");
            int data = cursor.getColumnIndexOrThrow("_data");
            while (cursor.moveToNext()) {
                // The Song constructor's order is id, albumId, artistId, title, artist, album,
                // duration, track, data, which is not the projection's order.
                songs.add(new Song(cursor.getLong(id), cursor.getLong(albumId),
                        cursor.getLong(artistId), cursor.getString(title),
                        cursor.getString(artist), cursor.getString(album),
                        cursor.getInt(duration), cursor.getInt(track), cursor.getString(data)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
