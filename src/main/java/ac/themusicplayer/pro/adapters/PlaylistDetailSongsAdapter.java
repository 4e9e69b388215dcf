/*
 * Backs a RecyclerView of a playlist's songs, showing each row's title, artist and duration, with
 * a popup menu per row for playing, queueing, sharing, deleting, tag editing or removing the song
 * from the playlist. A long press starts a contextual action mode. In that mode taps toggle rows
 * in and out of selectedItemIdList, which holds row positions, and the action menu applies the
 * same operations to every picked row. arraylist and songIDs are kept parallel, with songIDs
 * rebuilt from arraylist by removeSongAt and updateDataSet, because playback passes the whole
 * songIDs array with a row position as its start index. A shared preference flag records that
 * multi-selection is active, and the row popup's actions run only while that flag is off.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dialogs.AddPlaylistDialog;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;
import ac.themusicplayer.pro.widgets.BubbleTextGetter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDetailSongsAdapter extends RecyclerView.Adapter<PlaylistDetailSongsAdapter.ItemHolder> implements BubbleTextGetter, ActionMode.Callback {

    private AppCompatActivity mContext;
    /**
     * Songs shown, in row order; row positions from the selection and the popup index straight
     * into it, and a null list shows no rows.
     */
    private List<Song> arraylist;
    /**
     * Ids of arraylist in the same order, handed whole to playback with a row position as the
     * start index; it must be rebuilt after arraylist changes or that index points at the wrong
     * song.
     */
    private long[] songIDs;
    /**
     * Playlist that the removal actions take songs out of; it stays 0 until setPlaylistId is
     * called.
     */
    private long playlistId;
    boolean animate;
    private boolean isPlaylist;

    private PreferencesUtility preferencesUtility;

    /**
     * Row positions, not song ids, in the order the rows were picked; the first entry comes from
     * the long press that starts selection.
     */
    public List<Integer> selectedItemIdList = new ArrayList<>();

    private ActionMode actionMode = null;
    /**
     * True from the long press that opens the action mode until onDestroyActionMode; while true,
     * taps toggle selection instead of playing.
     */
    private boolean multiple_flag;

    /**
     * Highest position animated so far, starting at -1 so that row 0 animates on its first bind.
     */
    private int lastPosition = -1;

    /**
     * Fetched once here; each use checks it for null.
     */
    QuickControlsFragment quickControlsFragment;


    public PlaylistDetailSongsAdapter(AppCompatActivity context, List<Song> arraylist, boolean isPlaylistSong,
                              boolean animate,PreferencesUtility preferencesUtility) {
        this.arraylist = arraylist;
        mContext = context;
        this.isPlaylist = true;
        // Must come after the arraylist assignment, since getSongIds reads the list through
        // getItemCount.
        songIDs = getSongIds();
        this.animate = animate;
        // A null argument falls back to the app-wide instance, so every later preferencesUtility
        // call has an object to use.
        if (preferencesUtility==null){
            this.preferencesUtility=ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        }else {
            this.preferencesUtility=preferencesUtility;
        }

        quickControlsFragment=QuickControlsFragment.getQuickControlsFragmentInstance();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title counts the picked rows, e.g. 3 picks give "3 Items selected".
        int checked = selectedItemIdList.size();
        if (mode != null) {
            mode.setTitle(checked + " Items selected");
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Only inflates the menu; onActionItemClicked handles its items, which share ids with the
        // row popup.
        mode.getMenuInflater().inflate(R.menu.action_mode_menu_playlist, menu);
        return true;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song_playlist, null);
        ItemHolder viewHolder = new ItemHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int i) {

        // i is the row position and indexes arraylist directly.
        Song localItem = arraylist.get(i);

        // Outside selection mode every row shows its menu button; inside it, the button's state
        // depends on whether this row is picked.
        if (multiple_flag) {
            try {
                // A selected row hides its button; the loop stops there, so a later entry can't
                // show it.
                for (int j : selectedItemIdList) {
                    if (j == i) {
                        itemHolder.popupMenu.setVisibility(View.INVISIBLE);
                        break;
                    } else {
                        itemHolder.popupMenu.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }else{
            itemHolder.popupMenu.setVisibility(View.VISIBLE);
        }

        // The duration is divided by 1000 before formatting, so 215000 is passed as 215.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));
        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);

        // Colours and background are reset on every bind because holders are recycled; without
        // this, a row reused from a picked one would keep its highlight.
        itemHolder.title.setTextColor(mContext.getResources().getColor(R.color.my_new_white));
        itemHolder.artist.setTextColor(mContext.getResources().getColor(R.color.my_secondary_text_color));
        itemHolder.duration.setTextColor(mContext.getResources().getColor(R.color.my_secondary_text_color));
        itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));


        // Paints the highlight over the reset background when this row's position is in the
        // selection.
        if (selectedItemIdList.size() != 0) {
            for (int y = 0; y < selectedItemIdList.size(); y++) {

                if (i == selectedItemIdList.get(y)) {
                    itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                }
            }

        }

        // With animations on, Lollipop and later animate any bind, while older versions animate
        // only rows past position 10; setAnimation narrows this further to positions above
        // lastPosition.
        if (preferencesUtility.getAnimations()){
            if (TimberUtils.isLollipop()){
                setAnimation(itemHolder.itemView,i);

            }else {
                if (i > 10) {
                    setAnimation(itemHolder.itemView, i);
                }
            }
        }

        // A new click listener is attached on each bind, replacing the one from the holder's
        // previous row.
        setOnPopupMenuListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes getSongIds return an empty array.
        return (null != arraylist ? arraylist.size() : 0);
    }

    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        try {
            itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The row's position now: rows above it may have gone since it was bound.
                    final int position = itemHolder.getAdapterPosition();
                    // A fresh PopupMenu is built on every click, anchored to the tapped button.
                    PopupMenu popupMenu = new PopupMenu(mContext, v);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // While the shared long-click flag is set, the menu still opens but
                            // its items do nothing.
                            if (!preferencesUtility.getOnLongClickActiveValue()) {
                                switch (item.getItemId()) {
                                    case R.id.popup_song_play:
                                        // Plays the whole list with this row as the start index,
                                        // e.g. tapping the third row passes position 2 together
                                        // with all the ids.
                                        MusicPlayer.playAll(mContext, songIDs, position, -1,
                                                TimberUtils.IdType.NA, false);
                                        if (quickControlsFragment != null) {
                                            quickControlsFragment.setSlideQueueShort();
                                            quickControlsFragment.updateSongImage();
                                        }
                                        break;
                                    case R.id.popup_song_play_next:
                                        // A one-element array, because the player calls take
                                        // arrays of ids.
                                        long[] id_next = {
                                                arraylist.get(position).id};
                                        MusicPlayer.playNext(mContext, id_next, -1, TimberUtils.IdType.NA);
                                        break;

                                    case R.id.popup_share_file:
                                        // Shares the song's path on disk as a file URI, and the
                                        // read-permission flag travels with the intent to the
                                        // chosen app.
                                        Uri uri = Uri.parse("file://" + arraylist.get(position).data);
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                        break;

                                    case R.id.popup_song_addto_queue:
                                        long[] id = {
                                                arraylist.get(position).id};
                                        MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                                        break;
                                    case R.id.popup_song_addto_playlist:
                                        AddPlaylistDialog.newInstance(
                                                arraylist.get(position),1).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                        break;

                                    case R.id.popup_song_delete:
                                        long[] deleteIds = {
                                                arraylist.get(position).id};
                                        // The row leaves this list only when showDeleteDialog runs
                                        // this callback.
                                        TimberUtils.showDeleteDialog(mContext, arraylist.get(position).title, deleteIds, new Runnable() {
                                            @Override
                                            public void run() {
                                                removeSongAt(position);
                                                notifyItemRemoved(position);
                                            }
                                        });
                                        break;

                                    case R.id.popup_song_remove_playlist:
                                        System.out.println("popup_song_remove_playlist  "+position+"   array   "+arraylist.get(position).id);
                                        // Removes the song by id from playlistId, then updates
                                        // this list in place instead of reloading it.
                                        TimberUtils.removeFromPlaylist(mContext, arraylist.get(position).id, playlistId);
                                        notifyItemRemoved(position);
                                        notifyDataSetChanged();
                                        removeSongAt(position);
                                        break;
                                    case R.id.edit_tag:
                                        Song song_tag = arraylist.get(position);
                                        // 111 is the request code passed along for the tag editor.
                                        NavigationUtils.navigateToEditTagSongs(mContext, song_tag, 111);
                                        break;
                                    default:
                                        // do nothing

                                }
                            }
                            // Returns false in every case, handled or not.
                            return false;
                        }
                    });

                    popupMenu.inflate(R.menu.popup_playlist_detail);
                    popupMenu.show();

                    // Set after inflate and show, forcing the remove item visible whatever the
                    // menu resource declares.
                    popupMenu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(true);

                }
            });

        }catch (Exception e){
            // An exception while attaching only prints a message, and binding carries on.
            System.out.println("Exception at PlaylistDetailSongsAdapter at 232");
        }
    }

    public long[] getSongIds() {
        // Builds a fresh array with one id per row in row order; for a null or empty list its
        // length is 0.
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        String firstChar = "";
        if (arraylist != null && arraylist.size() != 0) {
            // Uses the first character of the title at pos: a digit gives "#" and anything else
            // gives itself, e.g. "7 Rings" gives "#" and "Hello" gives "H"; an empty list gives
            // "".
            Character ch = arraylist.get(pos).title.charAt(0);
            if (Character.isDigit(ch))
                firstChar = "#";
            else {
                firstChar = Character.toString(ch);
            }
        }
        return firstChar;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the furthest animated row slide in, so scrolling back up does not
        // replay the animation; e.g. once rows 0 to 8 have animated, rebinding row 4 does nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void reloadDataSet() {

        // The same songs, read again for their edited tags.
        List<Song> songs = new ArrayList<>();
        // Walks songIDs in order, so the rows come back in the same order.
        for (long id : songIDs) {
            songs.add(SongLoader.getSongForID(mContext, id));
        }
        // updateDataSet only swaps the data and the ids; the notify after it redraws the rows.
        updateDataSet(songs);
        notifyDataSetChanged();
    }

    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        // Rebuilt from the new list so that playback start indexes match its rows.
        this.songIDs = getSongIds();
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        try {


            // Counted once before the switch; each loop below walks the selection in pick order.
            int size_selected = selectedItemIdList.size();
            switch (item.getItemId()) {
                case R.id.popup_song_play:
                    // Starts at the row picked last, e.g. a selection of [4, 1] plays the whole
                    // list from row 1.
                    MusicPlayer.playAll(mContext, songIDs, selectedItemIdList.get(selectedItemIdList.size() - 1), -1,
                            TimberUtils.IdType.NA, false);
                    if (quickControlsFragment != null) {
                        quickControlsFragment.setSlideQueueShort();
                        quickControlsFragment.updateSongImage();
                    }
                    if (mode != null) {
                        // Finishing the mode runs onDestroyActionMode, which clears the selection,
                        // so each case reads the selection before this call.
                        mode.finish();
                    }
                    break;

                case R.id.popup_song_play_next:
                    long[] id_next = new long[size_selected];
                    for (int i = 0; i < size_selected; i++) {
                        id_next[i] = arraylist.get(selectedItemIdList.get(i)).id;
                    }
                    MusicPlayer.playNext(mContext, id_next, -1, TimberUtils.IdType.NA);
                    if (mode != null) {
                        mode.finish();
                    }
                    break;
                case R.id.popup_share_file:
                    ArrayList<Uri> files = new ArrayList<>();
                    for (int i = 0; i < size_selected; i++) {
                        files.add(Uri.parse("file://" + arraylist.get(selectedItemIdList.get(i)).data));
                    }
                    Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    share.setType("audio/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(share, "Share audio File"));

                    if (mode != null) {
                        mode.finish();
                    }

                    break;

                case R.id.popup_song_addto_queue:
                    long[] id = new long[size_selected];
                    for (int i = 0; i < size_selected; i++) {
                        id[i] = arraylist.get(selectedItemIdList.get(i)).id;
                    }
                    MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                    if (mode != null) {
                        mode.finish();
                    }
                    break;
                case R.id.popup_song_addto_playlist:
                    long[] playlistAdd = new long[size_selected];
                    for (int i = 0; i < size_selected; i++) {
                        playlistAdd[i] = arraylist.get(selectedItemIdList.get(i)).id;
                    }

                    AddPlaylistDialog.newInstance(playlistAdd)
                            .show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                    if (mode != null) {
                        mode.finish();
                    }
                    break;

                case R.id.popup_song_delete:

                    long[] deleteIds = new long[size_selected];
                    // The positions are copied into their own list because finishing the mode
                    // below clears selectedItemIdList before the user answers the dialog.
                    List<Integer> deletePos=new ArrayList<>();
                    for (int i = 0; i < size_selected; i++) {
                        deleteIds[i] = (int) arraylist.get(selectedItemIdList.get(i)).id;
                        deletePos.add(selectedItemIdList.get(i));
                    }
                    // The dialog is only shown here; the tracks are deleted and the rows removed
                    // in its positive callback.
                    showDeleteDialogMultiple(mContext, deleteIds, this,deletePos);

                    if (mode != null) {
                        mode.finish();
                    }
                    break;

                case R.id.popup_song_remove_playlist:
                    // From the last row up, so each removal leaves the rows still to go in place.
                    List<Integer> removePos = new ArrayList<>(selectedItemIdList);
                    // Sorting largest first means each removal only shifts rows that have already
                    // been handled.
                    Collections.sort(removePos, Collections.<Integer>reverseOrder());
                    for (int pos : removePos) {
                        TimberUtils.removeFromPlaylist(mContext, arraylist.get(pos).id, playlistId);
                        removeSongAt(pos);
                        notifyItemRemoved(pos);
                    }

                    if (mode != null) {
                        mode.finish();
                    }
                    break;
            }
        }catch (Exception e){
            // An exception in any action is printed, and the click is still reported as handled.
            System.out.println("Exception at PlaylistDetailSongsAdapter 441");
        }
        return true;
    }

    private void showDeleteDialogMultiple(final Context context, final long[] list, final RecyclerView.Adapter adapter, final List<Integer> selectItemPos) {
        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete the selected songs?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback(){

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletes the tracks first, then removes their rows from this list.
                        TimberUtils.deleteTracks(context, list);
                        try{
                            // Works on a copy of the positions so that later entries can be
                            // shifted as rows go.
                            int[]positions=new int[selectItemPos.size()];
                            for (int y=0;y<selectItemPos.size();y++){
                                positions[y]=selectItemPos.get(y);
                            }
                            // With picks [2, 5, 3], removing row 2 shifts the rest to 4 and 2;
                            // rows 4 and 2 then go, which were originally rows 5 and 3.
                            for (int q=0;q<selectItemPos.size();q++){
                               int removedPos=positions[q];
                                adapter.notifyItemRemoved(positions[q]);
                                removeSongAt(positions[q]);

                                // positions after the removed one move down by one
                                for(int a=q+1;a<selectItemPos.size();a++){
                                    if (positions[a]>removedPos){
                                        if (positions[a]>0){
                                            positions[a]=positions[a]-1;
                                        }
                                    }
                                }
                            }

                        }catch (Exception e){

                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback(){

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel only closes the dialog, and nothing is deleted.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resets the mode state so that the next long press starts a new selection.
        actionMode = null;
        multiple_flag = false;
        // Each picked row is notified before the list is cleared, while its position is still
        // known; the rebinds then find an empty selection and drop the highlight.
        for (int i : selectedItemIdList) {
            notifyItemChanged(i);
        }

        // Clearing the shared flag turns the row popup actions back on.
        preferencesUtility.setOnLongClickActiveValue(false);
        selectedItemIdList.clear();
    }

    public Song getSongAt(int i) {
        return arraylist.get(i);
    }

    public void addSongTo(int i, Song song) {
        arraylist.add(i, song);
    }

    public void removeSongAt(int i) {
        // Rebuilding songIDs after each removal keeps the start index used by playAll on the right
        // song.
        arraylist.remove(i);
        songIDs = getSongIds();

    }

    public void setPlaylistId(long playlistId) {
        // Read by both remove-from-playlist actions.
        this.playlistId = playlistId;
    }


    /**
     * Holder for one row; the whole row, not just its menu button, takes taps and long presses.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected ImageView albumArt;
        protected RelativeLayout relativeLayout;
        protected TextView title, artist, duration;
        protected ImageView popupMenu;

        public ItemHolder(View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            duration = (TextView) view.findViewById(R.id.song_duration);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);

            // The menu button gets its own listener at bind time, separate from these row
            // listeners.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(final View v) {

            try {
                // Acts when no selection mode is flagged, or when the flag was set by this
                // adapter's own long press.
                if (!preferencesUtility.getOnLongClickActiveValue() || preferencesUtility.getOnLongClickFragmentValue().equals("PlaylistDetailSongsAdapter")) {
                    if (!multiple_flag) {
                        Handler handler = new Handler();
                        // Playback runs 100 ms later through a Handler on the clicking thread, and
                        // getAdapterPosition is read when the runnable runs.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, TimberUtils.IdType.NA, false);
                                if (quickControlsFragment != null) {
                                    quickControlsFragment.setSlideQueueShort();
                                    quickControlsFragment.updateSongImage();
                                }
                            }
                        }, 100);


                    } else if (multiple_flag) {
                        int position = getAdapterPosition();
                        boolean flag_pos_checked = false;
                        // A tap on a picked row removes it from the selection and a tap on any
                        // other row adds it; either way the row rebinds to update its highlight.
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

                        // Unpicking the last row ends the action mode, which in turn resets the
                        // shared flag and the mode state.
                        if (selectedItemIdList.size() == 0) {
                            notifyItemChanged(position);
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }

                        // Keeps the title in step with the count, as onPrepareActionMode does.
                        if (actionMode != null) {
                            int checked = selectedItemIdList.size();
                            actionMode.setTitle(checked + " Items selected");
                        }
                    }
                }

            }catch (Exception e){

            }
        }

        @Override
        public boolean onLongClick(final View v) {
            // Only the first long press starts a selection; later ones are consumed without any
            // change.
            if (!multiple_flag) {
                selectedItemIdList.add(getAdapterPosition());
                notifyItemChanged(getAdapterPosition());
                preferencesUtility.setOnLongClickActiveValue(true);
                // This tag is what lets onClick accept taps while the shared flag is on.
                preferencesUtility.setOnLongClickFragmentValue("PlaylistDetailSongsAdapter");
                // The adapter itself is the callback, so the action menu and its handling come
                // from the methods above.
                actionMode = v.startActionMode(PlaylistDetailSongsAdapter.this);
                multiple_flag = true;

            }
            // Returning true consumes the press, so the row's onClick does not also fire.
            return true;
        }
    }


}
