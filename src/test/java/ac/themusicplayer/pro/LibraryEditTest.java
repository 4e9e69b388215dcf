/*
 * Tests that edit the library through the loaders and TimberUtils. One builds two playlists from
 * the example listing, removes a member and deletes a playlist. The other runs the confirm dialog
 * and checks that a song leaves the queue, the media store and the disk only after the positive
 * button is pressed.
 */
package ac.themusicplayer.pro;

import ac.themusicplayer.pro.dataloaders.PlaylistLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistSongLoader;
import ac.themusicplayer.pro.dataloaders.QueueLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Playlist;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playlists and songs taken out of the library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryEditTest {

    /**
     * Gives the second test a real file on disk for deleteTracks to remove.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void songIsRemovedFromPlaylistAndPlaylistDeleted() throws Exception {
        Host.mediaStore();
        List<Song> songs = SongLoader.getAllSongs(context);
        // Members are written in the order given, so Road holds songs 3, 0 and 5 in that order.
        long road = Host.playlist("Road", songs.get(3), songs.get(0), songs.get(5));
        Host.playlist("Morning", songs.get(1));
        // With true the list has three entries ahead of the two user playlists, ids 100 and 300
        // among them, and Morning comes before Road even though Road was written first. With false
        // only the two user playlists come back.
        List<Playlist> playlists = PlaylistLoader.getPlaylists(context, true);
        assertEquals(5, playlists.size());
        assertEquals(100, playlists.get(0).id);
        assertEquals(300, playlists.get(2).id);
        assertEquals("Morning", playlists.get(3).name);
        assertEquals(road, playlists.get(4).id);
        assertEquals(2, PlaylistLoader.getPlaylists(context, false).size());

        // Removing the middle member leaves songs 3 and 5 in their old order.
        TimberUtils.removeFromPlaylist(context, songs.get(0).id, road);
        List<Song> left = PlaylistSongLoader.getSongsInPlaylist(context, road);
        assertEquals(2, left.size());
        assertEquals(songs.get(3).id, left.get(0).id);
        assertEquals(songs.get(5).id, left.get(1).id);

        PlaylistLoader.deletePlaylists(context, road);
        playlists = PlaylistLoader.getPlaylists(context, false);
        assertEquals(1, playlists.size());
        assertEquals("Morning", playlists.get(0).name);
        // Reading the deleted playlist's members gives an empty list.
        assertEquals(0, PlaylistSongLoader.getSongsInPlaylist(context, road).size());
    }

    @Test
    public void confirmedDeleteTakesSongsOffTheQueueTheStoreAndTheDisk() throws Exception {
        File file = folder.newFile("song.mp3");
        // One tab-separated line per song, path first and title second; the second path is the
        // temporary file. Sorted by title, Doomed is songs 0 and Kept is songs 1.
        Host.mediaStore("/m/kept.mp3\tKept\tA\tX\t1\t1000\n"
                + file.getPath() + "\tDoomed\tA\tX\t2\t1000\n");
        Host.musicService();
        List<Song> songs = SongLoader.getAllSongs(context);
        Song doomed = songs.get(0);
        // The queue is Kept then Doomed, playing Kept; after the delete one song is left in it.
        MusicPlayer.playAll(context, new long[]{songs.get(1).id, doomed.id}, 0, -1,
                TimberUtils.IdType.NA, false);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.ThemeBaseLight);
        final List<String> removed = new ArrayList<>();
        TimberUtils.showDeleteDialog(activity, doomed.title, new long[]{doomed.id}, new Runnable() {
            @Override
            public void run() {
                removed.add(doomed.title);
            }
        });
        // Nothing goes before the user confirms.
        assertTrue(file.exists());
        assertTrue(removed.isEmpty());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        // An id no longer in the store comes back as a song with id -1.
        assertEquals(-1, SongLoader.getSongForID(context, doomed.id).id);
        assertEquals(1, QueueLoader.getQueueSongs(context).size());
        assertEquals("[Doomed]", removed.toString());
    }
}
