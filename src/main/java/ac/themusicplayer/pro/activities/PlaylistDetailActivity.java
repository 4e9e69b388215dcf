/*
 * Shows one playlist: its name, a tinted album-art header and a list of songs. The intent carries
 * the name, album id, tint colour and playlist id as extras, and its action chooses how the songs
 * are loaded. The last-added list comes from LastAddedLoader, the recent and top-tracks actions
 * come from TopTracksLoader's history cursor, and any other action reads the user playlist's
 * members. Only the plain "navigate_playlist" action hands the playlist id to the adapter.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.adapters.PlaylistDetailSongsAdapter;
import ac.themusicplayer.pro.dataloaders.LastAddedLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistSongLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dataloaders.TopTracksLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A playlist's songs under its name and first album's art. The intent's action tells which list:
 * one of the automatic playlists, or "navigate_playlist" for the user's playlist of the given id.
 */
public class PlaylistDetailActivity extends AppCompatActivity {

    public static final String ALBUM_ID = "album_id";
    public static final String NAME = "playlist_name";
    public static final String FOREGROUND_COLOR = "foreground_color";
    public static final String PLAYLIST_ID = "playlist_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);

        ImageView art = (ImageView) findViewById(R.id.playlist_detail_art);
        // The FOREGROUND_COLOR extra holds a colour resource id, which getColor turns into the
        // tint applied over the artwork.
        art.setColorFilter(getResources().getColor(getIntent().getIntExtra(FOREGROUND_COLOR, 0)));
        // If the album id extra is missing, -1 is used. A failed load shows the stock drawable,
        // and resetViewBeforeLoading clears whatever image the view held before.
        ImageLoader.getInstance().displayImage(
                TimberUtils.getAlbumArtUri(getIntent().getLongExtra(ALBUM_ID, -1)).toString(), art,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.stock6).resetViewBeforeLoading(true).build());
        ((TextView) findViewById(R.id.playlist_detail_name)).setText(getIntent().getStringExtra(NAME));

        // The same -1 default applies here. It is read before the switch because the default
        // branch and the adapter setup below both need it.
        long playlistId = getIntent().getLongExtra(PLAYLIST_ID, -1);
        List<Song> songs;
        switch (getIntent().getAction()) {
            case "navigate_playlist_lastadded":
                songs = LastAddedLoader.getLastAddedSongs(this);
                break;
            case "navigate_playlist_recent":
            case "navigate_playlist_toptracks":
                // The constructor only stores the context and query type in static fields that
                // getCursor reads, so it must run first. Both this action and the top-tracks one
                // get the same recently played history.
                new TopTracksLoader(this, TopTracksLoader.QueryType.RecentSongs);
                songs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                break;
            default:
                // This branch serves "navigate_playlist" and any other action not matched above.
                songs = PlaylistSongLoader.getSongsInPlaylist(this, playlistId);
                break;
        }
        PlaylistDetailSongsAdapter adapter = new PlaylistDetailSongsAdapter(this, songs, true, false,
                PreferencesUtility.getInstance(this));
        // Only a user playlist has members to remove.
        if ("navigate_playlist".equals(getIntent().getAction())) {
            adapter.setPlaylistId(playlistId);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.playlist_detail_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * However the screen closes, the library's playlists page is told to reload: songs may have
     * left the playlist.
     */
    @Override
    public void finish() {
        // The result is set before super.finish so that the caller's onActivityResult receives
        // RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }
}
