/*
 * Returns the music rows of one album, in the album-song sort order saved in the preferences.
 */
package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

/**
 * Reads the songs of one album.
 */
public final class AlbumSongLoader {

    private AlbumSongLoader() {
    }

    public static List<Song> getSongsForAlbum(Context context, long albumId) {
        // The album id is bound as a selection argument and added to the MUSIC filter.
        // getSongsForCursor closes the cursor and returns an empty list for null.
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongLoader.PROJECTION,
                SongLoader.MUSIC + " AND album_id=?", new String[]{String.valueOf(albumId)},
                PreferencesUtility.getInstance(context).getAlbumSongSortOrder()));
    }
}
