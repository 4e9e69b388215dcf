/*
 * Lists one artist's songs and starts playback from a tapped row. Each resume fetches the artist's
 * song ids from MusicPlayer, then turns each id into a Song through SongLoader in the same order.
 * That keeps songIds and songs index-aligned: row n shows songs[n], and tapping it passes songIds
 * with n as the start. The inner adapter and holder read those fields directly. A row's overflow
 * button opens the tag editor for that row's song with request code 555.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The artist's songs, in the order the player gets them. A row plays them from that song.
 */
public class ArtistMusicFragment extends Fragment {

    /**
     * Argument key, written by newInstance and read in onCreateView.
     */
    private static final String ARTIST_ID = "artist_id";

    /**
     * Read from the arguments in onCreateView, before onResume uses it to fetch ids and before
     * taps pass it to the player as the queue's source id.
     */
    private long artistId;
    /**
     * Starts as an empty array rather than null. Each resume replaces the whole array instead of
     * changing it in place.
     */
    private long[] songIds = new long[0];
    /**
     * Final and cleared in place because the adapter reads it on every bind; it must stay the same
     * length and order as songIds.
     */
    private final List<Song> songs = new ArrayList<>();
    /**
     * Created with the fragment rather than the view, so the same adapter instance is reattached
     * whenever the view is rebuilt.
     */
    private final SongAdapter adapter = new SongAdapter();

    public static ArtistMusicFragment newInstance(long artistId) {
        ArtistMusicFragment fragment = new ArtistMusicFragment();
        Bundle args = new Bundle();
        args.putLong(ARTIST_ID, artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        artistId = getArguments().getLong(ARTIST_ID);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * The songs are read on each return, so tags edited meanwhile show: MainActivity hands the
     * edit's result (555) to this fragment, which leaves it to Fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // songIds is replaced first and songs rebuilt from it. notifyDataSetChanged redraws every
        // row because no finer record of what changed is kept.
        songIds = MusicPlayer.getSongListForArtist(getActivity(), artistId);
        songs.clear();
        for (long id : songIds) {
            songs.add(SongLoader.getSongForID(getActivity(), id));
        }
        adapter.notifyDataSetChanged();
    }

    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song, parent, false));
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            Song song = songs.get(position);
            holder.title.setText(song.title);
            holder.album.setText(song.albumName);
            // duration is in milliseconds. Integer division turns 215500 into 215 seconds and
            // drops the 500-millisecond remainder.
            holder.duration.setText(TimberUtils.makeShortTimeString(getActivity(), song.duration / 1000));
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final TextView album;
        final TextView duration;

        SongHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            // On this page the view with id song_artist shows the album name, not the artist.
            album = (TextView) view.findViewById(R.id.song_artist);
            duration = (TextView) view.findViewById(R.id.song_duration);
            view.setOnClickListener(this);
            // The overflow button has its own listener, so tapping it opens the menu instead of
            // reaching the row's play listener.
            view.findViewById(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(getActivity(), v);
                    menu.inflate(R.menu.popup_artist_song);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The chosen item is not checked, so any menu item opens the tag
                            // editor. The song is looked up by the holder's adapter position at
                            // the moment of the click.
                            NavigationUtils.navigateToEditTagArtistSongs(getActivity(),
                                    songs.get(getAdapterPosition()), 555);
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The adapter position is also the index into songIds because the two lists are
            // aligned; tapping the third row starts the queue at index 2.
            MusicPlayer.playAll(getActivity(), songIds, getAdapterPosition(), artistId,
                    TimberUtils.IdType.Artist, false);
        }
    }
}
