/*
 * Drives the playlists page of MainActivity (page 4) and PlaylistDetailActivity end to end. The
 * tests cover the automatic playlists listed above the user's, creating, filling, deleting and
 * playing playlists, removing songs in the detail screen, reloading the page once the detail
 * screen's result comes back, and multi-select actions over several playlists. Each test calls
 * start() first, which adds the playlists "Road" and "Morning" and launches the main activity into
 * main. open() taps a row, checks the for-result intent and builds the detail activity from it,
 * keeping the intent in started for tests that later deliver the result back.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.Screen;
import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.activities.PlaylistDetailActivity;
import ac.themusicplayer.pro.adapters.PlaylistDetailSongsAdapter;
import ac.themusicplayer.pro.dataloaders.LastAddedLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistSongLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by start(); the tests refer to songs by their index in this list.
     */
    private List<Song> songs;
    private MainActivity main;
    /**
     * The last for-result start recorded by open(), kept so that its intent can be handed back
     * with the detail screen's result.
     */
    private ShadowActivity.IntentForResult started;

    /**
     * The device with the playlists "Road" (songs 3, 0, 5) and "Morning" (song 1), and the app
     * started on it.
     */
    private long start() throws Exception {
        Host.device();
        songs = SongLoader.getAllSongs(app);
        // "Road" holds songs 3, 0, 5 in that order, which later tests use as the expected member
        // and queue order; only its id is returned.
        long road = Host.playlist("Road", songs.get(3), songs.get(0), songs.get(5));
        Host.playlist("Morning", songs.get(1));
        main = (MainActivity) Host.launch();
        return road;
    }

    private RecyclerView page(int page) {
        // Page 4 is the playlists page and page 0 the songs page; the view is looked up on each
        // call rather than kept.
        return (RecyclerView) Screen.page(main, page).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void menu(View row, int itemId) {
        Screen.menu(row.findViewById(R.id.popup_menu), itemId);
    }

    /**
     * Picks the add-to-playlist dialog's row: 0 makes a new playlist, then come the playlists by
     * name.
     */
    private static void pick(int position) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView()
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.settle();
    }

    /**
     * Taps the playlist's row and builds the screen it starts for result.
     */
    private Activity open(int position, String action) {
        Screen.click(Screen.row(page(4), position));
        started = shadowOf(main).getNextStartedActivityForResult();
        // The page must start the detail screen for result with request code 999 and an action
        // that matches the kind of row tapped.
        assertEquals(999, started.requestCode);
        assertEquals(action, started.intent.getAction());
        Activity detail = Robolectric.buildActivity(PlaylistDetailActivity.class, started.intent).setup().get();
        Host.settle();
        return detail;
    }

    @Test
    public void listsTheAutomaticPlaylistsAndTheUsers() throws Exception {
        start();
        RecyclerView list = page(4);
        assertEquals(5, list.getAdapter().getItemCount());
        String[] names = {"Last added", "Recently played", "Top tracks", "Morning", "Road"};
        for (int i = 0; i < names.length; i++) {
            // The automatic playlists come first in a fixed order, then the user's by name,
            // "Morning" before "Road".
            assertEquals(names[i], text(Screen.row(list, i), R.id.album_title));
        }
        // The count text is expected with its leading space, " 3 Songs" for Road's three members.
        assertEquals(" 3 Songs", text(Screen.row(list, 4), R.id.album_artist));
    }

    @Test
    public void createsAPlaylistThenAddsSongsToItFromTheSongsPage() throws Exception {
        start();
        page(4);
        // The new-playlist button opens a name dialog; "Gym" then sits at row 3, after the
        // automatic rows and before "Morning", with no songs.
        Screen.click(main.findViewById(R.id.new_playlist));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Gym");
        Screen.confirm();
        assertEquals("Gym", text(Screen.row(page(4), 3), R.id.album_title));
        assertEquals(" 0 Songs", text(Screen.row(page(4), 3), R.id.album_artist));

        for (int song : new int[]{2, 4}) {
            menu(Screen.row(page(0), song), R.id.popup_song_addto_playlist);
            // Dialog row 1 is the first playlist by name, now "Gym", so songs 2 and 4 are added to
            // it in that order.
            pick(1);
        }
        // Index 0 is taken as "Gym" because it sorts before the other two names.
        long gym = PlaylistLoader.getPlaylists(app, false).get(0).id;
        List<Song> members = PlaylistSongLoader.getSongsInPlaylist(app, gym);
        assertEquals(2, members.size());
        assertEquals(songs.get(2).id, members.get(0).id);
        assertEquals(songs.get(4).id, members.get(1).id);
        assertEquals(" 2 Songs", text(Screen.row(page(4), 3), R.id.album_artist));
    }

    @Test
    public void opensAPlaylistAndPlaysIt() throws Exception {
        start();
        Activity detail = open(4, "navigate_playlist");
        assertEquals("Road", ((TextView) detail.findViewById(R.id.playlist_detail_name)).getText().toString());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.playlist_detail_songs);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(songs.get(3).title, text(Screen.row(list, 0), R.id.song_title));

        // Tapping row 1 plays the whole playlist from there: the current song is Road's second
        // member, song 0, at position 1 of a three-song queue.
        Screen.click(Screen.row(list, 1));
        assertEquals(songs.get(0).id, MusicPlayer.getCurrentAudioId());
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(3, MusicPlayer.getQueue().length);
    }

    @Test
    public void removesASongFromThePlaylist() throws Exception {
        long road = start();
        RecyclerView list = (RecyclerView) open(4, "navigate_playlist").findViewById(R.id.playlist_detail_songs);
        // Removing the middle member leaves songs 3 and 5; the list shrinks to two rows and
        // tapping row 1 now plays song 5, so the adapter positions follow the removal.
        menu(Screen.row(list, 1), R.id.popup_song_remove_playlist);
        List<Song> left = PlaylistSongLoader.getSongsInPlaylist(app, road);
        assertEquals(2, left.size());
        assertEquals(songs.get(3).id, left.get(0).id);
        assertEquals(songs.get(5).id, left.get(1).id);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(songs.get(5).title, text(Screen.row(list, 1), R.id.song_title));
        Screen.click(Screen.row(list, 1));
        assertEquals(songs.get(5).id, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void removesSelectedNeighboursFromThePlaylist() throws Exception {
        long road = start();
        RecyclerView list = (RecyclerView) open(4, "navigate_playlist").findViewById(R.id.playlist_detail_songs);
        // Rows 0 and 1 are selected and removed in one action, leaving only song 5.
        Screen.select(list, R.id.popup_song_remove_playlist, 0, 1);
        assertArrayEquals(new long[]{songs.get(5).id}, ids(PlaylistSongLoader.getSongsInPlaylist(app, road)));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(songs.get(5).title, text(Screen.row(list, 0), R.id.song_title));
    }

    @Test
    public void deletesAPlaylistAfterConfirming() throws Exception {
        start();
        RecyclerView list = page(4);
        // Row 3 is "Morning". The first delete is cancelled and must change nothing; the second
        // still leaves both user playlists in place until confirmed.
        menu(Screen.row(list, 3), R.id.popup_song_delete);
        Screen.cancel();
        assertEquals(5, list.getAdapter().getItemCount());
        menu(Screen.row(list, 3), R.id.popup_song_delete);
        assertEquals(2, PlaylistLoader.getPlaylists(app, false).size());
        Screen.confirm();
        assertEquals(1, PlaylistLoader.getPlaylists(app, false).size());
        assertEquals(4, list.getAdapter().getItemCount());
        // The row below the deleted one plays its own playlist.
        assertEquals("Road", text(Screen.row(list, 3), R.id.album_title));
        menu(Screen.row(list, 3), R.id.popup_song_play);
        // Playing "Road" queues its members in play order: 3, 0, 5.
        assertArrayEquals(new long[]{songs.get(3).id, songs.get(0).id, songs.get(5).id}, MusicPlayer.getQueue());
    }

    @Test
    public void returningFromThePlaylistReloadsThePage() throws Exception {
        start();
        Activity detail = open(4, "navigate_playlist");
        RecyclerView list = page(4);
        menu(Screen.row((RecyclerView) detail.findViewById(R.id.playlist_detail_songs), 0),
                R.id.popup_song_remove_playlist);
        // Going back alone does not refresh the page, so the count still reads 3 until the result
        // reaches the main activity through receiveResult.
        detail.onBackPressed();
        assertEquals(" 3 Songs", text(Screen.row(list, 4), R.id.album_artist));

        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        Host.settle();
        assertEquals(" 2 Songs", text(Screen.row(list, 4), R.id.album_artist));
    }

    /**
     * Copies the songs' ids in list order so whole lists can be compared as arrays.
     */
    private static long[] ids(List<Song> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    @Test
    public void automaticRowsReadTheirLoaders() throws Exception {
        start();
        // Played: song 2, then song 4.
        MusicPlayer.playAll(app, new long[]{songs.get(2).id, songs.get(4).id}, 0, -1, TimberUtils.IdType.NA, false);
        // next() moves on to song 4, so both songs count as played; the recent list is then
        // expected most recent first, and top tracks with the same two songs in the same order.
        MusicPlayer.next();
        long[] lastAdded = ids(LastAddedLoader.getLastAddedSongs(app));
        // Four songs are expected in Last added; their ids come from the loader rather than being
        // written out.
        assertEquals(4, lastAdded.length);
        long[] recent = {songs.get(4).id, songs.get(2).id};

        String[] actions = {"navigate_playlist_lastadded", "navigate_playlist_recent", "navigate_playlist_toptracks"};
        long[][] lists = {lastAdded, recent, recent};
        for (int i = 0; i < 3; i++) {
            assertEquals(" " + lists[i].length + " Songs", text(Screen.row(page(4), i), R.id.album_artist));
            RecyclerView list = (RecyclerView) open(i, actions[i]).findViewById(R.id.playlist_detail_songs);
            // getSongIds gives the detail adapter's ids in display order, which must match each
            // loader's order.
            assertArrayEquals(lists[i], ((PlaylistDetailSongsAdapter) list.getAdapter()).getSongIds());
        }
        // Last added goes last: playing it adds to the history.
        for (int i = 2; i >= 0; i--) {
            menu(Screen.row(page(4), i), R.id.popup_song_play);
            assertArrayEquals(lists[i], MusicPlayer.getQueue());
        }
    }

    @Test
    public void multiSelectTakesEachSelectedPlaylistOnce() throws Exception {
        start();
        RecyclerView list = page(4);
        long[] lastAdded = ids(LastAddedLoader.getLastAddedSongs(app));
        // Last added (row 0) and Morning (row 3) play together: the four last-added songs, then
        // song 1, so the queue holds lastAdded.length + 1 songs.
        Screen.select(list, R.id.popup_song_play, 0, 3);
        assertEquals(lastAdded.length + 1, MusicPlayer.getQueue().length);
        assertArrayEquals(lastAdded, Arrays.copyOf(MusicPlayer.getQueue(), lastAdded.length));
        assertEquals(songs.get(1).id, MusicPlayer.getQueue()[lastAdded.length]);

        long[] both = {songs.get(1).id, songs.get(3).id, songs.get(0).id, songs.get(5).id};
        // Morning then Road gives song 1 followed by 3, 0, 5.
        Screen.select(list, R.id.popup_song_play, 3, 4);
        assertArrayEquals(both, MusicPlayer.getQueue());

        // Play next inserts the four after the current song at index 0, so the queue grows from 4
        // to 8 with them at indices 1 to 4.
        Screen.select(list, R.id.popup_song_play_next, 3, 4);
        assertEquals(8, MusicPlayer.getQueue().length);
        assertArrayEquals(both, Arrays.copyOfRange(MusicPlayer.getQueue(), 1, 5));

        // Add to queue appends them: 8 + 4 = 12, with the new songs at indices 8 to 11.
        Screen.select(list, R.id.popup_song_addto_queue, 3, 4);
        assertEquals(12, MusicPlayer.getQueue().length);
        assertArrayEquals(both, Arrays.copyOfRange(MusicPlayer.getQueue(), 8, 12));

        // An automatic playlist's songs follow the user's.
        Screen.select(list, R.id.popup_song_play_next, 3, 0);
        // 12 + 1 + 4 = 17: Morning's song goes in at index 1 and the four last-added songs at
        // indices 2 to 5.
        assertEquals(17, MusicPlayer.getQueue().length);
        assertEquals(songs.get(1).id, MusicPlayer.getQueue()[1]);
        assertArrayEquals(lastAdded, Arrays.copyOfRange(MusicPlayer.getQueue(), 2, 6));

        Screen.select(list, R.id.popup_share_file, 3, 4);
        // The share intent is a chooser with the send intent in EXTRA_INTENT; its stream list
        // holds one entry per song of the two playlists, 1 + 3 = 4.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(4, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        Screen.select(list, R.id.popup_song_addto_playlist, 3, 4);
        // Row 1 is "Morning", so the four songs are appended to it and song 1 appears twice, once
        // as its own member and once from the selection.
        pick(1);
        List<Song> morning = PlaylistSongLoader.getSongsInPlaylist(app, PlaylistLoader.getPlaylists(app, false).get(0).id);
        assertArrayEquals(new long[]{songs.get(1).id, songs.get(1).id, songs.get(3).id, songs.get(0).id,
                songs.get(5).id}, ids(morning));

        // Deleting both selected user playlists after confirming leaves only the three automatic
        // rows.
        Screen.select(list, R.id.popup_song_delete, 3, 4);
        Screen.confirm();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
