/*
 * Tests of the loaders against the media store that Host builds. They cover the songs, albums and
 * artists of the example listing, then the last-added list over a listing with set add dates and a
 * cutoff. Last is the recently played list after the service has moved through a queue.
 */
package ac.themusicplayer.pro;

import ac.themusicplayer.pro.dataloaders.AlbumLoader;
import ac.themusicplayer.pro.dataloaders.AlbumSongLoader;
import ac.themusicplayer.pro.dataloaders.ArtistLoader;
import ac.themusicplayer.pro.dataloaders.LastAddedLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dataloaders.TopTracksLoader;
import ac.themusicplayer.pro.models.Album;
import ac.themusicplayer.pro.models.Artist;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The loaders read the media store as the lists show it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Seconds in a day, matching the add-date column, which is in seconds like now below.
     */
    private static final long DAY = 24 * 3600;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    @Test
    public void loadersReadTheSongsAlbumsAndArtists() throws Exception {
        Host.mediaStore();
        List<Song> songs = SongLoader.getAllSongs(context);
        // Songs come back sorted by title.
        assertEquals(Arrays.asList("Lantern Row", "Orbit Song", "Rail Yard", "Slow Signal",
                "Static Bloom", "Tidewater"), titles(songs));
        Song rail = songs.get(2);
        assertEquals("Copper Mornings", rail.albumName);
        // Durations are in milliseconds: 263000 is 4:23.
        assertEquals(263000, rail.duration);
        assertEquals("Rail Yard", SongLoader.getSongForID(context, rail.id).title);
        // An unknown id gives a song with id -1 instead of null.
        assertEquals(-1, SongLoader.getSongForID(context, 999).id);

        List<Album> albums = AlbumLoader.getAllAlbums(context);
        assertEquals(3, albums.size());
        assertEquals("Copper Mornings", albums.get(0).title);
        assertEquals("The Quiet Engines", albums.get(0).artistName);
        assertEquals(rail.albumId, albums.get(0).id);
        // In track order, whatever the titles.
        assertEquals(Arrays.asList("Tidewater", "Lantern Row"),
                titles(AlbumSongLoader.getSongsForAlbum(context, songs.get(5).albumId)));

        List<Artist> artists = ArtistLoader.getAllArtists(context);
        assertEquals("Nora Vale", artists.get(0).name);
        // Nora Vale has four songs over two albums, and the counting helpers on MusicPlayer agree
        // with the loader.
        assertEquals(2, artists.get(0).albumCount);
        assertEquals(4, artists.get(0).songCount);
        assertEquals(4, MusicPlayer.getSongCountForArtist(context, artists.get(0).id));
        assertEquals(2, MusicPlayer.getSongCountForAlbumInt(context, rail.albumId));
    }

    @Test
    public void lastAddedKeepsFourWeeksAndHonoursTheCutoff() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A seventh column sets each song's add date: one day, seven days and a year before now.
        Host.mediaStore("/m/a.mp3\tYesterday\tA\tX\t1\t1000\t" + (now - DAY) + "\n"
                + "/m/b.mp3\tLast week\tA\tX\t2\t1000\t" + (now - 7 * DAY) + "\n"
                + "/m/c.mp3\tLast year\tA\tX\t3\t1000\t" + (now - 365 * DAY) + "\n");
        // The default window keeps the first two, newest first, and drops the year-old song.
        assertEquals(Arrays.asList("Yesterday", "Last week"),
                titles(LastAddedLoader.getLastAddedSongs(context)));

        // The cutoff is in milliseconds. Set two days back, it excludes last week's song as well,
        // so the later of the window and the cutoff applies.
        PreferencesUtility.getInstance(context).setLastAddedCutoff((now - 2 * DAY) * 1000);
        assertEquals(Arrays.asList("Yesterday"), titles(LastAddedLoader.getLastAddedSongs(context)));
    }

    @Test
    public void recentlyPlayedIsNewestFirst() throws Exception {
        Host.mediaStore();
        Host.musicService();
        List<Song> songs = SongLoader.getAllSongs(context);
        // Playing song 0, moving to 1 and forcing back to 0 leaves both in the history, with
        // Lantern Row, the latest played, first.
        MusicPlayer.playAll(context, new long[]{songs.get(0).id, songs.get(1).id, songs.get(2).id},
                0, -1, TimberUtils.IdType.NA, false);
        MusicPlayer.next();
        MusicPlayer.previous(context, true);
        // The instance isn't kept: constructing it chooses the query that the static getCursor
        // then runs.
        new TopTracksLoader(context, TopTracksLoader.QueryType.RecentSongs);
        assertEquals(Arrays.asList("Lantern Row", "Orbit Song"),
                titles(SongLoader.getSongsForCursor(TopTracksLoader.getCursor())));
        // Each call gives a new cursor, as the playlists page reads it twice.
        assertEquals(2, SongLoader.getSongsForCursor(TopTracksLoader.getCursor()).size());
    }
}
