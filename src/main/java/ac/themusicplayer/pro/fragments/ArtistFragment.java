/*
 * Shows every artist, loaded once when the view is created, as a two-column grid or a one-column
 * list depending on the preference at that moment. No reference to the adapter is kept, so nothing
 * here reloads the list. New or edited artists appear only when the view is created again.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.adapters.ArtistAdapter;
import ac.themusicplayer.pro.dataloaders.ArtistLoader;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Library page 2: the artists, in a grid or a list as the preferences say.
 */
public class ArtistFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferencesUtility preferences = PreferencesUtility.getInstance(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        // Grid mode puts two artists per row; the linear manager puts one.
        recyclerView.setLayoutManager(preferences.isArtistsInGrid()
                ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ArtistAdapter((AppCompatActivity) getActivity(),
                ArtistLoader.getAllArtists(getActivity()), preferences));
        return recyclerView;
    }
}
