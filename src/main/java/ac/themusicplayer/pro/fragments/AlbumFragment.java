/*
 * Shows every album, loaded once when the view is created, as a two-column grid or a one-column
 * list. A preference read at that same moment decides which. The list data is refreshed only when
 * MainActivity forwards request code 333. A change to the layout preference shows only when the
 * view is created again.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.adapters.AlbumAdapter;
import ac.themusicplayer.pro.dataloaders.AlbumLoader;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Intent;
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
 * Library page 1: the albums, in a grid or a list as the preferences say.
 */
public class AlbumFragment extends Fragment {

    private AlbumAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferencesUtility preferences = PreferencesUtility.getInstance(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        // The preference is read only here, so the current view keeps its layout until it is
        // rebuilt.
        recyclerView.setLayoutManager(preferences.isAlbumsInGrid()
                ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        adapter = new AlbumAdapter((AppCompatActivity) getActivity(),
                AlbumLoader.getAllAlbums(getActivity()), preferences);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * MainActivity hands on 333 after an album's tags were edited.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked, so any result for this request reloads the albums,
        // including a cancelled edit.
        if (requestCode == 333) {
            adapter.reloadDataSet();
        }
    }
}
