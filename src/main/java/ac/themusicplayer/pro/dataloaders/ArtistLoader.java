/*
 * Queries the media store's artist table and builds one Artist per row, with album and track
 * counts, in the saved artist sort order.
 */
package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.models.Artist;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the artists of the media store.
 */
public final class ArtistLoader {

    private ArtistLoader() {
    }

    public static List<Artist> getAllArtists(Context context) {
        List<Artist> artists = new ArrayList<>();
        // The counts are at indexes 2 and 3 and are read with getInt.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_albums", "number_of_tracks"}, null, null,
                PreferencesUtility.getInstance(context).getArtistSortOrder());
        if (cursor == null) {
            // A null cursor gives an empty list.
            return artists;
        }
        try {
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if a row fails to build.
            cursor.close();
        }
        return artists;
    }
}
