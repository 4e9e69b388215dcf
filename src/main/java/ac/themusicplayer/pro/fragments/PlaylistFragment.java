/*
 * Shows the playlists loaded when the view is created, including the automatic ones or not
 * according to a preference. It also offers a menu item that creates a playlist from a typed name.
 * The name is inserted directly into the media store's playlist table and the adapter is then
 * asked to update. The same update runs when MainActivity forwards request code 778. The menu
 * appears only because onCreate enables it; onCreateOptionsMenu then adds the create item.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.adapters.PlaylistAdapter;
import ac.themusicplayer.pro.dataloaders.PlaylistLoader;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Library page 4: the automatic playlists and the user's, in a grid or a list as the preferences
 * say. Its menu item creates a playlist.
 */
public class PlaylistFragment extends Fragment {

    /**
     * Set in onCreateView; both the dialog callback and onActivityResult depend on it.
     */
    private PlaylistAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager shows the item only while this page is current.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferencesUtility preferences = PreferencesUtility.getInstance(getActivity());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        // A true value gives a two-column grid, false a one-column list.
        recyclerView.setLayoutManager(preferences.getPlaylistView()
                ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        adapter = new PlaylistAdapter((AppCompatActivity) getActivity(),
                PlaylistLoader.getPlaylists(getActivity(), preferences.showAutoPlaylist()), preferences);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playlists, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to Fragment's default, which reports it as not handled, so another
        // handler can take it.
        if (item.getItemId() != R.id.new_playlist) {
            return super.onOptionsItemSelected(item);
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.create_new_playlist)
                .input(getString(R.string.playlist_name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, input.toString());
                        getActivity().getContentResolver().insert(
                                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        // Runs after the insert returns, so the update can see the new row.
                        adapter.updateDataSetPlaylistContentCreate();
                    }
                })
                .positiveText(R.string.create)
                .negativeText(R.string.cancel)
                .show();
        // Returning true marks the create item as consumed.
        return true;
    }

    /**
     * MainActivity hands on 778 when the playlist screen closes: its songs, or the playlists, may
     * have changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked; any result for 778 triggers the update.
        if (requestCode == 778) {
            adapter.updateDataSetPlaylistContentCreate();
        }
    }
}
