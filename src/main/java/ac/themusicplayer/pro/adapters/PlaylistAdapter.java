/*
 * Shows the stored playlists as a RecyclerView of grid cells or list rows, and lets the user play,
 * queue, add to another playlist, share or delete them from a per-row popup menu or from a
 * long-press multi-select action mode. While each row binds, getAlbumArtUri loads that row's songs
 * and leaves the song count and first album id in fields that onBindViewHolder reads straight
 * after. Selection is kept as adapter positions in selectedItemIdList, with multiple_flag,
 * actionMode and a long-click preference flag; ItemHolder changes them and onDestroyActionMode
 * resets them. playlistIDs mirrors arraylist index for index and is rebuilt after every change.
 * Rows with ids 100, 200 and 300 take their songs from LastAddedLoader or TopTracksLoader instead
 * of PlaylistSongLoader, and cannot be deleted.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.LastAddedLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistLoader;
import ac.themusicplayer.pro.dataloaders.PlaylistSongLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dataloaders.TopTracksLoader;
import ac.themusicplayer.pro.dialogs.AddPlaylistDialog;
import ac.themusicplayer.pro.models.Playlist;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The adapter is also the ActionMode.Callback: ItemHolder.onLongClick passes this adapter to
 * startActionMode, so the menu, title and action handling of multi-select live here as well.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> implements ActionMode.Callback {
    /**
     * The caller's list object, kept by reference; updateDataSet clears and refills this same
     * object rather than swapping in a new one.
     */
    private List<Playlist> arraylist;
    private AppCompatActivity mContext;
    /**
     * Song count of the row most recently passed to getAlbumArtUri. It holds only one row's value
     * at a time, so onBindViewHolder must read it right after that call and before binding another
     * row.
     */
    private int songCountInt;
    /**
     * Playlist ids in the same order as arraylist, so playlistIDs.get(p) equals
     * arraylist.get(p).id. Every place that changes arraylist rebuilds it through getPlaylistIds,
     * and the menu handlers look songs up by position through it.
     */
    private List<Long> playlistIDs = new ArrayList<>();
    private PreferencesUtility preferencesUtility;
    private ActionMode actionMode;
    /**
     * Album id of the first song of the last row passed to getAlbumArtUri, or -1 when that row has
     * no songs. onBindViewHolder copies it into the art view's tag so a later tap can read it
     * back.
     */
    private long firstAlbumID = -1;
    /**
     * Read once in the constructor. When true, positions 0, 1 and 2 get fixed song sources in
     * getAlbumArtUri and fixed navigation actions in getPlaylistType, and the flag is passed on to
     * PlaylistLoader.getPlaylists on reload.
     */
    private boolean showAuto;
    /**
     * Read once in the constructor; it picks the grid or the list layout in onCreateViewHolder and
     * how selection is drawn in onBindViewHolder.
     */
    private boolean isGrid;
    /**
     * One value for the whole adapter, chosen at construction and handed to the detail screen for
     * every row. It holds an R.color resource id taken from foregroundColors, not a resolved
     * color.
     */
    private int foregroundColor;
    private int[] foregroundColors = {R.color.pink_transparent, R.color.green_transparent, R.color.blue_transparent, R.color.red_transparent, R.color.purple_transparent};
    /**
     * True from the long press that starts the action mode until onDestroyActionMode. While it is
     * true, a tap toggles selection instead of navigating, and bound rows hide their popup icon
     * when selected.
     */
    private boolean multiple_flag = false;
    /**
     * Adapter positions, not playlist ids, in the order the user selected them. A position appears
     * at most once, because onClick adds one only when its loop found no match.
     */
    private List<Integer> selectedItemIdList = new ArrayList<>();
    /**
     * A null preferences argument falls back to the application's singleton, so every later
     * preference read has a non-null object to use.
     */
    public PlaylistAdapter(AppCompatActivity context, List<Playlist> arraylist, PreferencesUtility preferencesUtility) {
        super();
        this.arraylist = arraylist;
        this.mContext = context;
        if (preferencesUtility == null) this.preferencesUtility = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        else this.preferencesUtility = preferencesUtility;

        // Both view settings are read only here, so changing these preferences needs a new adapter
        // before the change shows.
        this.isGrid = this.preferencesUtility.getPlaylistView();
        this.showAuto = this.preferencesUtility.showAutoPlaylist();
        // nextInt(5) returns 0 to 4, so each of the five tints can be picked; for example 3
        // selects red_transparent.
        Random random = new Random();
        int rndInt = random.nextInt(foregroundColors.length);
        foregroundColor = foregroundColors[rndInt];
        // Built once here from the list passed in; later changes go through updateDataSet or the
        // delete callbacks, which rebuild it.
        playlistIDs = getPlaylistIds();
    }

    /**
     * Reloads every playlist from PlaylistLoader, including the automatic ones when showAuto is
     * set, and replaces the adapter's contents in place; the multi-delete dialog calls it after
     * deleting.
     */
    public void updateDataSetPlaylistContentCreate() {
        List<Playlist> songList = PlaylistLoader.getPlaylists(mContext, showAuto);
        updateDataSet(songList);
        notifyDataSetChanged();
    }

    /**
     * Changes neither arraylist nor playlistIDs; it only redraws every row from whatever the list
     * already holds.
     */
    public void updateDataSetPlaylistContentDelete() {
        notifyDataSetChanged();
    }

    /**
     * Sets the action mode title from the number of selected positions; for example three selected
     * rows show "3 Items selected". onClick sets the same title after each toggle.
     */
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        int checked = selectedItemIdList.size();
        if(actionMode!=null) actionMode.setTitle(checked+" Items selected");
        return true;
    }

    /**
     * The items inflated here carry the ids that onActionItemClicked switches on.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_menu_playlist_frag, menu);
        return true;
    }

    /**
     * Walks positions 0 to getItemCount()-1, so a null arraylist gives an empty list, and the
     * result lines up with arraylist index for index.
     */
    public List<Long> getPlaylistIds() {
        List<Long> ret = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            ret.add(arraylist.get(i).id);
        }
        return ret;
    }

    /**
     * The layout depends only on isGrid, not on the view type argument; both layouts must contain
     * the view ids that ItemHolder looks up.
     */
    @Override
    public PlaylistAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemHolder itemHolder;
        if (isGrid) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_grid, null);
            itemHolder = new ItemHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_list, null);
            itemHolder = new ItemHolder(view);
        }
        return itemHolder;
    }

    /**
     * Order matters here: getAlbumArtUri must run before songCountInt and firstAlbumID are read,
     * because it is what sets them for this row.
     */
    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        Playlist localItem = arraylist.get(i);

        // In multi-select mode the popup-menu icon visibility depends on whether this position is
        // in selectedItemIdList; the loop stops at a match, so a later entry can't show it again.
        if(multiple_flag) {
            try{
                for (int j : selectedItemIdList) {
                    if(j == i) {
                        itemHolder.popupMenu.setVisibility(View.INVISIBLE);
                        break;
                    }
                    else itemHolder.popupMenu.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        } else itemHolder.popupMenu.setVisibility(View.VISIBLE);

        // The light and dark themes stripe rows by parity: even positions get the light shade and
        // odd positions the dark one, so position 3 under "dark" gets dark_window_background_dark.
        // Any other theme value leaves rows transparent.
        if (preferencesUtility.getTheme().equals("light")) {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
            if (i % 2 == 0) {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_light));
            } else {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_dark));
            }
        } else if (preferencesUtility.getTheme().equals("dark")) {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
            if (i % 2 == 0) {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_light));
            } else {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_dark));
            }
        } else {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
        }
        // The row title is the playlist name as stored, with no formatting.
        itemHolder.title.setText(localItem.name);

        // Besides returning the art URI, this call loads the row's songs and sets songCountInt and
        // firstAlbumID. An empty row gets the string "nosongs" instead of an album art URI, and a
        // null context gives null.
        String artUri = getAlbumArtUri(i, localItem.id);
        // The long is boxed to a Long here, which matches the (Long) cast in ItemHolder.onClick;
        // an empty playlist stores -1.
        itemHolder.albumArt.setTag(firstAlbumID);
        // Grid rows are reset to full opacity and the plain frame first, because a recycled holder
        // may still be dimmed and tinted from an earlier selected binding.
        if (isGrid) {
            itemHolder.relativeLayout.setAlpha(1f);
            itemHolder.frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
        }
        // Art is not kept in the memory cache, and the view is cleared before loading so a
        // recycled holder does not show the previous row's art while this one loads; stock6 is
        // shown if the load fails.
        ImageLoader.getInstance().displayImage(artUri, itemHolder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(false).showImageOnFail(R.drawable.stock6).resetViewBeforeLoading(true).build());
        // For a row with 12 songs the text is " 12 " followed by the R.string.songs text.
        itemHolder.songCount.setText(" " + String.valueOf(songCountInt) + " " + mContext.getString(R.string.songs));
        // The transition name includes the position, so each row's art has its own name for a
        // shared-element transition on API levels that support it.
        if (TimberUtils.isLollipop()) {
            itemHolder.albumArt.setTransitionName("transition_album_art" + i);
        }
        // A selected grid cell gets a checkPrimary frame and half opacity; a selected list row
        // gets a checkPrimary background, which replaces the theme stripe set above. Rows not in
        // selectedItemIdList keep what was set earlier in this bind.
        if ((isGrid)) {
            if (selectedItemIdList.size() != 0) {
                for (int y = 0; y < selectedItemIdList.size(); y++) {
                    if (i == selectedItemIdList.get(y)) {
                        itemHolder.frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                        itemHolder.relativeLayout.setAlpha(0.5f);
                    }
                }
            }
        } else {
            if (selectedItemIdList.size() != 0) {
                for (int y = 0; y < selectedItemIdList.size(); y++) {
                    if (i == selectedItemIdList.get(y)) {
                        itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                    }
                }
            }
        }

        // The listener is attached again on every bind, replacing the one a recycled holder
        // carried, so it always refers to this holder.
        setOnPopupMenuListener(itemHolder);
    }

    /**
     * Clicks on the row's menu icon build a fresh popup each time. The handlers work out which
     * songs the row stands for from its playlist id, then play, queue, add, delete or share them.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now: rows above it may have gone since it was bound.
                final int position = itemHolder.getAdapterPosition();
                // The popup is anchored to the menu icon that was tapped.
                PopupMenu menu = new PopupMenu(mContext, v);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The long-click preference is set in onLongClick and cleared in
                        // onDestroyActionMode, so while a selection is active every popup action
                        // is skipped; the listener returns false in every case.
                        if(!preferencesUtility.getOnLongClickActiveValue()) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_play:

                                    // Ids other than 100, 200 and 300 are ordinary playlists, read
                                    // through PlaylistSongLoader with playlistIDs.get(position);
                                    // that value equals arraylist.get(position).id because both
                                    // lists are rebuilt together.
                                    if (arraylist.get(position).id != 100 && arraylist.get(position).id != 200 && arraylist.get(position).id != 300) {
                                        List<Song> playlistsongsPlay = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(position));
                                        long[] playlistSongsIdsPlay = new long[playlistsongsPlay.size()];
                                        for (int i = 0; i < playlistsongsPlay.size(); i++) {
                                            playlistSongsIdsPlay[i] = playlistsongsPlay.get(i).id;
                                        }
                                        // Playback starts at index 0 of the array, so the playlist
                                        // plays from its first song.
                                        MusicPlayer.playAll(mContext, playlistSongsIdsPlay, 0, -1, TimberUtils.IdType.NA, false);
                                    } else if (arraylist.get(position).id == 100) {
                                        // Id 100 takes its songs from LastAddedLoader instead of
                                        // the playlist tables.
                                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                                        int count = lastadded.size();
                                        long[] playlist = new long[count];
                                        for (int i = 0; i < count; i++) {
                                            playlist[i] = lastadded.get(i).id;
                                        }
                                        MusicPlayer.playAll(mContext, playlist, 0, -1, TimberUtils.IdType.NA, false);
                                    } else if (arraylist.get(position).id == 200) {
                                        // Ids 200 and 300 both read songs from whatever cursor
                                        // TopTracksLoader.getCursor() returns at click time, so
                                        // their contents depend on the loader state left by
                                        // earlier calls such as getAlbumArtUri.
                                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int count = recentsongs.size();
                                        long[] playlist = new long[count];
                                        for (int i = 0; i < count; i++) {
                                            playlist[i] = recentsongs.get(i).id;
                                        }
                                        MusicPlayer.playAll(mContext, playlist, 0, -1, TimberUtils.IdType.NA, false);
                                    } else if (arraylist.get(position).id == 300) {
                                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int count = toptracks.size();
                                        long[] playlist = new long[count];
                                        for (int i = 0; i < count; i++) {
                                            playlist[i] = toptracks.get(i).id;
                                        }
                                        MusicPlayer.playAll(mContext, playlist, 0, -1, TimberUtils.IdType.NA, false);
                                    }
                                    break;

                                // The songs are gathered into a List<Long> and converted to long[]
                                // below. If the id matches no branch, an empty array is passed on.
                                case R.id.popup_song_play_next:
                                    List<Long> nextSongIds = new ArrayList<>();

                                    if (arraylist.get(position).id != 100 && arraylist.get(position).id != 200 && arraylist.get(position).id != 300) {
                                        List<Song> playlistsongsPlayn = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(position));
                                        int count = playlistsongsPlayn.size();
                                        for (int i = 0; i < count; i++) {
                                            nextSongIds.add(playlistsongsPlayn.get(i).id);
                                        }
                                    } else if (arraylist.get(position).id == 100) {
                                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                                        int count = lastadded.size();
                                        for (int i = 0; i < count; i++) {
                                            nextSongIds.add(lastadded.get(i).id);
                                        }
                                    } else if (arraylist.get(position).id == 200) {
                                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int count = recentsongs.size();
                                        for (int i = 0; i < count; i++) {
                                            nextSongIds.add(recentsongs.get(i).id);
                                        }
                                    } else if (arraylist.get(position).id == 300) {
                                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int count = toptracks.size();
                                        for (int i = 0; i < count; i++) {
                                            nextSongIds.add(toptracks.get(i).id);
                                        }
                                    }

                                    // Unboxes the collected ids into the primitive array that
                                    // MusicPlayer expects, keeping their order.
                                    long[] nextSongIdArray = new long[nextSongIds.size()];
                                    for (int n = 0; n < nextSongIds.size(); n++) {
                                        nextSongIdArray[n] = nextSongIds.get(n);
                                    }
                                    MusicPlayer.playNext(mContext, nextSongIdArray, -1, TimberUtils.IdType.NA);
                                    break;

                                // Builds the list the same way as play-next, but appends the songs
                                // to the queue instead of placing them next.
                                case R.id.popup_song_addto_queue:
                                    List<Long> queueSongIds = new ArrayList<>();

                                    if (arraylist.get(position).id != 100 && arraylist.get(position).id != 200 && arraylist.get(position).id != 300) {
                                        List<Song> playlistsongsPlayq = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(position));
                                        int countq = playlistsongsPlayq.size();
                                        for (int i = 0; i < countq; i++) {
                                            queueSongIds.add(playlistsongsPlayq.get(i).id);
                                        }
                                    } else if (arraylist.get(position).id == 100) {
                                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                                        int countq = lastadded.size();
                                        for (int i = 0; i < countq; i++) {
                                            queueSongIds.add(lastadded.get(i).id);
                                        }
                                    } else if (arraylist.get(position).id == 200) {
                                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int countq = recentsongs.size();
                                        for (int i = 0; i < countq; i++) {
                                            queueSongIds.add(recentsongs.get(i).id);
                                        }
                                    } else if (arraylist.get(position).id == 300) {
                                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int countq = toptracks.size();
                                        for (int i = 0; i < countq; i++) {
                                            queueSongIds.add(toptracks.get(i).id);
                                        }
                                    }

                                    long[] queueSongIdArray = new long[queueSongIds.size()];
                                    for (int q = 0; q < queueSongIds.size(); q++) {
                                        queueSongIdArray[q] = queueSongIds.get(q);
                                    }
                                    MusicPlayer.addToQueue(mContext, queueSongIdArray, -1, TimberUtils.IdType.NA);
                                    break;

                                // Each branch builds the row's song ids and opens
                                // AddPlaylistDialog with them; the target playlist is chosen
                                // inside that dialog, shown through the support fragment manager
                                // under the tag "ADD_PLAYLIST".
                                case R.id.popup_song_addto_playlist:
                                    if (arraylist.get(position).id != 100 && arraylist.get(position).id != 200 && arraylist.get(position).id != 300) {
                                        List<Song> playlistsongsPlayp = PlaylistSongLoader.getSongsInPlaylist(
                                                mContext, playlistIDs.get(position));
                                        int countp = playlistsongsPlayp.size();
                                        long[] playlistIdsp = new long[countp];
                                        for (int i = 0; i < countp; i++) {
                                            playlistIdsp[i] = playlistsongsPlayp.get(i).id;
                                        }
                                        AddPlaylistDialog.newInstance(playlistIdsp).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    } else if (arraylist.get(position).id == 100) {
                                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                                        int countp = lastadded.size();
                                        long[] playlistIdsp = new long[countp];
                                        for (int i = 0; i < countp; i++) {
                                            playlistIdsp[i] = lastadded.get(i).id;
                                        }
                                        AddPlaylistDialog.newInstance(playlistIdsp).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    } else if (arraylist.get(position).id == 200) {
                                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int countp = recentsongs.size();
                                        long[] playlistIdsp = new long[countp];
                                        for (int i = 0; i < countp; i++) {
                                            playlistIdsp[i] = recentsongs.get(i).id;
                                        }
                                        AddPlaylistDialog.newInstance(playlistIdsp).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    } else if (arraylist.get(position).id == 300) {
                                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        int countp = toptracks.size();
                                        long[] playlistIdsp = new long[countp];
                                        for (int i = 0; i < countp; i++) {
                                            playlistIdsp[i] = toptracks.get(i).id;
                                        }
                                        AddPlaylistDialog.newInstance(playlistIdsp).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    }
                                    break;

                                // Only ordinary playlists can be deleted; the rows with ids 100,
                                // 200 and 300 get a toast instead.
                                case R.id.popup_song_delete:
                                    if (arraylist.get(position).id != 100 && arraylist.get(position).id != 200 && arraylist.get(position).id != 300) {
                                        // The dialog is asynchronous: the deletion and the
                                        // row's removal happen later, in its positive callback.
                                        showDeletePlaylistDialog(playlistIDs.get(position), position, PlaylistAdapter.this);
                                    } else {
                                        Toast.makeText(mContext, "Can't Delete this Playlist, you can hide the default Playlist from Settings", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case R.id.popup_share_file:
                                    if (arraylist.get(position).id != 100 && arraylist.get(position).id != 200 && arraylist.get(position).id != 300) {
                                        ArrayList<Uri> files = new ArrayList<>();
                                        List<Song> playlistShare = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(position));
                                        for (int i = 0; i < playlistShare.size(); i++) {
                                            Song song = SongLoader.getSongForID(mContext, playlistShare.get(i).id);
                                            files.add(Uri.parse("file://" + song.data));
                                        }
                                        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                    } else if (arraylist.get(position).id == 100) {
                                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                                        ArrayList<Uri> files = new ArrayList<>();
                                        for (int i = 0; i < lastadded.size(); i++) {
                                            files.add(Uri.parse("file://" + lastadded.get(i).data));
                                        }
                                        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                    } else if (arraylist.get(position).id == 200) {
                                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        ArrayList<Uri> files = new ArrayList<>();
                                        for (int i = 0; i < recentsongs.size(); i++) {
                                            files.add(Uri.parse("file://" + recentsongs.get(i).data));
                                        }
                                        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                    } else if (arraylist.get(position).id == 300) {
                                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                                        ArrayList<Uri> files = new ArrayList<>();
                                        for (int i = 0; i < toptracks.size(); i++) {
                                            files.add(Uri.parse("file://" + toptracks.get(i).data));
                                        }
                                        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Returning false for every item, handled or not, leaves the popup's own
                        // default handling in place.
                        return false;
                    }
                });
                // The listener is set before inflating and showing, so it is in place for the
                // first item tap.
                menu.inflate(R.menu.popup_playlist);
                menu.show();
            }
        });
    }

    /**
     * Asks for confirmation and, on Delete, removes the playlist from storage and its row from the
     * list. Cancel only dismisses the dialog.
     */
    private void showDeletePlaylistDialog(final long playlistID, final int position, final RecyclerView.Adapter adapter) {
        // The position and id were captured when the popup opened; the positive callback uses them
        // later, when the user confirms.
        new MaterialDialog.Builder(mContext)
                .title("Delete playlist?")
                .content("Are you sure you want to delete playlist ?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The playlist is removed from storage first; the list and its id mirror
                        // are then brought in line with it.
                        PlaylistLoader.deletePlaylists(mContext, playlistID);
                        // Removing from arraylist before rebuilding playlistIDs keeps the two
                        // aligned. Removing position 4 of 6 moves the former position 5 to 4 in
                        // both lists, and notifyItemRemoved tells the RecyclerView which row went.
                        arraylist.remove(position);
                        playlistIDs = getPlaylistIds();
                        adapter.notifyItemRemoved(position);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel only closes the dialog; nothing in the list or in storage
                        // changes.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * playlistID and position are parallel arrays filled in selection order by
     * onActionItemClicked. They are copies, so the callback still has the values after the action
     * mode has cleared selectedItemIdList.
     */
    private void showDeletePlaylistDialogMultiple(final long[] playlistID, final int[] position) {
        new MaterialDialog.Builder(mContext)
                .title("Delete playlist?")
                .content("Are you sure you want to delete playlist ?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The loop runs over position.length but reads only playlistID; the
                        // positions are not used to remove rows one by one, because the whole list
                        // is reloaded afterwards.
                        for (int i = 0; i < position.length; i++) {
                            PlaylistLoader.deletePlaylists(mContext, playlistID[i]);
                        }
                        // The page reloads: the automatic rows that were selected stay.
                        updateDataSetPlaylistContentCreate();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Finds the source of the row's songs, records their count in songCountInt and the first
     * song's album in firstAlbumID, and returns that album's art URI. With a null context it
     * returns null and leaves both fields as they were.
     */
    private String getAlbumArtUri(int position, long id) {
        String artUri;
        if(mContext!=null) {
        // Reset first, so a row with no songs reports -1 instead of the album of the row bound
        // before it.
        firstAlbumID = -1;
        // With showAuto set, the source is chosen by position, not id: 0 uses LastAddedLoader, 1
        // and 2 use TopTracksLoader's cursor, and position 3 or later uses the row's own playlist
        // id. Without showAuto, every row is treated as an ordinary playlist.
        if (showAuto) {
            switch (position) {
                case 0:
                    List<Song> lastAddedSongs = LastAddedLoader.getLastAddedSongs(mContext);
                    songCountInt = lastAddedSongs.size();
                    if (songCountInt != 0) {
                        firstAlbumID = lastAddedSongs.get(0).albumId;
                        artUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    } else {

                        artUri = "nosongs";
                    }
                    break;
                case 1:
                    // The new TopTracksLoader instance is not stored anywhere; the songs come from
                    // the static getCursor() on the next line.
                    new TopTracksLoader(mContext, TopTracksLoader.QueryType.RecentSongs);
                    List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    songCountInt = recentsongs.size();
                    if (songCountInt != 0) {
                        firstAlbumID = recentsongs.get(0).albumId;
                        artUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    } else {
                        artUri = "nosongs";
                    }
                    break;
                case 2:
                    // No loader is built here, so this position reads whatever cursor
                    // TopTracksLoader holds at the time, such as the one left by the position 1
                    // bind.
                    List<Song> topsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    songCountInt = topsongs.size();
                    if (songCountInt != 0) {
                        firstAlbumID = topsongs.get(0).albumId;
                        artUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    } else {
                        artUri = "nosongs";
                    }
                    break;
                default:
                    // From position 3 on, the row is an ordinary playlist and its songs come from
                    // PlaylistSongLoader by the id passed in.
                    List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
                    songCountInt = playlistsongs.size();
                    if (songCountInt != 0) {
                        firstAlbumID = playlistsongs.get(0).albumId;
                        artUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
                    } else {
                        artUri = "nosongs";
                    }
                    break;
            }
        } else {
            // Without the automatic rows, each position maps straight to its stored playlist.
            List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
            songCountInt = playlistsongs.size();
            if (songCountInt != 0) {
                firstAlbumID = playlistsongs.get(0).albumId;
                artUri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();
            } else {
                artUri = "nosongs";
            }
        }
    } else {
        artUri = null;
    }
        return artUri;
    }

    /**
     * A null list counts as empty, so getPlaylistIds and the RecyclerView see zero rows instead of
     * failing.
     */
    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Replaces the contents of the existing list object, so the list the constructor received now
     * holds the new playlists; playlistIDs is rebuilt so menu lookups by position match the new
     * rows.
     */
    public void updateDataSet(List<Playlist> arraylist) {
        this.arraylist.clear();
        this.arraylist.addAll(arraylist);
        notifyDataSetChanged();
        playlistIDs = getPlaylistIds();
    }

    /**
     * The songs of every selected row, once each, in selection order.
     */
    private long[] getSelectedSongIds() {
        // Songs from all selected rows are added one after another; a song found in two selected
        // rows is added twice.
        int size_selected = selectedItemIdList.size();
        List<Long> playlistPlayIdn = new ArrayList<>();
        for (int i = 0; i < size_selected; i++) {
            // Each selected position goes through the same id dispatch as the popup menu: ordinary
            // playlists through PlaylistSongLoader, and ids 100, 200 and 300 through their own
            // loaders.
            if (arraylist.get(selectedItemIdList.get(i)).id != 100 && arraylist.get(selectedItemIdList.get(i)).id != 200 && arraylist.get(selectedItemIdList.get(i)).id != 300) {
                List<Song> playlistsongsPlay = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(selectedItemIdList.get(i)));
                int count = playlistsongsPlay.size();
                for (int j = 0; j < count; j++) {
                    playlistPlayIdn.add(playlistsongsPlay.get(j).id);
                }
            } else if (arraylist.get(selectedItemIdList.get(i)).id == 100) {
                List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                int countp = lastadded.size();
                for (int j = 0; j < countp; j++) {
                    playlistPlayIdn.add(lastadded.get(j).id);
                }
            } else if (arraylist.get(selectedItemIdList.get(i)).id == 200) {
                List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                int countp = recentsongs.size();
                for (int j = 0; j < countp; j++) {
                    playlistPlayIdn.add(recentsongs.get(j).id);
                }
            } else if (arraylist.get(selectedItemIdList.get(i)).id == 300) {
                List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                int countp = toptracks.size();
                for (int j = 0; j < countp; j++) {
                    playlistPlayIdn.add(toptracks.get(j).id);
                }
            }
        }
        // Unboxes the combined list into long[] in the same order; with no selection the array is
        // empty.
        long[] playlistPlayIdnlong = new long[playlistPlayIdn.size()];
        for (int k = 0; k < playlistPlayIdn.size(); k++) {
            playlistPlayIdnlong[k] = playlistPlayIdn.get(k);
        }
        return playlistPlayIdnlong;
    }

    /**
     * Every action reads the selected positions and then finishes the action mode, which runs
     * onDestroyActionMode and clears the selection. All items return true.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        // Taken once before the switch; the loops below index selectedItemIdList up to this size.
        int size_selected = selectedItemIdList.size();
        switch (menuItem.getItemId()) {

            case R.id.popup_song_play:
                // All selected rows play as one list from its first song; for example selecting
                // rows with 3 and 2 songs, in that order, plays 5 songs in that order.
                MusicPlayer.playAll(mContext, getSelectedSongIds(), 0, -1, TimberUtils.IdType.NA, false);
                if(actionMode!=null) actionMode.finish();
                break;

            case R.id.popup_song_play_next:
                MusicPlayer.playNext(mContext, getSelectedSongIds(), -1, TimberUtils.IdType.NA);
                if(actionMode!=null) actionMode.finish();
                break;

            case R.id.popup_share_file:
                // All selected rows' files go into one chooser, built the same way as the
                // single-row share in the popup.
                ArrayList<Uri> files = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    if (arraylist.get(selectedItemIdList.get(i)).id != 100 && arraylist.get(selectedItemIdList.get(i)).id != 200 && arraylist.get(selectedItemIdList.get(i)).id != 300) {
                        List<Song> playlistShare = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(selectedItemIdList.get(i)));
                        for (int j = 0; j < playlistShare.size(); j++) {
                            Song song = SongLoader.getSongForID(mContext, playlistShare.get(j).id);
                            files.add(Uri.parse("file://" + song.data));
                        }
                    } else if (arraylist.get(selectedItemIdList.get(i)).id == 100) {
                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                        int countp = lastadded.size();
                        for (int j = 0; j < countp; j++) {
                            files.add(Uri.parse("file://" + lastadded.get(j).data));
                        }
                    } else if (arraylist.get(selectedItemIdList.get(i)).id == 200) {
                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        int countp = recentsongs.size();
                        for (int j = 0; j < countp; j++) {
                            files.add(Uri.parse("file://" + recentsongs.get(j).data));
                        }
                    } else if (arraylist.get(selectedItemIdList.get(i)).id == 300) {
                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        int countp = toptracks.size();
                        for (int j = 0; j < countp; j++) {
                            files.add(Uri.parse("file://" + toptracks.get(j).data));
                        }
                    }
                }
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                share.setType("audio/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                if(actionMode!=null) actionMode.finish();
                break;

            case R.id.popup_song_addto_queue:
                // Unlike play and play-next, each selected row is added with its own addToQueue
                // call, in selection order.
                for (int i = 0; i < size_selected; i++) {
                    if (arraylist.get(selectedItemIdList.get(i)).id != 100 && arraylist.get(selectedItemIdList.get(i)).id != 200 && arraylist.get(selectedItemIdList.get(i)).id != 300) {
                        List<Long> queueSongIds = new ArrayList<>();
                        List<Song> playlistsongsPlay = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistIDs.get(selectedItemIdList.get(i)));
                        int count = playlistsongsPlay.size();
                        for (int j = 0; j < count; j++) {
                            queueSongIds.add(playlistsongsPlay.get(j).id);
                        }
                        long[] playlistPlayIdq = new long[queueSongIds.size()];
                        for (int k = 0; k < queueSongIds.size(); k++) {
                            playlistPlayIdq[k] = queueSongIds.get(k);
                        }
                        MusicPlayer.addToQueue(mContext, playlistPlayIdq, -1, TimberUtils.IdType.NA);
                    } else if (arraylist.get(selectedItemIdList.get(i)).id == 100) {
                        List<Song> lastadded = LastAddedLoader.getLastAddedSongs(mContext);
                        int countp = lastadded.size();
                        long[] playlistPlayId = new long[countp];
                        for (int j = 0; j < countp; j++) {
                            playlistPlayId[j] = lastadded.get(j).id;
                        }
                        MusicPlayer.addToQueue(mContext, playlistPlayId, -1, TimberUtils.IdType.NA);
                    } else if (arraylist.get(selectedItemIdList.get(i)).id == 200) {
                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        int countp = recentsongs.size();
                        long[] playlistPlayId = new long[countp];
                        for (int j = 0; j < countp; j++) {
                            playlistPlayId[j] = recentsongs.get(j).id;
                        }
                        MusicPlayer.addToQueue(mContext, playlistPlayId, -1, TimberUtils.IdType.NA);
                    } else if (arraylist.get(selectedItemIdList.get(i)).id == 300) {
                        List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        int countp = toptracks.size();
                        long[] playlistPlayId = new long[countp];
                        for (int j = 0; j < countp; j++) {
                            playlistPlayId[j] = toptracks.get(j).id;
                        }
                        MusicPlayer.addToQueue(mContext, playlistPlayId, -1, TimberUtils.IdType.NA);
                    }
                }
                if(actionMode!=null) actionMode.finish();
                break;

            case R.id.popup_song_addto_playlist:
                // The dialog gets the combined song ids of every selected row, so all of them are
                // added to the one chosen playlist.
                AddPlaylistDialog.newInstance(getSelectedSongIds()).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                if(actionMode!=null) actionMode.finish();
                break;

            case R.id.popup_song_delete:
                // deleteIds and selectedpos are filled index for index from the selection, so
                // entry i of each describes the same row.
                long[] deleteIds = new long[size_selected];
                int selectedpos[] = new int[size_selected];
                for (int i = 0; i < size_selected; i++) {
                    if (arraylist.get(selectedItemIdList.get(i)).id != 100 && arraylist.get(selectedItemIdList.get(i)).id != 200 && arraylist.get(selectedItemIdList.get(i)).id != 300) {
                        deleteIds[i] = playlistIDs.get(selectedItemIdList.get(i));
                    } else {
                        // One toast is shown for each automatic row in the selection; selecting
                        // two such rows shows it twice.
                        Toast.makeText(mContext, "Can't Delete this Playlist, you can hide the default Playlist from Settings", Toast.LENGTH_SHORT).show();
                    }
                }
                // Positions are copied in selection order, matching deleteIds index for index.
                for (int a = 0; a < size_selected; a++) {
                    selectedpos[a] = selectedItemIdList.get(a);
                }
                // The dialog only asks for confirmation; the deletions run later in its positive
                // callback, using these arrays.
                showDeletePlaylistDialogMultiple(deleteIds, selectedpos);
                // The action mode ends before the user answers, so the selection is cleared while
                // the dialog is still open; the dialog keeps its own copies.
                if(actionMode!=null) actionMode.finish();
                break;
        }
        return true;
    }

    /**
     * Ends multi-select: clears the mode handle and flag, redraws the rows that were selected, and
     * clears the shared long-click preference so popups and taps work again.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        multiple_flag = false;
        // notifyItemChanged only schedules a rebind; the list is cleared below before that
        // happens, so those rows rebind unselected.
        for (int i = 0; i < selectedItemIdList.size(); i++) {
            notifyItemChanged(selectedItemIdList.get(i));
        }
        preferencesUtility.setOnLongClickActiveValue(false);
        selectedItemIdList.clear();
    }

    /**
     * Picks the navigation action string for a position. With showAuto, positions 0, 1 and 2 get
     * their own actions, so position 1 gives "navigate_playlist_recent"; every other case, such as
     * position 5, gives "navigate_playlist".
     */
    private String getPlaylistType(int position) {
        String action;
        if (showAuto) {
        switch (position) {
            case 0:
                action = "navigate_playlist_lastadded";
                break;
            case 1:
                action = "navigate_playlist_recent";
                break;
            case 2:
                action = "navigate_playlist_toptracks";
                break;
            default:
                action = "navigate_playlist";
                break;
        }
    } else {
        action = "navigate_playlist";
    }
        return action;
    }

    /**
     * Holds the views of one row and handles taps and long presses on the whole row. It reads and
     * changes the adapter's selection state directly.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected TextView songCount;
        protected TextView title;
        protected View footer;
        RelativeLayout relativeLayout;
        FrameLayout frameLayout;

        public ItemHolder(View view) {
            super(view);

            // Both layouts must provide these ids; the song count text goes into the view with id
            // album_artist.
            this.frameLayout = (FrameLayout) view.findViewById(R.id.frame);
            this.title = (TextView) view.findViewById(R.id.album_title);
            this.songCount = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.footer = view.findViewById(R.id.footer);
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);

            // The row view itself, not a child, receives taps and long presses, so both reach this
            // holder from anywhere on the row.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Starts multi-select only when none is active: it selects this row, marks the preference
         * flag as owned by "PlaylistAdapter", and starts the action mode with the adapter as
         * callback. A long press during a selection changes nothing. It always returns true, so
         * the press does not also count as a tap.
         */
        @Override
        public boolean onLongClick(View v) {
            if(!multiple_flag){
                // getAdapterPosition gives the row's current position, which is the value
                // selectedItemIdList and onBindViewHolder compare against.
                selectedItemIdList.add(getAdapterPosition());
                notifyItemChanged(getAdapterPosition());
                preferencesUtility.setOnLongClickActiveValue(true);
                preferencesUtility.setOnLongClickFragmentValue("PlaylistAdapter");
                actionMode = v.startActionMode(PlaylistAdapter.this);
                multiple_flag = true;
            }
            return true;
        }

        /**
         * A tap opens the playlist detail when no selection is active, or toggles this row's
         * selection while one is.
         */
        @Override
        public void onClick(View v) {
            // The tap is allowed when no long-click selection is active, or when the active one
            // was started by this adapter under the name "PlaylistAdapter".
            if((!preferencesUtility.getOnLongClickActiveValue()) || preferencesUtility.getOnLongClickFragmentValue().equals("PlaylistAdapter")) {
            if(!multiple_flag){
                // The album-art tag holds the Long firstAlbumID stored at bind time, which is -1
                // for an empty playlist.
                NavigationUtils.navigateToPlaylistDetail(
                        mContext,
                        getPlaylistType(getAdapterPosition()),
                        (Long) albumArt.getTag(),
                        String.valueOf(title.getText()),
                        foregroundColor,
                        arraylist.get(getAdapterPosition()).id,
                        null,999
                );
            } else {
                // Deselects the row if it is already selected, otherwise selects it; both paths
                // redraw the row so the highlight follows.
                int position = getAdapterPosition();
                boolean flag_pos_checked = false;
                // A position occurs at most once in the list, so at most one entry matches and is
                // removed by index.
                for (int i = 0; i < selectedItemIdList.size(); i++) {
                    if (position == selectedItemIdList.get(i)) {
                        notifyItemChanged(position);
                        selectedItemIdList.remove(i);
                        flag_pos_checked = true;
                    }
                }
                if (!flag_pos_checked) {
                    selectedItemIdList.add(position);
                    notifyItemChanged(position);
                }
                // Removing the last selected row ends the action mode; for example deselecting the
                // only selected row finishes it, which runs onDestroyActionMode.
                if(selectedItemIdList.size() == 0) {
                    notifyItemChanged(position);
                    if(actionMode!=null) actionMode.finish();
                }
                // After each toggle the title shows the new count, such as "2 Items selected".
                if(actionMode!=null) {
                    int checked = selectedItemIdList.size();
                    actionMode.setTitle(checked + " Items selected");
                }
            }
            }
        }
    }
}
