package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

/**
 * Reads the songs added in the last four weeks, for the "Last added" playlist.
 */
public final class LastAddedLoader {

    /**
     * 4 * 7 * 24 * 3600 = 2,419,200 seconds.
     */
    private static final long FOUR_WEEKS_SECONDS = 4 * 7 * 24 * 3600;

    private LastAddedLoader() {
    }

    /**
     * A cutoff saved in the preferences (when the user cleared the list) can only shorten the
     * four weeks.
     *
     * @return The songs, newest first.
     */
    public static List<Song> getLastAddedSongs(Context context) {
        // date_added is in seconds; the saved cutoff is in milliseconds.
        long cutoff = Math.max(System.currentTimeMillis() / 1000 - FOUR_WEEKS_SECONDS,
                PreferencesUtility.getInstance(context).getLastAddedCutoff() / 1000);
        // For example, a cutoff saved 10 days ago is later than 28 days ago, so max keeps it and
        // only 10 days of songs show. The test is strict, so a song added exactly at the cutoff is
        // left out.
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongLoader.PROJECTION,
                SongLoader.MUSIC + " AND date_added>?", new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
