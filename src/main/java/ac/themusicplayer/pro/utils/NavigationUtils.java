/*
 * Opens the app's screens from menus and lists. Album and artist details are fragments swapped
 * into the calling activity. The other screens are separate activities started with intents, whose
 * actions and extras are the contract with the screen they open. Calls that take a requestCode
 * start the screen for a result, so the caller's onActivityResult hears back under that code. The
 * goTo methods go through MainActivity with an action and an id instead of swapping fragments
 * directly.
 */
package ac.themusicplayer.pro.utils;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.activities.AboutActivity;
import ac.themusicplayer.pro.activities.EditTagActivityAlbum;
import ac.themusicplayer.pro.activities.EditTagActivityAlbumSongs;
import ac.themusicplayer.pro.activities.EditTagActivityArtistSongs;
import ac.themusicplayer.pro.activities.EditTagActivitySongs;
import ac.themusicplayer.pro.activities.EqualizerActivity;
import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.activities.PlaylistDetailActivity;
import ac.themusicplayer.pro.activities.QueueActivity;
import ac.themusicplayer.pro.activities.SettingsActivity;
import ac.themusicplayer.pro.activities.SleepTimerActivity;
import ac.themusicplayer.pro.fragments.AlbumDetailFragment;
import ac.themusicplayer.pro.fragments.ArtistDetailFragment;
import ac.themusicplayer.pro.models.Album;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.ringroid.RingdroidSelectActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Opens the app's screens. Detail pages replace the library in the main screen's container;
 * MainActivity's back brings the library back.
 */
public class NavigationUtils {

    /**
     * @param transitionViews the shared view of the row; not animated here
     */
    public static void navigateToAlbum(Activity context, long albumId, Pair<View, String> transitionViews) {
        showDetail(context, AlbumDetailFragment.newInstance(albumId, false, null));
    }

    /**
     * Takes the same path as albums: the artist page takes the container's place.
     */
    public static void navigateToArtist(Activity context, long artistId, Pair<View, String> transitionViews) {
        showDetail(context, ArtistDetailFragment.newInstance(artistId, false, null));
    }

    /**
     * The activity must be an AppCompatActivity whose layout has R.id.fragment_container, or the
     * cast or the replace fails. No back-stack entry is added, so the fragment manager does not
     * restore the previous fragment. commit schedules the swap on the main thread, so it has not
     * happened yet when this returns.
     */
    private static void showDetail(Activity context, Fragment fragment) {
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * @param action          which list the screen shows, e.g. "navigate_playlist_lastadded"
     * @param firstAlbumId    the album whose art heads the screen, or -1
     * @param foregroundColor a colour resource, tinting that art
     * @param transitionViews the shared view of the row; not animated here
     */
    public static void navigateToPlaylistDetail(Activity context, String action, long firstAlbumId,
                                                String name, int foregroundColor, long playlistId,
                                                Pair<View, String> transitionViews, int requestCode) {
        // The extras are keyed by PlaylistDetailActivity's own constants. The result reaches the
        // caller's onActivityResult with requestCode.
        context.startActivityForResult(new Intent(context, PlaylistDetailActivity.class)
                .setAction(action)
                .putExtra(PlaylistDetailActivity.ALBUM_ID, firstAlbumId)
                .putExtra(PlaylistDetailActivity.NAME, name)
                .putExtra(PlaylistDetailActivity.FOREGROUND_COLOR, foregroundColor)
                .putExtra(PlaylistDetailActivity.PLAYLIST_ID, playlistId), requestCode);
    }

    public static void goToAlbum(Context context, long albumId) {
        // Unlike navigateToAlbum, this sends MainActivity the action "navigate_album" with an
        // "album_id" extra. These bare strings must be changed together with the code in
        // MainActivity that reads them.
        context.startActivity(new Intent(context, MainActivity.class)
                .setAction("navigate_album").putExtra("album_id", albumId));
    }

    public static void goToArtist(Context context, long artistId) {
        // Same as goToAlbum, with "navigate_artist" and "artist_id".
        context.startActivity(new Intent(context, MainActivity.class)
                .setAction("navigate_artist").putExtra("artist_id", artistId));
    }

    public static void navigateToEditTagSongs(Activity context, Song song, int requestCode) {
        // The three song editors get the same extras from songExtras and differ only in the
        // activity started.
        context.startActivityForResult(songExtras(new Intent(context, EditTagActivitySongs.class), song), requestCode);
    }

    public static void navigateToEditTagAlbumSongs(Activity context, Song song, int requestCode) {
        context.startActivityForResult(songExtras(new Intent(context, EditTagActivityAlbumSongs.class), song), requestCode);
    }

    public static void navigateToEditTagArtistSongs(Activity context, Song song, int requestCode) {
        context.startActivityForResult(songExtras(new Intent(context, EditTagActivityArtistSongs.class), song), requestCode);
    }

    public static void navigateToEditTagFromAlbum(Activity context, Album album, int requestCode) {
        // The album editor gets only a title and the id, under "_id" rather than the "id" key the
        // song editors use.
        context.startActivityForResult(new Intent(context, EditTagActivityAlbum.class)
                .putExtra("title", album.title).putExtra("_id", album.id), requestCode);
    }

    /**
     * The extras every song tag editor reads.
     */
    private static Intent songExtras(Intent intent, Song song) {
        // The keys are bare strings shared with every song editor, so adding or renaming one means
        // changing each editor that reads it.
        return intent.putExtra("title", song.title)
                .putExtra("album", song.albumName)
                .putExtra("artist", song.artistName)
                .putExtra("album_id", song.albumId)
                .putExtra("id", song.id)
                .putExtra("artist_id", song.artistId)
                .putExtra("duration", song.duration)
                .putExtra("tracknumber", song.trackNumber)
                .putExtra("data", song.data);
    }

    public static void navigateToEqualizer(Context context) {
        context.startActivity(new Intent(context, EqualizerActivity.class));
    }

    public static void navigateToPlayingQueue(Context context) {
        context.startActivity(new Intent(context, QueueActivity.class));
    }

    public static void navigateToRingtoneCutter(Context context) {
        // The activity is named by class, so the ACTION_SEND action plays no part in choosing it.
        // The action only travels with the intent.
        context.startActivity(new Intent(context, RingdroidSelectActivity.class)
                .setAction(Intent.ACTION_SEND));
    }

    public static void navigateToSleepTimer(Context context) {
        context.startActivity(new Intent(context, SleepTimerActivity.class));
    }

    public static void navigateToSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Called with the application context, so the screen starts a task of its own.
     */
    public static void navigateToAboutActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
