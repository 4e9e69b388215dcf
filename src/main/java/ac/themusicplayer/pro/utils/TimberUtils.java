/*
 * Helpers shared by the player's screens: API-level checks, the album-art URI for an album id,
 * time and count labels, and removal of songs from a playlist or from the library. Every delete
 * goes through confirmDelete. Each public dialog method hands it a title and a callback. The
 * dialog's positive button then calls deleteTracks and, after it, that callback, so nothing is
 * removed until the user confirms.
 */
package ac.themusicplayer.pro.utils;

import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

public class TimberUtils {

    /**
     * Album ids are appended to this as a path segment, so id 7 gives this base followed by /7.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * What a list of song ids passed to the player was taken from.
     */
    public enum IdType {
        NA(0), Artist(1), Album(2), Playlist(3);

        /**
         * The numeric code of each kind, from NA 0 to Playlist 3.
         */
        public final int mId;

        IdType(final int id) {
            mId = id;
        }
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String makeShortTimeString(final Context context, long secs) {
        // For 3725 seconds: hours is 1, minutes is 3725 % 3600 = 125, then / 60 = 2, and seconds
        // is 5, giving 1:02:05. For 65 seconds there is no hour, giving 1:05.
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        secs %= 60;
        return hours == 0 ? String.format("%d:%02d", mins, secs)
                : String.format("%d:%02d:%02d", hours, mins, secs);
    }

    public static String makeLabel(final Context context, final int pluralInt, final int number) {
        // The number is passed twice: once to pick the plural form and once to fill the format.
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    public static String makeCombinedString(final Context context, final String first, final String second) {
        return first + " | " + second;
    }

    public static void removeFromPlaylist(final Context context, final long id, final long playlistId) {
        // The members table of this one playlist. The selection matches rows by audio id, not by
        // position, and other playlists keep the song.
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{Long.toString(id)});
    }

    /**
     * Takes the songs off the queue, then out of the media store and off the disk.
     */
    public static void deleteTracks(final Context context, final long[] list) {
        MusicPlayer.removeTracks(list);
        for (long id : list) {
            // Each id is looked up on its own. If the query gives no cursor, that id is skipped
            // and neither its row nor its file is touched.
            final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor == null) {
                continue;
            }
            // The path is read and the cursor closed before the row is deleted, because afterwards
            // the row can no longer be queried for it. With no matching row the path stays null
            // and only the row delete runs.
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            context.getContentResolver().delete(uri, null, null);
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    /**
     * Once the user confirms, the songs go and then the caller's rows: Cancel keeps both.
     */
    public static void showDeleteDialog(final Context context, final String name, final long[] list,
                                        final Runnable deleted) {
        confirmDelete(context, "Delete song?", name, list, deleted);
    }

    /**
     * Same flow as showDeleteDialog with an album title; the caller passes the album's song ids.
     */
    public static void showDeleteDialogAlbum(final Context context, final String name, final long[] list,
                                             final Runnable deleted) {
        confirmDelete(context, "Delete album?", name, list, deleted);
    }

    /**
     * The now-playing panel's delete: once confirmed, the songs go and the song list reloads.
     */
    public static void showDeleteDialogQuickFrag(final Context context, final String name, final long[] list,
                                                 final QuickControlsFragment.OnListChangedListener listener) {
        // The listener is wrapped to fit confirmDelete's callback and is called only after a
        // confirmed delete.
        confirmDelete(context, "Delete song?", name, list, new Runnable() {
            @Override
            public void run() {
                listener.onListChanged();
            }
        });
    }

    /**
     * The songs are deleted, and the caller told, only once the user confirms.
     */
    private static void confirmDelete(final Context context, String title, final String name,
                                      final long[] list, final Runnable deleted) {
        // The name is shown as given inside the question. Only the positive button gets a
        // callback, so cancelling runs neither deleteTracks nor the caller's callback.
        new MaterialDialog.Builder(context)
                .title(title)
                .content("Are you sure you want to delete " + name + "?")
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The songs are removed before the callback runs, so a reload done in the
                        // callback already sees the library without them.
                        deleteTracks(context, list);
                        deleted.run();
                    }
                })
                .show();
    }
}
