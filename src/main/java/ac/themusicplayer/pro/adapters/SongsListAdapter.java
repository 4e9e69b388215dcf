/*
 * Backs a RecyclerView of songs: it binds each Song to a row, gives each row a popup menu of
 * actions, and runs a long-press multi-select mode through an ActionMode. arraylist holds the
 * data, and songIDs is a snapshot of its ids that is passed to MusicPlayer.playAll as the whole
 * queue. selectedItemIdList holds the selected adapter positions: onLongClick starts the mode,
 * onClick toggles rows, onActionItemClicked applies one action to every selected song and finishes
 * the mode, and onDestroyActionMode resets the state. A preference flag records that selection is
 * active and which adapter owns it, and both row clicks and popup items check it.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.activities.MainActivity;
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.ItemHolder>
        implements BubbleTextGetter, ActionMode.Callback {

    /**
     * Read only by the "remove from playlist" popup item; it stays 0 until setPlaylistId is
     * called.
     */
    private long playlistId;
    /**
     * Backing list, changed in place by addSongTo and removeSongAt, so a list passed in must
     * support add and remove.
     */
    public List<Song> arraylist;
    private AppCompatActivity mContext;
    /**
     * True from the first long press until onDestroyActionMode; while it is set, row taps toggle
     * selection instead of playing.
     */
    private boolean multiple_flag;
    /**
     * Adapter positions, not song ids, kept in the order they were selected; the last entry is
     * where multi-select play starts.
     */
    private List<Integer> selectedItemIdList = new ArrayList<>();
    private int lastPosition = -1;
    /**
     * Non-null only while the selection action mode is shown; onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode actionMode = null;
    /**
     * Snapshot of song ids used as the play queue, rebuilt with the list: in the constructor,
     * updateDataSet and removeSongAt.
     */
    private long[] songIDs;
    private PreferencesUtility mPreferences;

    public SongsListAdapter(AppCompatActivity context, List<Song> list, PreferencesUtility mPreferences) {
        arraylist = list;
        mContext = context;
        // Runs after arraylist is assigned because getSongIds reads it through getItemCount; a
        // null list gives an empty array.
        songIDs = getSongIds();
        // A null argument falls back to the app-wide PreferencesUtility singleton.
        if (mPreferences == null)
            this.mPreferences = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        else
            this.mPreferences = mPreferences;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Counts the current selection for the title, e.g. three selected rows show "3 Items
        // selected".
        int checked = selectedItemIdList.size();
        if (actionMode != null) {
            actionMode.setTitle(checked + " Items selected");
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_menu, menu);
        // Returning true lets the selection action mode start with the inflated menu.
        return true;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the item layout's root are
        // not applied.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_song, null);

        ItemHolder holder = new ItemHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {

        // Each bind sets every view again, because holders are recycled and keep the values of the
        // row they showed before.
        Song localItem = arraylist.get(position);
        // set 3 dot menu according to multiple selection status first
        if (multiple_flag) {
            try {
                // When the selection is not empty, the popup button ends up hidden if this
                // position is selected and visible otherwise; a match breaks out of the loop so
                // nothing later makes it visible again.
                for (int j : selectedItemIdList) {
                    if (j == position) {
                        itemHolder.popupMenu.setVisibility(View.INVISIBLE);
                        break;
                    } else {
                        itemHolder.popupMenu.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            itemHolder.popupMenu.setVisibility(View.VISIBLE);
        }
        // Duration is stored in milliseconds and passed in whole seconds, e.g. 215000 ms passes
        // 215.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));

        itemHolder.title.setText(localItem.title);

        itemHolder.artist.setText(localItem.artistName);


        // In the light and dark themes, the transparent colour is replaced at once by a colour
        // chosen by parity. Positions 0, 2, 4 get the "light" shade and 1, 3, 5 the "dark" one.
        // Any other theme value keeps the transparent colour.
        if (mPreferences.getTheme().equals("light")) {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
            if (position % 2 == 0)
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_light));
            else
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_dark));
        } else if (mPreferences.getTheme().equals("dark")) {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));

            if (position % 2 == 0)
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_light));
            else
                itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_dark));
        } else {
            itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));
        }

        // set background color of item if selected with long press
        if (selectedItemIdList.size() != 0) {
            for (int y : selectedItemIdList) {
                if (position == y) {
                    itemHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                }
            }
        }

        // The listener is attached again on each bind and reads the holder's position when tapped.
        setOnPopupMenuListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which also keeps getSongIds and the bubble text
        // working.
        return (arraylist != null ? arraylist.size() : 0);
    }

    /**
     * Setting the onclick for ItemMenu ,i.e, the 3 dot menu of the item<p/>
     * <b>Use:</b> To select operations that user can choose, like Add Song to Queue/Playlist, Delete song and other.
     *
     * @param itemHolder The SongsList view.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder) {

        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's position now: rows above it may have gone since it was bound.
                final int position = itemHolder.getAdapterPosition();

                PopupMenu popupMenu = new PopupMenu(mContext, v);

                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {


                                try {
                                    // Items act only when no long-press selection is active;
                                    // otherwise the menu still opens but each item does nothing.
                                    if (!mPreferences.getOnLongClickActiveValue())
                                        switch (item.getItemId()) {
                                            case R.id.popup_song_play_next:
                                                // Queues just this one song to play after the
                                                // current track.
                                                long id_next[] = {arraylist.get(position).id};
                                                MusicPlayer.playNext(mContext, id_next, -1, TimberUtils.IdType.NA);

                                                break;
                                            case R.id.popup_song_play:

                                                ((MainActivity) mContext).getPanelLayout().anchorPanel();
                                                // The Runnable captures position and reads songIDs
                                                // when it runs, so the whole list becomes the queue
                                                // and starts at this row.
                                                Handler queueDelay = new Handler();
                                                // Playback and the quick-control refresh run 800 ms
                                                // after the panel is anchored.
                                                queueDelay.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MusicPlayer.playAll(mContext, songIDs, position, -1, TimberUtils.IdType.NA, false);
                                                        QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                                                        QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                                                    }
                                                }, 800);

                                                break;
                                            case R.id.popup_song_remove_playlist:

                                                // Removes the song from the playlist held in
                                                // playlistId, then from the local list; removeSongAt
                                                // rebuilds songIDs before the row removal is
                                                // announced.
                                                TimberUtils.removeFromPlaylist(mContext, arraylist.get(position).id, playlistId);
                                                removeSongAt(position);
                                                notifyItemRemoved(position);

                                                break;
                                            case R.id.popup_song_delete:
                                                long deleteIds[] = {arraylist.get(position).id};
                                                // The row is removed only after the dialog confirms
                                                // the delete, through this Runnable; cancelling
                                                // leaves the list unchanged.
                                                TimberUtils.showDeleteDialog(mContext, arraylist.get(position).title, deleteIds, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        removeSongAt(position);
                                                        notifyItemRemoved(position);
                                                    }
                                                });

                                                break;
                                            case R.id.popup_song_addto_queue:
                                                long[] id = {arraylist.get(position).id};
                                                MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);

                                                break;
                                            case R.id.popup_song_addto_playlist:

                                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

                                                break;
                                            case R.id.popup_song_goto_album:
                                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                                break;
                                            case R.id.popup_song_goto_artist:
                                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                                break;

                                            case R.id.popup_share_file:
                                                // The position is boxed into the AsyncTask, which
                                                // looks up the song and opens the share chooser.
                                                new ShareFile().execute(new Integer(position));
                                                break;

                                            case R.id.popup_set_as_ringtone:
                                                Song song = arraylist.get(position);
                                                // Builds a file Uri from the song's data path; it
                                                // becomes the new default ringtone.
                                                Uri uri = Uri.parse("file:///" + song.data);

                                                // When TimberUtils.isMarshmallow() holds, writing
                                                // system settings needs the user's grant, which
                                                // Settings.System.canWrite reports. Without the
                                                // grant, the code opens this package's
                                                // write-settings screen and the user must choose the
                                                // item again afterwards.
                                                if (TimberUtils.isMarshmallow()) {
                                                    //only Marshmallow or higher

                                                    if (Settings.System.canWrite(mContext)) {
                                                        setAsDefaultRingtone(uri);
                                                    } else {
                                                        Toast.makeText(mContext, "To Change the Ringtone, the app needs permission to modify system settings. Please grant permission and try again!!", Toast.LENGTH_LONG).show();

                                                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                        settingsIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                                        // Adds the new-task flag to the settings intent
                                                        // before it is started.
                                                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        mContext.startActivity(settingsIntent);
                                                    }
                                                } else {
                                                    setAsDefaultRingtone(uri);
                                                }

                                                break;

                                            case R.id.popup_set_as_contact_ringtone:
                                                Song song1 = arraylist.get(position);
                                                Uri uri1 = Uri.parse("file:///" + song1.data);
                                                if (TimberUtils.isMarshmallow()) {
                                                    // only for Marshmallow or higher
                                                    if (Settings.System.canWrite(mContext)) {
                                                        // Returns the helper's result (always true) straight
                                                        // from the listener, skipping the final return
                                                        // false.
                                                        return chooseContactForRingtone(uri1);
                                                    } else {
                                                        Toast.makeText(mContext, "To Change the Ringtone, the app needs permission to modify system settings. Please grant permission and try again!!", Toast.LENGTH_LONG).show();

                                                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                        settingsIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        mContext.startActivity(settingsIntent);
                                                    }


                                                } else {
                                                    return chooseContactForRingtone(uri1);
                                                }
                                                break;

                                            case R.id.edit_tag:
                                                Song song_tag = arraylist.get(position);
                                                NavigationUtils.navigateToEditTagSongs(mContext, song_tag, 111);
                                                break;

                                            default:
                                                break;
                                        }
                                } catch (Exception e) {

                                }

                                // Reached by every item except the contact-ringtone branches that
                                // return early.
                                return false;
                            }
                        });

                // The menu is inflated and shown only after its click listener is set.
                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();

            }
        });

    }

    private boolean chooseContactForRingtone(Uri uri) {
        try {
            // The activity class is looked up by name at run time; if it cannot be found or
            // started, the failure is only logged.
            Class<?> c = Class
                    .forName("ac.themusicplayer.pro.ringroid.ChooseContactActivity");
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClass(mContext, c);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("MuZic Cutter", "Couldn't open Choose Contact window");
        }
        // Returns true whether or not the activity started.
        return true;
    }

    private void setAsDefaultRingtone(Uri uri) {
        // Writes the system default ringtone; on newer versions the callers check the
        // write-settings grant before calling this.
        RingtoneManager.setActualDefaultRingtoneUri(
                mContext,
                RingtoneManager.TYPE_RINGTONE,
                uri);
        Toast.makeText(
                mContext, R.string.default_notification_success_message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * @return The array of song Ids
     */
    public long[] getSongIds() {
        // Sized from getItemCount, so a null list yields an empty array rather than throwing.
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * @param pos The current position in list
     * @return The character to show in the scroll bubble
     */
    @Override
    public String getTextToShowInBubble(int pos) {
        String text = "";
        // An empty or null list shows an empty bubble.
        if (arraylist != null && arraylist.size() != 0) {
            Character ch = arraylist.get(pos).title.charAt(0);
            // Titles that start with a digit are grouped under "#", e.g. "99 Luftballons" shows
            // "#" and "Yesterday" shows "Y".
            if (Character.isDigit(ch)) {
                text = "#";
            } else {
                text = Character.toString(ch);
            }
        }
        return text;
    }

    public void reloadDataSet() {
        // Replaces the contents with every song from SongLoader, whatever list the adapter was
        // built with.
        List<Song> list = SongLoader.getAllSongs(mContext);
        updateDataSet(list);
        // The whole list changed, so a full refresh is needed; updateDataSet does not notify on
        // its own.
        notifyDataSetChanged();
    }

    public void updateDataSet(List<Song> arraylist) {
        // Callers must call notifyDataSetChanged themselves; only the queue snapshot is rebuilt
        // here.
        this.arraylist = arraylist;
        this.songIDs = getSongIds();
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        // Read once before the switch, because finishing the mode clears selectedItemIdList.
        int size_selected = selectedItemIdList.size();
        try {
            switch (menuItem.getItemId()) {
                // Playback starts at once at the last selected position, and only the
                // quick-control refresh waits 800 ms. The queue is the whole list, not just the
                // selection, e.g. a selection of [4, 1] starts playing row 1 in the full list.
                case R.id.popup_song_play:
                    ((MainActivity) mContext).getPanelLayout().anchorPanel();
                    Handler queueDelay = new Handler();
                    queueDelay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                            QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                        }
                    }, 800);
                    MusicPlayer.playAll(mContext, songIDs, selectedItemIdList.get(selectedItemIdList.size() - 1), -1, TimberUtils.IdType.NA, false);

                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    break;
                case R.id.popup_song_play_next:

                    // Ids are collected in selection order, which is also the order they are
                    // queued to play next.
                    long[] id_next = new long[size_selected];
                    for (int i = 0; i < size_selected; i++) {
                        id_next[i] = arraylist.get(selectedItemIdList.get(i)).id;
                    }
                    MusicPlayer.playNext(mContext, id_next, -1, TimberUtils.IdType.NA);
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;

                case R.id.popup_share_file:
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    for (int i = 0; i < size_selected; i++) {
                        // Builds one file Uri per selected song for a single multi-file share
                        // intent.
                        files.add(Uri.parse("file://" + arraylist.get(selectedItemIdList.get(i)).data));
                    }
                    Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    share.setType("audio/*");
                    // Grants receivers read access to the shared Uris.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;
                case R.id.popup_song_addto_queue:
                    long[] id = new long[size_selected];
                    for (int i = 0; i < size_selected; i++) {
                        id[i] = arraylist.get(selectedItemIdList.get(i)).id;
                    }

                    MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    break;
                case R.id.popup_song_addto_playlist:

                    long[] playlistAdd = new long[size_selected];
                    for (int i = 0; i < size_selected; i++) {
                        playlistAdd[i] = arraylist.get(selectedItemIdList.get(i)).id;
                    }
                    // Uses the array form of the dialog so every selected song goes to one
                    // playlist.
                    AddPlaylistDialog.newInstance(playlistAdd).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");

                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    break;
                case R.id.popup_song_delete:

                    // The ids and positions are copied before the mode finishes. finish() runs
                    // below, before the user answers the dialog, and onDestroyActionMode clears
                    // selectedItemIdList, so the dialog must work from these copies.
                    long[] deleteIds = new long[size_selected];
                    List<Integer> deletePos = new ArrayList<>();

                    for (int i = 0; i < size_selected; i++) {
                        deleteIds[i] = (int) arraylist.get(selectedItemIdList.get(i)).id;
                        deletePos.add(selectedItemIdList.get(i));

                    }
                    // Passes this adapter so the dialog's callback can announce removals on it.
                    showDeleteDialogMultiple(mContext, deleteIds, this, deletePos);


                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    break;

            }
        } catch (Exception e) {
            // Any exception is only printed, and the click still reports as handled.
            System.out.println("Exception at SongsListAdapter 437");
        }

        return true;
    }


    /**
     * Deletes the tracks only on the positive button, then removes their rows from the adapter one
     * at a time; the negative button just dismisses.
     */
    private void showDeleteDialogMultiple(final Context context, final long[] list, final RecyclerView.Adapter adapter, final List<Integer> selectItemPos) {

        new MaterialDialog.Builder(context)
                .title("Delete song?")
                .content("Are you sure you want to delete the selected songs?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TimberUtils.deleteTracks(context, list);

                        try {
                            // Copied to an int array so the remaining positions can be shifted in
                            // place as rows disappear.
                            int positions[] = new int[selectItemPos.size()];
                            for (int y = 0; y < selectItemPos.size(); y++)
                                positions[y] = selectItemPos.get(y);

                            // Positions are removed in selection order, not sorted order. After
                            // removing positions[q], every later position above it moves down by one so
                            // it still points at the same song. For example, a selection of [2, 5,
                            // 3] becomes remove 2, then 4 (was 5), then 2 (was 3).
                            for (int q = 0; q < selectItemPos.size(); q++) {
                                int removedPos = positions[q];
                                // Here the removal is announced before the list changes, while the
                                // single-delete path removes first and then announces.
                                adapter.notifyItemRemoved(positions[q]);
                                removeSongAt(positions[q]);


                                for (int a = q + 1; a < selectItemPos.size(); a++) {
                                    if (positions[a] > removedPos) {
                                        if (positions[a] > 0)
                                            positions[a]--;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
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


    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing actionMode and multiple_flag makes row taps play songs again.
        this.actionMode = null;
        multiple_flag = false;

        // Each selected row is refreshed while the list still holds its positions, so it rebinds
        // without the highlight.
        for (int i : selectedItemIdList) {
            notifyItemChanged(i);
        }
        // Releases the shared selection flag so popup menu items act again.
        mPreferences.setOnLongClickActiveValue(false);
        selectedItemIdList.clear();

    }

    /**
     * Returns the song for the particular position
     *
     * @param index The position in the list
     */
    public Song getSongAt(int index) {


        // Throws for an index outside the list, as List.get does.
        return arraylist.get(index);


    }

    public void addSongTo(int index, Song song) {
        // Does not rebuild songIDs or notify, so the caller must refresh both the queue snapshot
        // and the view.
        arraylist.add(index, song);
    }

    public void removeSongAt(int pos) {
        // Rebuilding songIDs keeps the play queue in step with the rows; the caller still has to
        // announce the removal.
        arraylist.remove(pos);
        songIDs = getSongIds();
    }

    public void setPlaylistId(long playlistId) {
        // Only the "remove from playlist" popup item reads this id.
        this.playlistId = playlistId;
    }

    /**
     * ViewHolder containing the views used by individual list items
     */
    public class ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        protected ImageView albumArt;
        protected RelativeLayout relativeLayout;
        protected TextView title;
        protected TextView artist;
        protected TextView duration;
        protected ImageView popupMenu;

        public ItemHolder(View view) {
            super(view);

            // Looks up the row's views once here, so binding only sets their contents.
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            duration = (TextView) view.findViewById(R.id.song_duration);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);

            // The whole row takes taps and long presses, apart from the popup button, which has
            // its own listener.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public boolean onLongClick(View v) {
            // Only the first long press starts the mode; later ones are consumed without changing
            // the selection.
            if (!multiple_flag) {
                // Added before the mode starts, so the count shown in its title already includes
                // this row.
                selectedItemIdList.add(getAdapterPosition());
                notifyItemChanged(getAdapterPosition());

                actionMode = v.startActionMode(SongsListAdapter.this);

                mPreferences.setOnLongClickActiveValue(true);
                // Records this adapter as the owner of the selection, which onClick checks before
                // handling a tap.
                mPreferences.setOnLongClickFragmentValue("SongsListAdapter");
                multiple_flag = true;
            }
            return true;
        }

        @Override
        public void onClick(final View v) {

            // If the active selection belongs to another screen, taps on this list are ignored.
            if (mPreferences.getOnLongClickActiveValue()) {
                if (!mPreferences.getOnLongClickFragmentValue().equals("SongsListAdapter")) {
                    return;
                }
            }

            if (!multiple_flag) {
                Handler queueDelay = new Handler();
                // Playback starts 800 ms after the tap, and the position is read when the Runnable
                // runs.
                queueDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, TimberUtils.IdType.NA, false);
                        QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                        QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                    }
                }, 800);

                // The panel is anchored only if MainActivity has one.
                if (((MainActivity) mContext).getPanelLayout() != null)
                    ((MainActivity) mContext).getPanelLayout().anchorPanel();
            } else {
                int position = getAdapterPosition();
                boolean flag_pos_checked = false;
                // Toggles this position: List.remove(int) removes by index, not by value. E.g.
                // with [3, 7], tapping row 7 removes index 1 and leaves [3], and tapping row 5
                // then gives [3, 5].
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
                // When the last selected row is cleared, the mode finishes; onDestroyActionMode
                // then sets actionMode to null, so the title update below is skipped.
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

    /**
     * Shares one song: the boxed position selects it, and an ACTION_SEND chooser is started with
     * read access granted for its file Uri.
     */
    private class ShareFile extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            Uri uri = Uri.parse("file://" + arraylist.get(params[0]).data);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("audio/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            mContext.startActivity(Intent.createChooser(share, "Share audio File"));
            return null;
        }

    }

}
