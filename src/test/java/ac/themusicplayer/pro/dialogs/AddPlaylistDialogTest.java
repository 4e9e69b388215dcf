/*
 * Checks AddPlaylistDialog in three cases. Picking an existing playlist appends the given songs
 * after its members. Picking the first row asks for a name and creates a playlist holding the
 * song. An empty name is refused with a toast. setUp inserts one playlist, "Road", holding the
 * first song, straight through the content resolver, so each test starts with exactly one user
 * playlist. pick must come before name, because the name dialog exists only after row 0 has been
 * chosen.
 */
package ac.themusicplayer.pro.dialogs;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.PlaylistLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistSongLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Playlist;
import ac.themusicplayer.pro.models.Song;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPlaylistDialogTest {

    private Context context = RuntimeEnvironment.getApplication();
    /**
     * Loaded per test from the media store; the tests refer to songs by their index here.
     */
    private List<Song> songs;
    /**
     * Id of the "Road" playlist, parsed from the URI the insert returns.
     */
    private long road;

    @Before
    public void setUp() throws Exception {
        Host.mediaStore();
        songs = SongLoader.getAllSongs(context);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road");
        // parseId reads the trailing number of the returned URI, and the members URI below is
        // built from it, so the member row belongs to this playlist.
        road = ContentUris.parseId(context.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", road);
        values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(0).id);
        // Play order 0 puts the first song at the head, so added songs are expected after it.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
        context.getContentResolver().insert(members, values);
    }

    /**
     * Shows the dialog as the song lists do, and picks the row at position: 0 is the new
     * playlist, then the playlists by name.
     */
    private void pick(DialogFragment dialog, int position) {
        // A bare AppCompatActivity hosts the dialog, so the test relies on no app screen, only on
        // its fragment manager.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.ThemeBaseLight);
        dialog.show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
        // Idling after show lets the fragment transaction run, so the MaterialDialog exists when
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The view holder is null if the row is not laid out, so position must be a row the list
        // shows.
        list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void name(String name) {
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(name);
        // The positive button submits the typed name; the idle lets the resulting work finish
        // before the asserts read the store.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsTheSongsAfterThePlaylistsMembers() {
        // Row 1 is "Road", the only playlist; songs 3 and 5 must follow its existing member,
        // giving three members in the order 0, 3, 5.
        pick(AddPlaylistDialog.newInstance(new long[]{songs.get(3).id, songs.get(5).id}), 1);
        List<Song> road = PlaylistSongLoader.getSongsInPlaylist(context, this.road);
        assertEquals(3, road.size());
        assertEquals(songs.get(0).id, road.get(0).id);
        assertEquals(songs.get(3).id, road.get(1).id);
        assertEquals(songs.get(5).id, road.get(2).id);
    }

    @Test
    public void addsTheSongToANewPlaylist() {
        // Row 0 opens the name prompt; "Gym" sorts before "Road", so the new playlist is expected
        // at index 0 of the two.
        pick(AddPlaylistDialog.newInstance(songs.get(2), 1), 0);
        name("Gym");
        List<Playlist> playlists = PlaylistLoader.getPlaylists(context, false);
        assertEquals(2, playlists.size());
        assertEquals("Gym", playlists.get(0).name);
        List<Song> gym = PlaylistSongLoader.getSongsInPlaylist(context, playlists.get(0).id);
        assertEquals(1, gym.size());
        assertEquals(songs.get(2).id, gym.get(0).id);
    }

    @Test
    public void refusesAnEmptyName() {
        pick(AddPlaylistDialog.newInstance(songs.get(2)), 0);
        name("");
        // Still one playlist: the empty name created nothing, and the latest toast is the
        // empty-name message.
        assertEquals(1, PlaylistLoader.getPlaylists(context, false).size());
        assertEquals(context.getString(R.string.playlist_name_empty), ShadowToast.getTextOfLatestToast());
    }
}
