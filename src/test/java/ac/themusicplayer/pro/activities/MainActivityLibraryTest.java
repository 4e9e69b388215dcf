/*
 * Tests the library's four pages by driving them through Screen on the songs that Host fills the
 * media store with. In that library the songs page lists six songs by title, the albums page lists
 * three albums and the artists page lists two artists. The tests play rows, use their popup menus,
 * confirm or cancel deletes, and open details. They check the player's queue through QueueLoader
 * and its current track through MusicPlayer. The folders test builds its own files in a temporary
 * folder and points the folder preferences at it before launching.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.Screen;
import ac.themusicplayer.pro.adapters.SongsListAdapter;
import ac.themusicplayer.pro.dataloaders.QueueLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's pages: songs, albums, artists and folders.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLibraryTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards. Only the folders test uses
     * it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The titles are returned as a list so that its toString can be compared with one string, such
     * as "[A, B]".
     */
    private static List<String> queueTitles() {
        List<Song> queue = QueueLoader.getQueueSongs(RuntimeEnvironment.getApplication());
        String[] titles = new String[queue.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = queue.get(i).title;
        }
        return java.util.Arrays.asList(titles);
    }

    /**
     * Reads a row's title after Screen.row has scrolled to it.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) Screen.row(list, row).findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void songMenuQueuesDeletesAndEditsTags() throws Exception {
        MainActivity activity = Screen.start();
        RecyclerView songs = (RecyclerView) Screen.page(activity, 0).getView();
        // Playing row 0 queues all six songs from Lantern Row. Play next puts row 3, Slow Signal,
        // right after it, and add to queue appends row 4, Static Bloom, which makes the eight
        // titles below.
        Screen.click(Screen.row(songs, 0));
        Screen.menu(Screen.row(songs, 3).findViewById(R.id.popup_menu), R.id.popup_song_play_next);
        Screen.menu(Screen.row(songs, 4).findViewById(R.id.popup_menu), R.id.popup_song_addto_queue);
        assertEquals("[Lantern Row, Slow Signal, Orbit Song, Rail Yard, Slow Signal, Static Bloom, Tidewater, Static Bloom]",
                queueTitles().toString());

        // Cancel keeps the row; after a confirmed delete, the rows below play their own songs.
        Screen.menu(Screen.row(songs, 2).findViewById(R.id.popup_menu), R.id.popup_song_delete);
        Screen.cancel();
        // The cancelled delete leaves all six rows.
        assertEquals(6, songs.getAdapter().getItemCount());
        Screen.menu(Screen.row(songs, 2).findViewById(R.id.popup_menu), R.id.popup_song_delete);
        Screen.confirm();
        // Row 2, Rail Yard, is gone from both the store and the adapter. Slow Signal now sits at
        // row 2 and Static Bloom at row 3, and each must play its own song.
        assertEquals(5, SongLoader.getAllSongs(activity).size());
        assertEquals(5, songs.getAdapter().getItemCount());
        Screen.click(Screen.row(songs, 2));
        assertEquals("Slow Signal", MusicPlayer.getTrackName());
        Screen.menu(Screen.row(songs, 3).findViewById(R.id.popup_menu), R.id.popup_song_play);
        assertEquals("Static Bloom", MusicPlayer.getTrackName());

        Screen.menu(Screen.row(songs, 0).findViewById(R.id.popup_menu), R.id.edit_tag);
        // The editor is built here from the intent the main activity started. RESULT_OK is then
        // handed back to the main activity, which must show the new title in row 0.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(EditTagActivitySongs.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.title_edit)).setText("Lantern Row (live)");
        Screen.click(editor.findViewById(R.id.save_button));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals("Lantern Row (live)", title(songs, 0));
    }

    @Test
    public void albumAndArtistPagesOpenTheirDetailAndPlay() throws Exception {
        MainActivity activity = Screen.start();
        // Album row 1 plays Tidewater. Album row 2 opens its detail list, whose row 1 plays Static
        // Bloom.
        RecyclerView albums = (RecyclerView) Screen.page(activity, 1).getView();
        // Glass Harbor, the second album, plays from its first track.
        Screen.menu(Screen.row(albums, 1).findViewById(R.id.popup_menu), R.id.popup_song_play);
        assertEquals("Tidewater", MusicPlayer.getTrackName());
        Screen.click(Screen.row(albums, 2));
        RecyclerView albumSongs = (RecyclerView) activity.findViewById(R.id.album_detail_songs);
        Screen.click(Screen.row(albumSongs, 1));
        assertEquals("Static Bloom", MusicPlayer.getTrackName());

        // Back returns from the detail before the artists page is turned to. Artist row 1 plays
        // Rail Yard, and artist row 0 opens Nora Vale's detail.
        activity.onBackPressed();
        Host.settle();
        RecyclerView artists = (RecyclerView) Screen.page(activity, 2).getView();
        Screen.menu(Screen.row(artists, 1).findViewById(R.id.popup_menu), R.id.popup_song_play);
        assertEquals("Rail Yard", MusicPlayer.getTrackName());
        Screen.click(Screen.row(artists, 0));
        assertEquals("Nora Vale", ((TextView) activity.findViewById(R.id.artist_detail_name)).getText().toString());
    }

    @Test
    public void albumAndArtistDeletesWaitForTheConfirmation() throws Exception {
        MainActivity activity = Screen.start();
        RecyclerView albums = (RecyclerView) Screen.page(activity, 1).getView();
        Screen.menu(Screen.row(albums, 0).findViewById(R.id.popup_menu), R.id.popup_song_delete);
        // After the cancel the three albums remain. Selecting album 0 and playing it queues its
        // two songs.
        Screen.cancel();
        assertEquals(3, albums.getAdapter().getItemCount());
        // The first album, too, starts a selection.
        Screen.select(albums, R.id.popup_song_play, 0);
        assertEquals("[Rail Yard, Slow Signal]", queueTitles().toString());

        RecyclerView artists = (RecyclerView) Screen.page(activity, 2).getView();
        Screen.menu(Screen.row(artists, 0).findViewById(R.id.popup_menu), R.id.popup_song_delete);
        Screen.cancel();
        // The cancelled artist delete leaves both artists.
        assertEquals(2, artists.getAdapter().getItemCount());

        Screen.click(Screen.row((RecyclerView) Screen.page(activity, 1).getView(), 0));
        RecyclerView albumSongs = (RecyclerView) activity.findViewById(R.id.album_detail_songs);
        Screen.menu(Screen.row(albumSongs, 0).findViewById(R.id.popup_menu), R.id.popup_song_delete);
        Screen.cancel();
        // Album 0's detail keeps its two songs after the cancel. The confirmed delete of row 0
        // leaves Slow Signal alone, and it must play when tapped.
        assertEquals(2, albumSongs.getAdapter().getItemCount());
        // After a confirmed multi-delete, the row left plays its own song.
        Screen.select(albumSongs, R.id.popup_song_delete, 0);
        Screen.confirm();
        assertEquals("Slow Signal", title(albumSongs, 0));
        Screen.click(Screen.row(albumSongs, 0));
        assertEquals("Slow Signal", MusicPlayer.getTrackName());
    }

    @Test
    public void artistsPageIsAGridWithTheSwitchOn() throws Exception {
        Host.device();
        // The preference is set between Host.device and Host.launch, so the artists page reads it
        // when it is created.
        PreferencesUtility.getInstance(RuntimeEnvironment.getApplication()).setArtistsInGrid(true);
        MainActivity activity = (MainActivity) Host.launch();
        RecyclerView artists = (RecyclerView) Screen.page(activity, 2).getView();
        assertTrue(artists.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void foldersPageEntersPlaysAndGoesUp() throws Exception {
        // Mix holds two song files and a picture.
        File mix = folder.newFolder("Mix");
        File a = new File(mix, "a.mp3");
        File b = new File(mix, "b.mp3");
        a.createNewFile();
        b.createNewFile();
        new File(mix, "cover.jpg").createNewFile();
        Host.device();
        // Each file gets one tab-separated line, path first, and A and B are the titles the player
        // reports for them.
        Host.mediaStore(a.getPath() + "\tA\tX\tMix\t1\t90000\n" + b.getPath() + "\tB\tX\tMix\t2\t90000\n");
        PreferencesUtility preferences = PreferencesUtility.getInstance(RuntimeEnvironment.getApplication());
        // Both folder preferences point at the temporary root, so the folders page opens there.
        preferences.storeLastFolder(folder.getRoot().getPath());
        preferences.storeLastDirectoryFolder(folder.getRoot().getPath());
        MainActivity activity = (MainActivity) Host.launch();

        ListView list = (ListView) Screen.page(activity, 3).getView();
        // The root lists one entry. Tapping it enters Mix, which lists two, and tapping entry 1
        // plays B with both songs queued.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        Host.settle();
        assertEquals("B", MusicPlayer.getTrackName());
        assertEquals("[A, B]", queueTitles().toString());

        // Back goes up to the root, whose first entry is Mix.
        activity.onBackPressed();
        assertEquals("Mix", list.getItemAtPosition(0));
    }

    @Test
    public void multiSelectPlaysTheSelectedSongsNext() throws Exception {
        MainActivity activity = Screen.start();
        RecyclerView songs = (RecyclerView) Screen.page(activity, 0).getView();
        // Song 0 plays first. The long-press on row 1 starts the selection and the tap adds row 3,
        // and selected rows hide their popup buttons.
        Screen.click(Screen.row(songs, 0));
        Screen.row(songs, 1).performLongClick();
        Screen.click(Screen.row(songs, 3));
        assertEquals(View.INVISIBLE, Screen.row(songs, 1).findViewById(R.id.popup_menu).getVisibility());
        assertEquals(View.INVISIBLE, Screen.row(songs, 3).findViewById(R.id.popup_menu).getVisibility());

        ((SongsListAdapter) songs.getAdapter()).onActionItemClicked(null, new RoboMenuItem(R.id.popup_song_play_next));
        List<String> queue = queueTitles();
        assertEquals("Orbit Song", queue.get(1));
        assertEquals("Slow Signal", queue.get(2));
        assertTrue(MusicPlayer.isPlaying());
    }
}
