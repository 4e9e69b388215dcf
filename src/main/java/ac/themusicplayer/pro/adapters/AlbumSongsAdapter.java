/*
 * Shows one album's songs in a RecyclerView list and turns taps, popup menus and long presses into
 * playback, queue, share, playlist, delete and ringtone actions. Rows are backed by a song list
 * and by an array of song ids kept in the same order. The id array is rebuilt whenever the list
 * changes, so a row's position is also its index into the playback queue. A long press opens a
 * contextual action mode with the adapter itself as the callback; from then on, taps toggle
 * adapter positions in a selection list that the action menu acts on. The multi-select state is
 * also written to shared preferences, and the popup menu and row taps check it so that only the
 * owning adapter reacts while it is on.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.dataloaders.AlbumSongLoader;
import ac.themusicplayer.pro.dialogs.AddPlaylistDialog;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the list adapter and the ActionMode callback; the host must be a MainActivity,
 * since play actions cast the context to reach its panel layout.
 */
public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ItemHolder> implements ActionMode.Callback{
    /**
     * Backing rows; deletes remove entries from this list in place, and a null list is treated by
     * getItemCount as zero rows.
     */
    private List<Song> arraylist;
    /**
     * Kept as an AppCompatActivity for the fragment manager that shows the playlist dialog, and
     * cast to MainActivity for play actions.
     */
    private AppCompatActivity mContext;
    /**
     * Song ids in row order, passed whole to playAll so that a row position works as the start
     * index.
     */
    private long[] songIDs;
    private PreferencesUtility preferencesUtility;
    /**
     * The album whose songs reloadDataSet fetches, and which row taps pass to playAll as the queue
     * source.
     */
    private long albumID;

    /**
     * Adapter positions of the selected rows, in the order they were picked; each is looked up in
     * arraylist when an action runs.
     */
    private List<Integer> selectedItemIdList = new ArrayList<>();

    /**
     * True from a long press until the action mode is destroyed; while it is set, row taps toggle
     * selection instead of starting playback.
     */
    private boolean multiple_flag;


    /**
     * Handle to the open action mode, or null when there is none; used to update its title and to
     * finish it.
     */
    ActionMode actionMode = null;

    public AlbumSongsAdapter(AppCompatActivity context, List<Song> arraylist,long albumID, PreferencesUtility preferencesUtility) {
        this.arraylist = arraylist;
        mContext = context;
        // Any later list change rebuilds songIDs, so playback indices keep matching rows.
        songIDs = getSongIds();
        // A null preferences argument falls back to the app-wide singleton, so later calls on
        // preferencesUtility need no null check.
        if(preferencesUtility==null) {
            this.preferencesUtility = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        } else {
            this.preferencesUtility = preferencesUtility;
        }
        this.albumID = albumID;
    }

    /**
     * Called by the framework after creation and on invalidate; it sets the title to the current
     * count, e.g. "1 Items selected" right after the long press that added the first row.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        int checked =  selectedItemIdList.size();

        if(actionMode!=null){
            actionMode.setTitle(checked + " Items selected");
        }
        return true;
    }

    /**
     * Inflates the action menu, whose item ids are handled by the switch in onActionItemClicked.
     */
    @Override
    public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_menu_albumsongs, menu);
        return true;
    }

    /**
     * Re-queries the album's songs by albumID, swaps in the list and its ids, then redraws every
     * row; updateDataSet alone does not notify.
     */
    public void reloadDataSet(){
        List<Song> songList = AlbumSongLoader.getSongsForAlbum(mContext, albumID);
        updateDataSet(songList);
        notifyDataSetChanged();

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_song, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {

        // While selecting, the popup menu icon is hidden on selected rows so their menu cannot be
        // opened; outside selection it is always shown, undoing any hiding left on a recycled
        // holder.
        if(multiple_flag){
            for(int j=0;j<selectedItemIdList.size();j++){
                if(selectedItemIdList.get(j)==i){
                    itemHolder.menu.setVisibility(View.INVISIBLE);
                    break;
                }else{
                    itemHolder.menu.setVisibility(View.VISIBLE);
                }
            }
        }else{
            itemHolder.menu.setVisibility(View.VISIBLE);
        }

        Song localItem = arraylist.get(i);

        itemHolder.title.setText(localItem.title);

        // The duration is divided by 1000 before formatting, so a value of 215000 is passed as
        // 215.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));

        // In the light and dark themes, rows are striped by position parity, e.g. row 3 in the
        // dark theme is odd and gets dark_window_background_dark; any other theme value leaves
        // rows transparent.
        if (preferencesUtility.getTheme().equals("light")) {
            itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));

            if (i % 2 == 0) {
                itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_light));
            } else
                itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.light_window_background_dark));
        } else if (preferencesUtility.getTheme().equals("dark")) {
            itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));

            if (i % 2 == 0) {
                itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_light));
            } else
                itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_window_background_dark));
        } else {
            itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.toolbarTransparent));

        }

        // The listener is set on every bind because holders are recycled across rows.
        setOnPopupMenuListener(itemHolder);

        // The selection highlight is applied after striping, so it overrides the theme colour on
        // selected rows.
        if(selectedItemIdList.size()!=0){
            for (int y = 0;y<selectedItemIdList.size();y++){
                if (i==selectedItemIdList.get(y)){
                    itemHolder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.checkPrimary));
                }
            }
        }
    }

    /**
     * The menu acts on the row's position when it is opened, as rows above it may have gone.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        // The try only covers registering the listener; exceptions thrown later, when the menu is
        // clicked, happen outside it.
        try {
            itemHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = itemHolder.getAdapterPosition();
                    PopupMenu menu = new PopupMenu(mContext, v);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every menu item is ignored while multi-select is flagged active in
                            // preferences, so the popup does nothing during a selection.
                            if(!preferencesUtility.getOnLongClickActiveValue()) {

                                switch (item.getItemId()) {
                                    // Anchors the panel, then plays the whole album from this row
                                    // after 800 ms; it passes -1 and IdType.NA rather than the
                                    // album id that a row tap uses.
                                    case R.id.popup_song_play:
                                        ((MainActivity) mContext).getPanelLayout().anchorPanel();
                                        Handler queueDelay = new Handler();
                                        queueDelay.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MusicPlayer.playAll(mContext, songIDs, position, -1, TimberUtils.IdType.NA, false);
                                                QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                                                QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                                            }
                                        },800);
                                        break;
                                    case R.id.popup_song_play_next:
                                        // A one-element array, because playNext and addToQueue
                                        // take an array of ids.
                                        long id[] = new long[1];
                                        id[0] = arraylist.get(position).id;
                                        MusicPlayer.playNext(mContext, id, -1, TimberUtils.IdType.NA);
                                        break;
                                    case R.id.popup_share_file:
                                        // Shares the song's stored path as a file URI, with read
                                        // permission granted to the app the user picks.
                                        Uri uri = Uri.parse("file://" + arraylist.get(position).data);
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        share.setType("audio/*");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mContext.startActivity(Intent.createChooser(share, "Share audio File"));
                                        break;
                                    case R.id.popup_song_addto_queue:
                                        long queueIds[] = new long[1];
                                        queueIds[0] = arraylist.get(position).id;
                                        MusicPlayer.addToQueue(mContext, queueIds, -1, TimberUtils.IdType.NA);
                                        break;
                                    case R.id.popup_song_addto_playlist:
                                        AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                        break;
                                    case R.id.popup_song_delete:
                                        long[] deleteIds = new long[1];
                                        deleteIds[0] = arraylist.get(position).id;
                                        // The row is removed only in the confirm callback, and
                                        // songIDs is rebuilt before notifying so playback indices
                                        // match the shortened list.
                                        TimberUtils.showDeleteDialog(mContext, arraylist.get(position).title, deleteIds, new Runnable() {
                                            @Override
                                            public void run() {
                                                arraylist.remove(position);
                                                songIDs = getSongIds();
                                                notifyItemRemoved(position);
                                            }
                                        });
                                        break;
                                    case R.id.edit_tag:
                                        Song song_tag = arraylist.get(position);
                                        NavigationUtils.navigateToEditTagAlbumSongs(mContext,song_tag,222);
                                        break;
                                    case R.id.popup_song_goto_artist:
                                        NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                        break;
                                    case R.id.popup_set_as_ringtone:
                                        // On Marshmallow and later, changing the ringtone needs
                                        // write-settings permission; without it the user is told
                                        // and sent to this app's system settings page, and the
                                        // ringtone is left unchanged.
                                        final Song song = arraylist.get(position);
                                        final Uri ringtoneUri = Uri.parse("file:///" + song.data);
                                        if(TimberUtils.isMarshmallow())
                                        {
                                            if(Settings.System.canWrite(mContext))
                                            {
                                                setAsDefaultRingtone(ringtoneUri);
                                            }
                                            else
                                            {
                                                Toast.makeText(mContext,"To Change the Ringtone, the app needs permission to modify system settings. Please grant permission and try again!!",Toast.LENGTH_LONG).show();
                                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                settingsIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(settingsIntent);


                                            }
                                        }
                                        else
                                        {
                                            // Before Marshmallow the setting is written directly,
                                            // with no permission check.
                                            setAsDefaultRingtone(ringtoneUri);
                                        }
                                        break;
                                    case R.id.popup_set_as_contact_ringtone:
                                        final Song song1 = arraylist.get(position);
                                        final Uri uri1 = Uri.parse("file:///" + song1.data);
                                        if(TimberUtils.isMarshmallow())
                                        {
                                            if(Settings.System.canWrite(mContext))
                                            {
                                                // This case returns true, while the other items fall
                                                // through to return false.
                                                return chooseContactForRingtone(uri1);
                                            }
                                            else
                                            {
                                                Toast.makeText(mContext,"To Change the Ringtone, the app needs permission to modify system settings. Please grant permission and try again!!",Toast.LENGTH_LONG).show();
                                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                settingsIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(settingsIntent);

                                            }
                                        }
                                        else
                                        {
                                            return chooseContactForRingtone(uri1);
                                        }
                                        break;
                                    case R.id.popup_song_goto_album:
                                        NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                        break;
                                }
                            }
                            return false;
                        }
                    });

                    // The menu is inflated from popup_album_detail on each click, after its
                    // listener has been attached.
                    menu.inflate(R.menu.popup_album_detail);
                    menu.show();
                }
            });

        }catch (Exception e){
            System.out.println("Exception at AlbumSongsAdapter 203");
        }
    }

    private boolean chooseContactForRingtone(Uri uri) {
        try {
            // The contact picker activity is looked up by class name at run time; if loading or
            // starting it fails, the error is only logged.
            Class<?> c = Class.forName("ac.themusicplayer.pro.ringroid.ChooseContactActivity");
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClass(mContext, c);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("MuZic Cutter", "Couldn't open Choose Contact window");
        }
        // Reports the click as handled even when the activity failed to open.
        return true;
    }
    /**
     * Writes the URI as the default phone ringtone and confirms with a toast; callers reach it
     * only once canWrite is true, or on releases before Marshmallow.
     */
    private void setAsDefaultRingtone(Uri uri) {



        // Make this file the default ringtone
        RingtoneManager.setActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_RINGTONE, uri);

        Toast.makeText(mContext, R.string.default_notification_success_message,
                Toast.LENGTH_SHORT)
                .show();

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so getSongIds then returns an empty array.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Builds ids in row order so that index i matches row i; e.g. songs with ids 40, 12 and 7 give
     * [40, 12, 7], and tapping row 1 starts at id 12.
     */
    public long[] getSongIds() {
        final long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * Replaces the list and its ids but does not notify; callers must call a notify method, as
     * reloadDataSet does.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();
    }

    @Override
    public boolean onActionItemClicked(final android.view.ActionMode actionMode, MenuItem menuItem) {
        // Captured before any case finishes the action mode, since onDestroyActionMode clears
        // selectedItemIdList.
        final int size_selected = selectedItemIdList.size();
        switch (menuItem.getItemId()) {
            // Starts at the most recently selected row but queues the whole album through songIDs;
            // here playAll runs at once and only the quick-controls refresh is delayed.
            case R.id.popup_song_play:
                ((MainActivity) mContext).getPanelLayout().anchorPanel();
                Handler queueDelay = new Handler();
                queueDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                        QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                    }
                },800);
                // The selection is never empty while the mode is open, because deselecting the
                // last row finishes it, so size_selected-1 is a valid index.
                MusicPlayer.playAll(mContext, songIDs, selectedItemIdList.get(size_selected-1), -1, TimberUtils.IdType.NA, false);
                if(actionMode!=null){
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_play_next:
                // Ids follow selection order, so the songs are queued in the order their rows were
                // tapped.
                long id_next[] = new long[size_selected];
                for(int i=0;i<size_selected;i++) {
                    id_next[i] = arraylist.get(selectedItemIdList.get(i)).id;
                }
                MusicPlayer.playNext(mContext, id_next, -1, TimberUtils.IdType.NA);
                if(actionMode!=null){
                    actionMode.finish();
                }
                break;

            case R.id.popup_share_file:
                ArrayList<Uri> files = new ArrayList<Uri>();

                for(int i=0;i<size_selected;i++) {
                    Uri uri = Uri.parse("file://" + arraylist.get(selectedItemIdList.get(i)).data);
                    files.add(uri);
                }
                // Several files go out in one ACTION_SEND_MULTIPLE intent, as a list of file URIs.
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                share.setType("audio/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(share, "Share audio File"));

                if(actionMode!=null){
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_addto_queue:
                long id[] = new long[size_selected];

                for(int i=0;i<size_selected;i++) {
                    id[i] = arraylist.get(selectedItemIdList.get(i)).id;
                }
                MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                if(actionMode!=null){
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_addto_playlist:
                long[] playlistAdd = new long[size_selected];

                for(int i=0;i<size_selected;i++) {
                    playlistAdd[i] = arraylist.get(selectedItemIdList.get(i)).id;
                }

                // The dialog takes the whole id array, so all selected songs are added in one
                // step.
                AddPlaylistDialog.newInstance(playlistAdd).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                if(actionMode!=null){
                    actionMode.finish();
                }
                break;

            case R.id.popup_song_delete :

                // Positions are copied into deletePos because finishing the action mode just below
                // clears selectedItemIdList before the user confirms.
                long[] deleteIds = new long[size_selected];
                List<Integer> deletePos = new ArrayList<>();

                for(int i=0;i<size_selected;i++) {
                    deleteIds[i] = (int) arraylist.get(selectedItemIdList.get(i)).id;
                    deletePos.add(selectedItemIdList.get(i));
                }
                showDeleteDialogAlbumSongsMultiple(mContext,deleteIds,AlbumSongsAdapter.this,deletePos);
                if(actionMode!=null){
                    actionMode.finish();
                }
                break;

        }
        return true;
    }

    /**
     * Shows a confirm dialog; on Delete it deletes the tracks, then removes their rows and
     * rebuilds songIDs.
     */
    private void showDeleteDialogAlbumSongsMultiple(final Context context, final long[] list, final RecyclerView.Adapter adapter,final List<Integer> selectItemPos){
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
                            // Positions are copied into an array so they can be shifted as earlier
                            // removals move later rows up.
                            int positions[] = new int[selectItemPos.size()];
                            int removedPos = 0;

                            for (int y = 0; y < selectItemPos.size(); y++) {
                                positions[y] = selectItemPos.get(y);
                            }

                            // Each removal shifts every later, higher position down by one while
                            // lower ones keep their index; e.g. with selection [1, 3], row 1 is
                            // removed, 3 becomes 2, and removing index 2 takes the song that was
                            // at 3.
                            for(int q=0;q<selectItemPos.size();q++){
                                removedPos = positions[q];
                                adapter.notifyItemRemoved(positions[q]);
                                arraylist.remove(positions[q]);
                                for(int a=q+1;a<selectItemPos.size();a++)
                                {
                                    if(positions[a]>removedPos)
                                    {
                                        // The > 0 check is always true here, since positions[a] is
                                        // already greater than a position that is at least 0.
                                        if(positions[a]>0)
                                            positions[a]--;
                                    }
                                }
                            }
                            // Rebuilt after all removals so that playback indices match the
                            // remaining rows; an exception thrown during removal is caught and
                            // this rebuild is skipped.
                            songIDs = getSongIds();
                        }catch (Exception e){}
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
     * Runs when the mode finishes, whether from an action or from deselecting the last row; it
     * notifies the selected rows before clearing so they redraw without the highlight and with the
     * menu icon back.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        multiple_flag = false;
        for(int i=0;i<selectedItemIdList.size();i++){
            notifyItemChanged(selectedItemIdList.get(i));
        }
        selectedItemIdList.clear();
        // Clearing the shared flag lets popup menus and taps in other adapters act again.
        preferencesUtility.setOnLongClickActiveValue(false);
    }

    /**
     * Holds one row's views and handles its tap and long press.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        protected TextView title;
        protected TextView duration;
        protected ImageView menu;
        LinearLayout linearLayout;


        public ItemHolder(View view) {
            super(view);
            // The container with id relative is the view that gets striped and highlighted.
            this.linearLayout = (LinearLayout) view.findViewById(R.id.relative);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.duration = (TextView) view.findViewById(R.id.song_duration);
            this.menu = (ImageView) view.findViewById(R.id.popup_menu);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps act unless another adapter owns an active multi-select, as recorded by the
            // adapter name stored in preferences.
            if(!preferencesUtility.getOnLongClickActiveValue() || preferencesUtility.getOnLongClickFragmentValue().equals("AlbumSongsAdapter")) {
                if(!multiple_flag) {
                    ((MainActivity) mContext).getPanelLayout().anchorPanel();
                    Handler queueDelay = new Handler();
                    queueDelay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getAdapterPosition is read when the delayed task runs, 800 ms after
                            // the tap, and passed with albumID as the album queue source.
                            MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), albumID, TimberUtils.IdType.Album, false);
                            QuickControlsFragment.getQuickControlsFragmentInstance().setSlideQueueShort();
                            QuickControlsFragment.getQuickControlsFragmentInstance().updateSongImage();
                        }
                    },800);
                }else{
                    // Toggles this position: if it is already selected it is removed, otherwise it
                    // is appended; e.g. with [2, 5], tapping row 5 leaves [2] and tapping row 7
                    // gives [2, 5, 7].
                    final int position = getAdapterPosition();

                    boolean flag_pos_checked = false;

                    for(int i=0;i<selectedItemIdList.size();i++){
                        if(position == selectedItemIdList.get(i)){
                            notifyItemChanged(position);
                            selectedItemIdList.remove(i);
                            flag_pos_checked = true;
                        }
                    }
                    if(!flag_pos_checked){
                        selectedItemIdList.add(position);
                        notifyItemChanged(position);
                    }
                    // Deselecting the last row ends the action mode, which resets multi-select
                    // through onDestroyActionMode.
                    if(selectedItemIdList.size()==0){
                        notifyItemChanged(position);
                        if(actionMode!=null){
                            actionMode.finish();
                        }
                    }
                    // The title is set directly because the mode is not invalidated after a
                    // toggle.
                    if(actionMode!=null){
                        int checked =  selectedItemIdList.size();
                        actionMode.setTitle(checked + " Items selected");
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the first long press starts a selection; later long presses while selecting
            // just consume the event.
            if(!multiple_flag) {
                selectedItemIdList.add(getAdapterPosition());
                notifyItemChanged(getAdapterPosition());
                // Starting the mode calls back into onCreateActionMode and then
                // onPrepareActionMode on this adapter.
                actionMode = v.startActionMode(AlbumSongsAdapter.this);
                preferencesUtility.setOnLongClickActiveValue(true);
                // Recording this adapter's name lets its own row taps pass the check in onClick,
                // while other lists stand down.
                preferencesUtility.setOnLongClickFragmentValue("AlbumSongsAdapter");
                multiple_flag = true;
            }
            // Returning true consumes the long press, so it is not also delivered as a tap.
            return true;
        }
    }
}
