package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.ArtistLoader;
import ac.themusicplayer.pro.models.Artist;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An artist's name and counts over the artist's songs (ArtistMusicFragment).
 */
public class ArtistDetailFragment extends Fragment {

    /**
     * Same key strings as AlbumDetailFragment's, but they live in each fragment's own Bundle.
     */
    private static final String ARTIST_ID = "artist_id";
    private static final String USE_TRANSITION = "use_transition";
    private static final String TRANSITION_NAME = "transition_name";

    /**
     * @param useTransition  whether the header is the end of a shared-element transition
     * @param transitionName the name the artist's row gave it
     */
    public static ArtistDetailFragment newInstance(long artistId, boolean useTransition,
                                                   String transitionName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARTIST_ID, artistId);
        args.putBoolean(USE_TRANSITION, useTransition);
        args.putString(TRANSITION_NAME, transitionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        // The same id goes to the child list below, so the header and the songs show one artist.
        long artistId = getArguments().getLong(ARTIST_ID);

        TextView name = (TextView) rootView.findViewById(R.id.artist_detail_name);
        // Here the shared element is the name text, not an image.
        if (getArguments().getBoolean(USE_TRANSITION)) {
            ViewCompat.setTransitionName(name, getArguments().getString(TRANSITION_NAME));
        }
        // If no artist matches, the name and counts keep the layout's text. The plurals pick their
        // wording by count, so an albumCount of 1 and a songCount of 14 can take different forms.
        for (Artist artist : ArtistLoader.getAllArtists(getActivity())) {
            if (artist.id == artistId) {
                name.setText(artist.name);
                ((TextView) rootView.findViewById(R.id.artist_detail_counts)).setText(
                        TimberUtils.makeCombinedString(getActivity(),
                                TimberUtils.makeLabel(getActivity(), R.plurals.Nalbums, artist.albumCount),
                                TimberUtils.makeLabel(getActivity(), R.plurals.Nsongs, artist.songCount)));
            }
        }

        // Replace, not add: a view made again from the back stack finds the earlier one there.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.artist_detail_music, ArtistMusicFragment.newInstance(artistId))
                .commit();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a detail page returns to the library.
        PreferencesUtility.getInstance(getActivity()).setLastOpenedPageForBackButtonSupport(0);
    }
}
