/*
 * A list dialog whose first item creates a new playlist and whose remaining items are the user's
 * existing playlists. Choosing an existing one appends the song ids straight away. Choosing the
 * first item opens a second dialog for a name, inserts the new playlist and then appends to it.
 * Appending reads the highest play order already in the playlist and numbers the new members after
 * it, all in one bulk insert.
 */
package ac.themusicplayer.pro.dialogs;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.PlaylistLoader;
import ac.themusicplayer.pro.models.Playlist;
import ac.themusicplayer.pro.models.Song;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * Adds songs to one of the user's playlists, or to a new one named here.
 */
public class AddPlaylistDialog extends DialogFragment {

    private static final String SONGS = "songs";

    public static AddPlaylistDialog newInstance(Song song) {
        // A single song is wrapped as a one-element id array.
        return newInstance(new long[]{song.id});
    }

    /**
     * The playlist screen passes 1 to say the song comes from a playlist's own list; the songs
     * are added the same way from anywhere, so it is not used.
     */
    public static AddPlaylistDialog newInstance(Song song, int from) {
        // The from argument is dropped.
        return newInstance(song);
    }

    public static AddPlaylistDialog newInstance(long[] songIds) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        // The ids are kept in the arguments so they survive the fragment being recreated.
        args.putLongArray(SONGS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept here: the list closes, and this fragment with it, before the name is typed.
        final Context context = getActivity();
        final long[] songs = getArguments().getLongArray(SONGS);
        // Passing false leaves out the automatic playlists, so the list holds only real playlists
        // whose members can be written. Item i+1 maps to playlists.get(i). For example, with three
        // playlists there are four items, and tapping item 2 gives playlists.get(1).
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(context, false);
        CharSequence[] items = new CharSequence[playlists.size() + 1];
        items[0] = getString(R.string.create_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            items[i + 1] = playlists.get(i).name;
        }
        return new MaterialDialog.Builder(context)
                .title(R.string.add_to_playlist)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Item 0 is always the create-new entry.
                        if (which == 0) {
                            askForName(context, songs);
                        } else {
                            addToPlaylist(context, playlists.get(which - 1).id, songs);
                        }
                    }
                })
                .build();
    }

    private static void askForName(final Context context, final long[] songs) {
        // Empty input is let through, so that it can be refused with a message.
        new MaterialDialog.Builder(context)
                .title(R.string.create_new_playlist)
                .input(context.getString(R.string.playlist_name), "", true,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Trimming makes whitespace-only input count as empty; for
                                // example, "  " becomes "" and is refused.
                                String name = input.toString().trim();
                                if (name.isEmpty()) {
                                    Toast.makeText(context, R.string.playlist_name_empty,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Audio.Playlists.NAME, name);
                                // insert returns the new row's Uri, and parseId reads the playlist
                                // id from the end of it.
                                Uri playlist = context.getContentResolver().insert(
                                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                                addToPlaylist(context, ContentUris.parseId(playlist), songs);
                            }
                        })
                .positiveText(R.string.create)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Appends the songs after the playlist's last member, in the order given.
     */
    private static void addToPlaylist(Context context, long playlistId, long[] songs) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // Members are sorted by play order ascending, so the last row holds the largest value. For
        // example, if the last is 4, the new songs take 5, 6, 7 and so on; an empty playlist
        // starts at 0.
        int next = cursor.moveToLast() ? cursor.getInt(0) + 1 : 0;
        cursor.close();
        ContentValues[] members = new ContentValues[songs.length];
        for (int i = 0; i < songs.length; i++) {
            members[i] = new ContentValues();
            members[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
            members[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, next + i);
        }
        // All members go in with one bulkInsert call instead of one insert per song.
        context.getContentResolver().bulkInsert(uri, members);
    }
}
