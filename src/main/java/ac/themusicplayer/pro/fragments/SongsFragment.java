/*
 * Lists every song in one column, loaded once when the view is created. The list is reloaded only
 * when MainActivity forwards request code 111.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.adapters.SongsListAdapter;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Library page 0: every song.
 */
public class SongsFragment extends Fragment {

    private SongsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is kept in a field so that onActivityResult can reload it later.
        adapter = new SongsListAdapter((AppCompatActivity) getActivity(),
                SongLoader.getAllSongs(getActivity()), PreferencesUtility.getInstance(getActivity()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * MainActivity hands on 111 after a song's tags were edited or the queue changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked, so any result for request 111 reloads, even one
        // from a cancelled screen.
        if (requestCode == 111) {
            adapter.reloadDataSet();
        }
    }
}
