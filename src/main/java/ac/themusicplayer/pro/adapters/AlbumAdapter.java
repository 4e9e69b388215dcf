/*
 * Shows albums as a RecyclerView list or grid and lets the user act on one album or on a
 * multi-selection of albums. Each row's popup button opens a menu for that album (play, play next,
 * share, queue, playlist, delete, edit tags, go to artist), while a long press starts an
 * ActionMode whose menu runs the same actions on every selected album. Selection state is shared
 * through selectedItemIdList, multiple_flag and actionMode, plus two flags stored in
 * PreferencesUtility that gate popups and row clicks. The order is long press, then taps that
 * toggle rows, then onActionItemClicked, which finishes the mode so onDestroyActionMode clears
 * everything.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.dataloaders.AlbumLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dialogs.AddPlaylistDialog;
import ac.themusicplayer.pro.models.Album;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActionMode.Callback {
    /**
     * View type that getItemViewType reports for ad slots; onCreateViewHolder ignores the type, so
     * these rows still get an ordinary ItemHolder and only the long-press check treats them
     * differently.
     */
    private final int AD_VIEW = 1;
    /**
     * True while multi-selection is running: set in onLongClick, cleared in onDestroyActionMode,
     * and it switches a row tap from opening the album to toggling its selection.
     */
    private boolean multiple_flag;
    private AppCompatActivity mContext;
    private List<Album> arraylist;
    private boolean isGrid;
    /**
     * Snapshot of album ids taken in the constructor; updateDataSet and reloadDataSet do not
     * recompute it.
     */
    private long albumIDs[];
    /**
     * Holds adapter positions, not album ids, in the order the rows were picked; each entry
     * indexes arraylist directly.
     */
    private List<Integer> selectedItemIdList = new ArrayList<>();
    /**
     * Set when a long press starts the mode and reset to null in onDestroyActionMode, so the null
     * checks elsewhere skip work once the mode has ended.
     */
    private ActionMode actionMode = null;
    private PreferencesUtility preferencesUtility;
    /**
     * The list must be assigned before getAlbumIds runs, because that method sizes its array from
     * getItemCount; a null list gives an empty array. A null preferences argument falls back to
     * the app-wide instance.
     */
    public AlbumAdapter(AppCompatActivity context, List<Album> arraylist, PreferencesUtility preferencesUtility) {
        this.arraylist = arraylist;
        this.mContext = context;
        albumIDs = getAlbumIds();
        if (preferencesUtility == null) {
            this.preferencesUtility = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        } else {
            this.preferencesUtility = preferencesUtility;
        }
        // Read once here, so a later change to the grid preference only takes effect in a new
        // adapter.
        isGrid = this.preferencesUtility.isAlbumsInGrid();
    }
    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, Menu menu) {
        // Title shows the live count, e.g. "1 Items selected" right after the first long press.
        int checked = selectedItemIdList.size();
        if (actionMode != null) {
            actionMode.setTitle(checked + " Items selected");
        }
        return true;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The ids in this menu are the ones onActionItemClicked switches on.
        mode.getMenuInflater().inflate(R.menu.action_mode_menu_album, menu);
        return true;
    }
    /**
     * Reloads every album and redraws all rows; albumIDs and any stored selection positions are
     * left as they were.
     */
    public void reloadDataSet() {
        updateDataSet(AlbumLoader.getAllAlbums(mContext));
        notifyDataSetChanged();
    }

    /**
     * Copies each album's id in list order, e.g. albums with ids 10, 20 and 30 give [10, 20, 30].
     */
    public long [] getAlbumIds() {
        long [] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }
    public int getAlbumCount() {
        return arraylist != null ? arraylist.size() : 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemHolder holder;
        if (isGrid) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_grid, null);
            holder = new ItemHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_list, null);
            holder = new ItemHolder(v);
        }
        return holder;
    }
    //Every seventh position after the first two reports the ad view type
    @Override
    public int getItemViewType(int position) {
        // Worked through: positions 7, 14 and 21 give AD_VIEW; position 0 also divides by 7 but
        // fails the position > 1 test and stays 0.
        return  ((position > 1) && ((position%7) == 0)) ? AD_VIEW : 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        int viewType = getItemViewType(i);
        ItemHolder itemHolder = (ItemHolder) holder;
        // The album is read by raw position, so the list must still hold at least i + 1 items when
        // the row binds.
        final Album localItem = arraylist.get(i);
        // A selected row hides its button; the loop stops there, so a later position can't show it.
        if(multiple_flag) {
            try {
                for (int j : selectedItemIdList) {
                    if (j == i) {
                        itemHolder.popupMenu.setVisibility(View.INVISIBLE);
                        break;
                    } else {
                        itemHolder.popupMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e){

            }
        }
        else{
            // Holders are recycled, so the button must be made visible again here or a row could
            // keep the hidden state of an album bound to it earlier.
            itemHolder.popupMenu.setVisibility(View.VISIBLE);
        }
        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        // Light and dark themes stripe rows by parity, even positions 0, 2, 4 taking the lighter
        // shade and odd ones the darker; any other theme string leaves the row transparent. The
        // transparent call at the start of each branch is overwritten by the stripe colour just
        // after it.
        if(preferencesUtility.getTheme().equals("light")){
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_bar_transparent));
            if ((i%2) == 0) {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_light));
            } else {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_dark));
            }
        }
        else if(preferencesUtility.getTheme().equals("dark")){
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_bar_transparent));
            if ((i%2) == 0) {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_light));
            } else {
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_dark));
            }
        }
        else{
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_bar_transparent));
        }
        // Grid rows are reset to full opacity and a clear frame on every bind, so a recycled view
        // drops the highlight of its previous album before the selection check below applies it
        // again.
        if(isGrid){
            itemHolder.relativeLayout.setAlpha(1);
            itemHolder.frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
        }
        // Art is fetched from the album's art URI with no memory caching; the view is cleared
        // before loading so recycled rows don't flash old art, a stock image is shown on failure,
        // and loaded art fades in over 400 ms.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(localItem.id).toString(), itemHolder.albumArt,

                new DisplayImageOptions.Builder().cacheInMemory(false)
                        .showImageOnFail(R.drawable.stock6)
                        .resetViewBeforeLoading(true)
                        .displayer(new FadeInBitmapDisplayer(400)).build());
        if (TimberUtils.isLollipop()) {
            // The name ends with the position and matches the Pair built in ItemHolder.onClick, so
            // the shared-element transition finds this view when the album opens.
            itemHolder.albumArt.setTransitionName("transition_album_art" + i);
        }
        // Selected grid rows get a tinted frame and half-transparent content; selected list rows
        // get the selection colour, which replaces the stripe set above.
        if(isGrid){
            if(selectedItemIdList.size() !=0) {
                for (int y = 0; y < selectedItemIdList.size(); y++) {
                    if (i == selectedItemIdList.get(y)) {
                        itemHolder.frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                        itemHolder.relativeLayout.setAlpha(0.5f);
                    }
                }
            }
        }
        else{
            if(selectedItemIdList.size() !=0) {
                for (int y = 0; y < selectedItemIdList.size(); y++) {
                    if (i == selectedItemIdList.get(y)) {
                        itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                    }
                }
            }
        }
        // The listener is set again on every bind so it always refers to this holder.
        setOnPopupMenuListener(itemHolder);
    }
    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }
    /**
     * A tap on the button does nothing while the stored long-click flag is set, i.e. while any
     * adapter that sets it is in selection mode. Otherwise a new PopupMenu is built on each tap,
     * and each action looks up the album by the position read at tap time.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        try {
            itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position now: rows above it may have gone since it was bound.
                    final int position = itemHolder.getAdapterPosition();
                    if (!preferencesUtility.getOnLongClickActiveValue()) {
                        PopupMenu menu = new PopupMenu(mContext, v);
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.popup_song_play:
                                        ((MainActivity) mContext).getPanelLayout().anchorPanel();
                                        Handler queueDelay = new Handler();
                                        queueDelay.postDelayed(new Runnable() {
                                            public void run() {
                                                QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                                                QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                                            }
                                        }, 800);
                                        long[] albumList = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(position).id);
                                        // An album with a single song is played through playAll,
                                        // any other through playAlbum, both from its first song.
                                        if(albumList.length==1){
                                            MusicPlayer.playAll(mContext, albumList, 0, -1, TimberUtils.IdType.NA, false);
                                        }

                                        else{
                                            MusicPlayer.playAlbum(mContext, arraylist.get(position).id, 0, false);
                                        }

                                        break;

                                    case R.id.popup_song_play_next:
                                        // The album's songs are queued to play right after the
                                        // current song rather than replacing the queue.
                                        long[] id_next = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(position).id);
                                        MusicPlayer.playNext(mContext, id_next, -1, TimberUtils.IdType.NA);
                                        break;

                                    case R.id.popup_share_file:

                                        ArrayList<Uri> files = new ArrayList<Uri>();
                                        int count = MusicPlayer.getSongCountForAlbumInt(mContext, arraylist.get(position).id);
                                        long[] albumListshare = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(position).id);
                                        for (int j = 0; j < count; j++) {
                                            Song song = SongLoader.getSongForID(mContext, albumListshare[j]);
                                            files.add(Uri.parse("file://" + song.data));
                                        }
                                        final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                        break;

                                    case R.id.popup_song_addto_queue:
                                        // Adds the album's songs to the existing queue without
                                        // starting them.
                                        long[] id = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(position).id);
                                        MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                                        break;

                                    case R.id.popup_song_addto_playlist:
                                        // The dialog gets the album's song ids and adds them to
                                        // whatever playlist the user picks.
                                        AddPlaylistDialog.newInstance(MusicPlayer.getSongListForAlbum(mContext, arraylist.get(position).id)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                        break;

                                    case R.id.popup_song_delete:
                                        // The Runnable removes the row at the position captured
                                        // when the popup was tapped, once showDeleteDialogAlbum
                                        // runs it.
                                        long[] albumListfordelete = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(position).id);

                                        TimberUtils.showDeleteDialogAlbum(mContext,arraylist.get(position).title,albumListfordelete,new Runnable() {
                                            @Override
                                            public void run() {
                                                arraylist.remove(position);
                                                notifyItemRemoved(position);
                                            }
                                        });
                                        break;

                                    case R.id.edit_tag:
                                        NavigationUtils.navigateToEditTagFromAlbum(mContext,arraylist.get(position),333);
                                        break;

                                    case R.id.popup_song_goto_artist:
                                        NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                        break;
                                    default:
                                        break;
                                }
                                // Returns false for every item, after the chosen action has been
                                // handled.
                                return false;
                            }
                        });
                        menu.inflate(R.menu.popup_album);
                        menu.show();
                    }
                }
            });
        }
        catch (Exception e){
            System.out.println("Exception at AlbumLoader at 232");
        }
    }
    /**
     * Caches one row's views; the holder itself is the row's click and long-click listener, so
     * both handlers can read its current adapter position.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected View footer;
        RelativeLayout relativeLayout;
        FrameLayout frameLayout;
        protected ImageView popupMenu;
        public ItemHolder(View view) {
            super(view);
            frameLayout = (FrameLayout) view.findViewById(R.id.frame);
            title = (TextView) view.findViewById(R.id.album_title);
            artist = (TextView) view.findViewById(R.id.album_artist);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            footer = view.findViewById(R.id.footer);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }


        @Override
        public boolean onLongClick(View v) {
            // A long press starts selection only when no selection is already running and the
            // row is not an ad slot, so positions 7, 14 and so on never start it.
            if((getItemViewType() != AD_VIEW)&&(!multiple_flag)) {
                // The position is recorded and the row marked for a redraw; the rebind happens on
                // a later layout pass, by which time multiple_flag is true and the row shows as
                // selected. The two preference values block popup buttons and row taps elsewhere,
                // startActionMode calls onCreateActionMode and onPrepareActionMode, and returning
                // true keeps the same press from also firing onClick.
                selectedItemIdList.add(getAdapterPosition());
                notifyItemChanged(getAdapterPosition());
                preferencesUtility.setOnLongClickActiveValue(true);
                preferencesUtility.setOnLongClickFragmentValue("AlbumAdapter");
                actionMode =v.startActionMode(AlbumAdapter.this);
                multiple_flag = true;
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            int position;
            // Taps are handled when no selection mode is recorded, or when the recorded one
            // belongs to this adapter under the tag "AlbumAdapter".
            if(!preferencesUtility.getOnLongClickActiveValue() || preferencesUtility.getOnLongClickFragmentValue().equals("AlbumAdapter")) {
                if (!multiple_flag) {
                    NavigationUtils.navigateToAlbum(mContext, arraylist.get(getAdapterPosition()).id,

                            new Pair<View, String>(albumArt, "transition_album_art" + getAdapterPosition()));

                } else {
                    // A tap toggles the row: with [2, 5] selected, tapping 5 leaves [2] and
                    // tapping 7 gives [2, 7]. A position is only added when not already present,
                    // so at most one entry matches and removing it inside the loop is a single
                    // removal.
                    position = getAdapterPosition();
                    boolean flag_pos_checked = false;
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
                    // Clearing the last selection finishes the mode, and onDestroyActionMode then
                    // resets the flags and preference values.
                    if (selectedItemIdList.size() == 0) {
                        notifyItemChanged(position);
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                    if (actionMode != null) {
                        int checked = selectedItemIdList.size();
                        actionMode.setTitle(checked + " Items selected");
                    }
                }
            }
        }
    }
    /**
     * Swaps in the new list only; callers must notify the adapter themselves, as reloadDataSet
     * does.
     */
    public void updateDataSet(List<Album> arraylist) {
        this.arraylist = arraylist;
    }
    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // The count is read once, before any branch finishes the mode and empties the list.
        final int size_selected = selectedItemIdList.size();
        switch (menuItem.getItemId()) {
            case R.id.popup_song_play:
                ((MainActivity) mContext).getPanelLayout().anchorPanel();
                // Song ids are joined in selection order, not list order: picking the album at
                // position 4 (2 songs) then position 1 (3 songs) gives 5 ids, with position 4's
                // songs first, and play starts at index 0.
                List<Long> albumSongList = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] albumList = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int k = 0; k < albumList.length; k++) {
                        albumSongList.add(albumList[k]);
                    }
                }
                // Unboxes the collected ids into the primitive array that MusicPlayer takes.
                long[] playSongIds = new long[albumSongList.size()];
                for (int y = 0; y < albumSongList.size(); y++) {
                    playSongIds[y] = albumSongList.get(y);
                }
                MusicPlayer.playAll(mContext, playSongIds, 0, -1, TimberUtils.IdType.NA, false);
                Handler queueDelay = new Handler();
                queueDelay.postDelayed(new Runnable() {
                    public void run() {
                        QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                        QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                    }
                }, 800);
                // Finishing the mode triggers onDestroyActionMode, which clears the selection and
                // restores the popup buttons.
                if(actionMode!=null) {
                    actionMode.finish();
                }
                break;
            case R.id.popup_song_play_next:
                // Same joining as play, but the songs go in right after the current track.
                List<Long> id_next = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] albumList = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int k = 0; k < albumList.length; k++) {
                        id_next.add(albumList[k]);
                    }
                }
                long[] nextSongIds = new long[id_next.size()];
                for (int y = 0; y < id_next.size(); y++) {
                    nextSongIds[y] = id_next.get(y);
                }
                MusicPlayer.playNext(mContext, nextSongIds, -1, TimberUtils.IdType.NA);
                if(actionMode!=null) {
                    actionMode.finish();
                }
                break;
            case R.id.popup_share_file:
                ArrayList<Uri> files = new ArrayList<Uri>();
                for (int i = 0; i < size_selected; i++) {
                    int count = MusicPlayer.getSongCountForAlbumInt(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    long[] albumListshare = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int j = 0; j < count; j++) {
                        Song song = SongLoader.getSongForID(mContext, albumListshare[j]);
                        files.add(Uri.parse("file://" + song.data));
                    }
                }

                final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                share.setType("audio/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                if(actionMode!=null) {
                    actionMode.finish();
                }
                break;
            case R.id.popup_song_addto_queue:
                // Same joining as play; the songs are appended to the queue.
                List<Long> queueSongList = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] albumList = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int k = 0; k < albumList.length; k++) {
                        queueSongList.add(albumList[k]);
                    }
                }
                long[] queueSongIds = new long[queueSongList.size()];
                for (int y = 0; y < queueSongList.size(); y++) {
                    queueSongIds[y] = queueSongList.get(y);
                }
                MusicPlayer.addToQueue(mContext, queueSongIds, -1, TimberUtils.IdType.NA);
                if(actionMode!=null) {
                    actionMode.finish();
                }
                break;
            case R.id.popup_song_addto_playlist:
                // All selected albums' song ids go to one AddPlaylistDialog, so a single pick adds
                // every song.
                List<Long> finalalbumlist = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] albumList = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int j = 0; j < albumList.length; j++) {
                        finalalbumlist.add(albumList[j]);
                    }
                }
                long [] playlistAdd = new long [finalalbumlist.size()];
                for(int i = 0;i<finalalbumlist.size();i++){
                    playlistAdd[i] = finalalbumlist.get(i);
                }
                AddPlaylistDialog.newInstance(playlistAdd).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

                if(actionMode!=null) {
                    actionMode.finish();
                }
                break;
            case R.id.popup_song_delete:
                // Positions are copied into posdel because finishing the mode below empties
                // selectedItemIdList, while the dialog's callback runs only later, when the user
                // confirms.
                List<Long> deleteslist = new ArrayList<>();
                for (int i = 0; i < size_selected; i++) {
                    long[] albumListfordelete = MusicPlayer.getSongListForAlbum(mContext, arraylist.get(selectedItemIdList.get(i)).id);
                    for (int j = 0; j < albumListfordelete.length; j++) {
                        deleteslist.add(albumListfordelete[j]);
                    }
                }
                long [] albumListfordeletefinal = new long[deleteslist.size()];
                List<Integer> posdel = new ArrayList<>();
                for(int l =0;l<size_selected;l++){
                    posdel.add(selectedItemIdList.get(l));
                }
                for(int i = 0;i<deleteslist.size();i++){
                    albumListfordeletefinal[i] = deleteslist.get(i);
                }
                // The mode ends right after the dialog appears, without waiting for the answer; a
                // cancel therefore still leaves the rows deselected.
                showDeleteDialogMultipleAlbum(mContext,albumListfordeletefinal,this,posdel);
                if(actionMode!=null) {
                    actionMode.finish();
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * On Delete, every collected track is deleted first and then each chosen row is removed. Each
     * removal shifts later positions down, so the remaining entries above the removed one are
     * lowered by one.
     */
    private void showDeleteDialogMultipleAlbum(final Context context, final long[] list, final RecyclerView.Adapter adapter, final List<Integer> selectItemPosAlbum) {
        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete the selected Albums?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TimberUtils.deleteTracks(context,list);
                        // The positions are copied into an int array so the shifting below leaves
                        // the passed list untouched.
                        int [] positions = new int[selectItemPosAlbum.size()];
                        for(int y =0;y<selectItemPosAlbum.size();y++){
                            positions[y]=selectItemPosAlbum.get(y);
                        }
                        // Worked through with [2, 5, 3]: removing 2 lowers the rest to [4, 2];
                        // removing 4 leaves 2 alone, since it is not above 4; the last pass
                        // removes 2, which is the original row 3.
                        for(int q= 0;q<selectItemPosAlbum.size();q++) {
                            int removedPos = positions[q];
                            adapter.notifyItemRemoved(positions[q]);
                            arraylist.remove(positions[q]);
                            for(int a = q+1;a<selectItemPosAlbum.size();a++){
                                if(positions[a]>removedPos && positions[a]>0){
                                    positions[a] = (positions[a]-1);
                                }
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel only closes the dialog; nothing is deleted and no rows change.
                        dialog.dismiss();
                    }
                })
                .show();
    }
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // The flag is cleared before the selected rows are redrawn, so they rebind with visible
        // popup buttons and no highlight. Resetting the preference value lets popup buttons work
        // again; the list is cleared last because the loop above reads it.
        this.actionMode = null;
        multiple_flag =false;
        for(int i =0;i<selectedItemIdList.size();i++) {
            notifyItemChanged(selectedItemIdList.get(i));
        }
        preferencesUtility.setOnLongClickActiveValue(false);
        selectedItemIdList.clear();
    }
}
