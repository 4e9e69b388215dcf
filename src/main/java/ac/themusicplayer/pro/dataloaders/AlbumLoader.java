/*
 * Queries the media store's album table and builds one Album per row, in the sort order saved in
 * the preferences. A null cursor gives an empty list.
 */
package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.models.Album;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the albums of the media store.
 */
public final class AlbumLoader {

    private AlbumLoader() {
    }

    public static List<Album> getAllAlbums(Context context) {
        List<Album> albums = new ArrayList<>();
        // The projection order fixes the indexes used below: 0 is the id, 1 the title, 2 the
        // artist and 3 the artist id.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album", "artist", "artist_id"}, null, null,
                PreferencesUtility.getInstance(context).getAlbumSortOrder());
        // The resolver can return null, for example when the provider is unavailable. Callers then
        // get an empty list instead of a crash.
        if (cursor == null) {
            return albums;
        }
        try {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3)));
            }
        } finally {
            // The cursor is closed in a finally block, so it is closed even if building an Album
            // throws.
            cursor.close();
        }
        return albums;
    }
}
