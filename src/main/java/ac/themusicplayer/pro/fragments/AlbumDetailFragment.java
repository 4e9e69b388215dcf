/*
 * Builds the screen for one album from the arguments that newInstance stores. It loads the album
 * art into the header image and finds the title and artist by scanning every album. It attaches a
 * song adapter that starts empty. onResume then sets back to return to the library and asks the
 * adapter to reload, so the song rows first appear only once the fragment resumes. Create it
 * through newInstance: onCreateView reads the id and transition flags from the arguments bundle
 * and has no other source for them.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.adapters.AlbumSongsAdapter;
import ac.themusicplayer.pro.dataloaders.AlbumLoader;
import ac.themusicplayer.pro.models.Album;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * An album's art, title and artist over its songs.
 */
public class AlbumDetailFragment extends Fragment {

    /**
     * Keys into the arguments bundle: newInstance writes them and onCreateView reads them back,
     * and the framework restores that bundle when it recreates the fragment.
     */
    private static final String ALBUM_ID = "album_id";
    private static final String USE_TRANSITION = "use_transition";
    private static final String TRANSITION_NAME = "transition_name";

    /**
     * Created in onCreateView and reloaded in onResume, which the lifecycle runs after the view
     * exists.
     */
    private AlbumSongsAdapter adapter;

    /**
     * @param useTransition  whether the art is the end of a shared-element transition
     * @param transitionName the name the album's row gave its art
     */
    public static AlbumDetailFragment newInstance(long albumId, boolean useTransition,
                                                  String transitionName) {
        // Values go into arguments rather than constructor parameters because the framework
        // recreates fragments through the no-argument constructor and restores only the arguments.
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ALBUM_ID, albumId);
        args.putBoolean(USE_TRANSITION, useTransition);
        args.putString(TRANSITION_NAME, transitionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        long albumId = getArguments().getLong(ALBUM_ID);

        ImageView albumArt = (ImageView) rootView.findViewById(R.id.album_detail_art);
        // Without the flag no transition name is set here, so the image takes no part in a
        // shared-element transition.
        if (getArguments().getBoolean(USE_TRANSITION)) {
            ViewCompat.setTransitionName(albumArt, getArguments().getString(TRANSITION_NAME));
        }
        // The art URI is derived from the album id alone. resetViewBeforeLoading clears any
        // earlier image first. A failed load shows the stock drawable. cacheInMemory lets a
        // reopened album reuse the decoded bitmap.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(albumId).toString(),
                albumArt, new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.stock6).resetViewBeforeLoading(true).build());
        // Every album is loaded and compared by id. The loop does not break, so if two entries
        // share the id the last one's text wins. If none matches, both text views keep their
        // layout text.
        for (Album album : AlbumLoader.getAllAlbums(getActivity())) {
            if (album.id == albumId) {
                ((TextView) rootView.findViewById(R.id.album_detail_title)).setText(album.title);
                ((TextView) rootView.findViewById(R.id.album_detail_artist)).setText(album.artistName);
            }
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.album_detail_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Filled in onResume.
        adapter = new AlbumSongsAdapter((AppCompatActivity) getActivity(), new ArrayList<Song>(),
                albumId, PreferencesUtility.getInstance(getActivity()));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * The songs are read on each return, so tags edited meanwhile show: MainActivity hands the
     * edit's result (222) to this fragment, which leaves it to Fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Back from a detail page returns to the library.
        PreferencesUtility.getInstance(getActivity()).setLastOpenedPageForBackButtonSupport(0);
        // Runs on every resume, not only the first, so songs whose tags changed while another
        // screen was open are read again.
        adapter.reloadDataSet();
    }
}
