/*
 * Shows artists in a RecyclerView, each row with the name, album and song counts, a striped
 * background chosen by theme, and a popup menu whose play, play-next, share, queue, playlist and
 * delete actions act on all of that artist's songs. A long press starts an ActionMode with this
 * adapter as its callback. Taps then toggle row positions in selectedItemIdList, and the
 * action-mode menu gathers the songs of every selected artist into one id array for MusicPlayer,
 * the playlist dialog, a share chooser or a delete dialog. The selection mode is also written to
 * PreferencesUtility as an active flag and the owner name "ArtistAdapter". onClick and the popup
 * menu read that state, and onDestroyActionMode clears it along with the selection. Selected rows
 * are tracked by position, not by artist id, so a selection only holds while the list keeps its
 * order.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.dataloaders.ArtistLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dialogs.AddPlaylistDialog;
import ac.themusicplayer.pro.models.Artist;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;
import ac.themusicplayer.pro.widgets.BubbleTextGetter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import static ac.themusicplayer.pro.utils.TimberUtils.IdType.NA;

/**
 * Serves as the fast-scroll bubble source and as the ActionMode.Callback for multi-select, so the
 * same instance receives the action-mode menu events it starts in onLongClick.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ItemHolder> implements BubbleTextGetter, ActionMode.Callback {

    /**
     * May be null, which getItemCount treats as zero rows. The constructor stores the reference it
     * is given, and the delete callbacks remove entries from that same list object.
     */
    private List<Artist> arraylist;
    private AppCompatActivity mContext;
    /**
     * Filled once in the constructor; updateDataSet and reloadDataSet do not recompute it.
     */
    private long[] artistIDs;
    private PreferencesUtility preferencesUtility;
    private boolean isGrid;
    /**
     * True while this adapter's action mode is running. onLongClick sets it and
     * onDestroyActionMode clears it.
     */
    private boolean multiple_flag;
    /**
     * Adapter positions of the selected rows, in the order they were tapped, not artist ids.
     */
    private List<Integer> selectedItemIdList = new ArrayList<Integer>();
    private ActionMode actionMode = null;

    public ArtistAdapter(AppCompatActivity context, List<Artist> arraylist, PreferencesUtility preferencesUtility) {
        this.arraylist = arraylist;
        // getArtistIDs reads arraylist through getItemCount, so the list must be assigned on the
        // line before; a null list gives an empty array.
        artistIDs = getArtistIDs();
        this.mContext = context;
        // fall back to the shared preferences instance when none is given
        if (preferencesUtility == null) {
            this.preferencesUtility = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        } else {
            this.preferencesUtility = preferencesUtility;
        }
        // Read only once here, so a later change to the grid preference is not seen by this
        // instance.
        isGrid = this.preferencesUtility.isArtistsInGrid();
    }

    /**
     * Queries every artist again, swaps the new list in and redraws all rows. selectedItemIdList
     * is left as it is.
     */
    public void reloadDataSet(){
        updateDataSet(ArtistLoader.getAllArtists(mContext));
        notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Builds the title from the selection size; with three rows selected it reads "3 Items
        // selected".
        int checked = selectedItemIdList.size();
        if (actionMode != null) {
            actionMode.setTitle(checked + " Items selected");
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        // Uses the album action-mode menu; its item ids are the ones handled in
        // onActionItemClicked.
        menuInflater.inflate(R.menu.action_mode_menu_album, menu);
        return true;
    }

    public long[] getArtistIDs() {
        // Keeps list order: artists with ids 7 and 3 give {7, 3}.
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, null);
        ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {
        final Artist localItem = arraylist.get(position);
        // In selection mode the popup icon is hidden on selected rows. The loop sets VISIBLE for
        // each entry that differs and stops at a match with INVISIBLE. With selection [4, 2],
        // binding row 2 ends INVISIBLE and binding row 5 ends VISIBLE.
        if (multiple_flag) {
            for (int j : selectedItemIdList) {
                if (j == position) {
                    itemHolder.popupMenu.setVisibility(View.INVISIBLE);
                    break;
                } else {
                    itemHolder.popupMenu.setVisibility(View.VISIBLE);
                }

            }
        } else {
            itemHolder.popupMenu.setVisibility(View.VISIBLE);
        }

        itemHolder.name.setText(localItem.name);

        // The theme string chooses the colours. In both light and dark, even positions get the
        // lighter shade and odd positions the darker one; any other value gets the transparent
        // colour. In each branch the first transparent call is overwritten straight away by the
        // stripe colour.
        if (preferencesUtility.getTheme().equals("light")) {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_bar_transparent));
            if (position % 2 == 0) {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_light));
            } else {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_dark));
            }
        } else if (preferencesUtility.getTheme().equals("dark")) {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_bar_transparent));
            if (position % 2 == 0) {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_light));
            } else {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_dark));
            }
        } else {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_bar_transparent));
        }

        // Each count is turned into a plural label, and the two labels are joined into the one
        // subtitle string.
        String albumCount = TimberUtils.makeLabel(mContext, R.plurals.Nalbums, localItem.albumCount);
        String songCount = TimberUtils.makeLabel(mContext, R.plurals.Nsongs, localItem.songCount);

        itemHolder.albums.setText(TimberUtils.makeCombinedString(mContext, albumCount, songCount));
        // Runs after the theme colour, so a selected row's checkPrimary highlight replaces its
        // stripe. It checks the list whether or not multiple_flag is set.
        if (selectedItemIdList.size() != 0) {
            for (int y = 0; y < selectedItemIdList.size(); y++) {
                if (position == selectedItemIdList.get(y)) {
                    itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                }
            }
        }
        // The listener is attached again on every bind. It reads the holder's position when
        // clicked, not when bound.
        setOnPopupMenuListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return arraylist != null ? arraylist.size() : 0;
    }

    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now: rows above it may have gone since it was bound.
                final int position = itemHolder.getAdapterPosition();
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // While a long-press selection is active, every popup item does nothing.
                        // The method returns false whichever item was chosen.
                        if (!preferencesUtility.getOnLongClickActiveValue()) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_play:
                                    long[] artistList = MusicPlayer.getSongListForArtist(mContext, arraylist.get(position).id);
                                    // A single song is played with playAll, more with playArtist,
                                    // both from the artist's first song.
                                    if (artistList.length == 1) {
                                        MusicPlayer.playAll(mContext, artistList, 0, -1, NA, false);
                                    } else {
                                        MusicPlayer.playArtist(mContext, arraylist.get(position).id, 0, false);
                                    }
                                    ((MainActivity) mContext).getPanelLayout().anchorPanel();
                                    // After playback starts and the sliding panel is anchored,
                                    // this waits 800 ms before shortening the quick-controls queue
                                    // slide and refreshing its song image. The Handler is bound to
                                    // the thread running the click, which is the UI thread.
                                    Handler queueDelay = new Handler();
                                    queueDelay.postDelayed(new Runnable() {
                                        public void run() {
                                            QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                                            QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                                        }
                                    }, 800);
                                    break;

                                case R.id.popup_song_play_next:
                                    long[] ids = MusicPlayer.getSongListForArtist(mContext, arraylist.get(position).id);
                                    // Queues the artist's whole song list to play after the
                                    // current track.
                                    MusicPlayer.playNextArtist(mContext, ids, -1, NA);
                                    break;

                                case R.id.popup_share_file:
                                    ArrayList<Uri> files = new ArrayList<Uri>();
                                    int count = MusicPlayer.getSongCountForArtist(mContext, arraylist.get(position).id);
                                    long[] artistListshare = MusicPlayer.getSongListForArtist(mContext, arraylist.get(position).id);
                                    for (int j = 0; j < count; j++) {
                                        Song song = SongLoader.getSongForID(mContext, artistListshare[j]);
                                        files.add(Uri.parse("file://" + song.data));
                                    }
                                    Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                                    share.setType("audio/*");
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                    break;

                                case R.id.popup_song_addto_queue:
                                    long[] id = MusicPlayer.getSongListForArtist(mContext, arraylist.get(position).id);
                                    MusicPlayer.addToQueueArtist(mContext, id, -1, NA);
                                    break;

                                case R.id.popup_song_addto_playlist:
                                    // Opens the playlist picker with every song id of this artist,
                                    // under the fragment tag "ADD_PLAYLIST".
                                    AddPlaylistDialog.newInstance(MusicPlayer.getSongListForArtist(mContext, arraylist.get(position).id)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    break;

                                case R.id.popup_song_delete:
                                    long[] artistListfordelete = MusicPlayer.getSongListForArtist(mContext, arraylist.get(position).id);
                                    // Shows a confirmation dialog. On confirm the Runnable removes
                                    // only the row at the position captured at click time and
                                    // animates that single removal.
                                    TimberUtils.showDeleteDialogAlbum(mContext, arraylist.get(position).name, 
                                            artistListfordelete, new Runnable() {
                                                @Override
                                                public void run() {
                                                    arraylist.remove(position);
                                                    notifyItemRemoved(position);
                                                }
                                            });
                                    break;

                            }
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_artist);
                menu.show();
            }
        });
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        return arraylist == null || arraylist.size() == 0 ? "" : Character.toString(arraylist.get(pos).name.charAt(0));
    }

    /**
     * Only swaps the list reference. The caller must notify the adapter, as reloadDataSet
     * does.
     */
    public void updateDataSet(List<Artist> arrayList) {
        this.arraylist = arrayList;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The selection size is read once. The loops below index the selection by position and
        // then look up the artist at that position.
        int size_selected = selectedItemIdList.size();
        switch (menuItem.getItemId()) {
            case R.id.popup_song_play:
                ((MainActivity) mContext).getPanelLayout().anchorPanel();
                Handler queueDelay = new Handler();
                queueDelay.postDelayed(new Runnable() {
                    public void run() {
                        QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                        QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                    }
                }, 800);
                // Joins the songs of the selected artists in selection order. With selection [2,
                // 0], where row 2 has songs {5, 6} and row 0 has {9}, the result is {5, 6, 9},
                // played from index 0. Repeated ids are kept.
                final List<Long> artistSongList = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] artistList = MusicPlayer.getSongListForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int k = 0; k < artistList.length; k++) {
                        artistSongList.add(artistList[k]);
                    }
                }
                // Copied into a primitive array because MusicPlayer takes long[].
                long[] playSongIds = new long[artistSongList.size()];
                for (int y = 0; y < artistSongList.size(); y++) {
                    playSongIds[y] = artistSongList.get(y);
                }
                MusicPlayer.playAll(mContext, playSongIds, 0, -1, NA, false);
                // Finishing the mode makes the framework call onDestroyActionMode, which clears
                // the selection and the preference flag.
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case R.id.popup_song_play_next:
                final List<Long> artistSongListn = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] artistList = MusicPlayer.getSongListForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int k = 0; k < artistList.length; k++) {
                        artistSongListn.add(artistList[k]);
                    }
                }
                long[] nextSongIds = new long[artistSongListn.size()];
                for (int y = 0; y < artistSongListn.size(); y++) {
                    nextSongIds[y] = artistSongListn.get(y);
                }
                // Uses playNext on the combined ids, where the single-row popup uses
                // playNextArtist.
                MusicPlayer.playNext(mContext, nextSongIds, -1, NA);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            // Same share flow as the single-row popup, repeated for each selected artist into one
            // list of Uris.
            case R.id.popup_share_file:
                ArrayList<Uri> files = new ArrayList<Uri>();
                for (int i = 0; i < size_selected; i++) {
                    int count = MusicPlayer.getSongCountForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    long[] artistListshare = MusicPlayer.getSongListForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int j = 0; j < count; j++) {
                        Song song = SongLoader.getSongForID(mContext, artistListshare[j]);
                        files.add(Uri.parse("file://" + song.data));
                    }
                }
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                share.setType("audio/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_addto_queue:
                final List<Long> artistSongListq = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] artistList = MusicPlayer.getSongListForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int k = 0; k < artistList.length; k++) {
                        artistSongListq.add(artistList[k]);
                    }
                }
                long[] queueSongIds = new long[artistSongListq.size()];
                for (int y = 0; y < artistSongListq.size(); y++) {
                    queueSongIds[y] = artistSongListq.get(y);
                }
                // Appends the combined ids to the queue with addToQueue.
                MusicPlayer.addToQueue(mContext, queueSongIds, -1, NA);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_addto_playlist:
                final List<Long> finalartistlist = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] artistList = MusicPlayer.getSongListForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int j = 0; j < artistList.length; j++) {
                        finalartistlist.add(artistList[j]);
                    }
                }
                long[] playlistAdd = new long[finalartistlist.size()];
                for (int i = 0; i < finalartistlist.size(); i++) {
                    playlistAdd[i] = finalartistlist.get(i);
                }
                // One playlist dialog receives the songs of all the selected artists together.
                AddPlaylistDialog.newInstance(playlistAdd).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_delete:
                final List<Long> deleteslist = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] artistListfordelete = MusicPlayer.getSongListForArtist(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int j = 0; j < artistListfordelete.length; j++) {
                        deleteslist.add(artistListfordelete[j]);
                    }
                }
                long[] songIdsToDelete = new long[deleteslist.size()];
                for (int i = 0; i < deleteslist.size(); i++) {
                    songIdsToDelete[i] = deleteslist.get(i);
                }
                // The positions are copied because actionMode.finish() below runs
                // onDestroyActionMode, which clears selectedItemIdList before the dialog is
                // confirmed.
                final List<Integer> posdel = new ArrayList<>();
                for (int l = 0; l < size_selected; l++) {
                    posdel.add(selectedItemIdList.get(l));
                }
                // The dialog only asks for confirmation. The mode is finished at once, and tracks
                // and rows are removed later, in the positive callback.
                showDeleteDialogMultipleArtist(mContext, songIdsToDelete, ArtistAdapter.this, posdel);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
        }
        // Returns true for every item, so the click always counts as handled by this callback.
        return true;
    }

    private class playArtistActionMode extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            return "Executed";
        }
    }

    /**
     * On confirm, deletes every collected track through TimberUtils, then removes the matching
     * rows from arraylist one by one and notifies the adapter for each.
     */
    private void showDeleteDialogMultipleArtist(final Context context, final long[] list, final RecyclerView.Adapter adapter, final List<Integer> selectItemPos) {
        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete the selected Albums?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TimberUtils.deleteTracks(context, list);
                        // Copied into an int array so each remaining position can be shifted as
                        // earlier removals move rows up.
                        int[] positions = new int[selectItemPos.size()];
                        for (int y = 0; y < selectItemPos.size(); y++) {
                            positions[y] = selectItemPos.get(y);
                        }
                        // Removes in selection order and adjusts the rest. Selection [1, 3]: row 1
                        // goes, 3 becomes 2, and index 2 (first row 3) goes next. Selection [3,
                        // 1]: row 3 goes, and 1 is not larger so it stays 1.
                        for (int q = 0; q < selectItemPos.size(); q++) {
                            int removedPos = positions[q];
                            adapter.notifyItemRemoved(positions[q]);
                            arraylist.remove(positions[q]);
                            // positions after the removed item shift down by one
                            for (int next = q + 1; next < selectItemPos.size(); next++) {
                                if (positions[next] > removedPos) {
                                    if (positions[next] > 0) {
                                        positions[next]--;
                                    }
                                }
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel only closes the dialog; no track or row is removed.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs when the mode ends, from finish() or the back button. It resets the mode state so
        // taps navigate again.
        this.actionMode = null;
        multiple_flag = false;
        // Must run before clear() below because it needs the selected positions. The rebinds
        // happen with an empty selection, so the highlight is dropped.
        for (int i = 0; i < selectedItemIdList.size(); i++) {
            notifyItemChanged(selectedItemIdList.get(i));
        }
        // Clearing the shared flag lets the popup menu items work again.
        preferencesUtility.setOnLongClickActiveValue(false);
        selectedItemIdList.clear();
    }

    /**
     * Holds one row's views. It listens for both taps and long presses on the whole row view.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView name;
        protected TextView albums;
        protected View footer;
        FrameLayout frameLayout;
        ImageView popupMenu;
        RelativeLayout relativeLayout;

        public ItemHolder(View view) {
            super(view);
            // Looks up the views by id in item_artist; the popup icon and relativeLayout are the
            // ones the adapter restyles per bind.
            this.frameLayout = (FrameLayout) view.findViewById(R.id.frame);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            this.name = (TextView) view.findViewById(R.id.artist_name);
            this.albums = (TextView) view.findViewById(R.id.album_song_count);
            this.footer = view.findViewById(R.id.footer);
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap is handled only when no selection is active or the active one belongs to this
            // adapter; otherwise it is ignored.
            if (!preferencesUtility.getOnLongClickActiveValue() ||
                    preferencesUtility.getOnLongClickFragmentValue().equals("ArtistAdapter")) {
                if (!multiple_flag) {
                    // The transition name is "transition_artist_art" plus the row position, paired
                    // with a null view.
                    NavigationUtils.navigateToArtist(mContext, arraylist.get
                            (getAdapterPosition()).id, new Pair<View, String>(null, "transition_artist_art" +
                            getAdapterPosition()));
                } else {
                    // In selection mode a tap toggles this row: it is removed if already selected,
                    // otherwise added.
                    int position = getAdapterPosition();
                    boolean flag_pos_checked = false;
                    //checks if the selected item already present then removes it
                    for (int i = 0; i < selectedItemIdList.size(); i++) {
                        if (position == selectedItemIdList.get(i)) {
                            notifyItemChanged(position);
                            // remove takes an int here, so it removes by index i, not the Integer
                            // value.
                            selectedItemIdList.remove(i);
                            flag_pos_checked = true;
                        }
                    }
                    //add the selected item to the list
                    if (!flag_pos_checked) {
                        selectedItemIdList.add(position);
                        notifyItemChanged(position);
                    }
                    // Deselecting the last row ends the mode, and onDestroyActionMode resets the
                    // rest.
                    if (selectedItemIdList.size() == 0) {
                        notifyItemChanged(position);
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                    //refresh title on the action mode
                    if (actionMode != null) {
                        int checked = selectedItemIdList.size();
                        actionMode.setTitle(checked + " Items selected");
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Works only outside selection mode. It selects the pressed row and records the active
            // flag and owner name in preferences so other taps check them. Returning true keeps
            // the long press from also firing onClick.
            if (!multiple_flag) {
                selectedItemIdList.add(getAdapterPosition());
                notifyItemChanged(getAdapterPosition());
                preferencesUtility.setOnLongClickActiveValue(true);
                preferencesUtility.setOnLongClickFragmentValue("ArtistAdapter");
                // startActionMode calls onCreateActionMode and then onPrepareActionMode, which
                // sets the title to "1 Items selected".
                actionMode = v.startActionMode(ArtistAdapter.this);
                multiple_flag = true;
            }
            return true;
        }
    }
}
