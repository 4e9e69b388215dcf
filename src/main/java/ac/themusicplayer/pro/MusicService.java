package ac.themusicplayer.pro;

import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.provider.MusicDB;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue of song ids on one MediaPlayer. Screens reach it through MusicPlayer's local
 * binding and learn of changes from the META_CHANGED, PLAYSTATE_CHANGED and QUEUE_CHANGED
 * broadcasts.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "MusicService";

    /**
     * Actions MusicIntentReceiver sends by explicit intent.
     */
    public static final String TOGGLEPAUSE_ACTION = "ac.themusicplayer.togglepause";
    public static final String NEXT_ACTION = "ac.themusicplayer.next";
    public static final String PREVIOUS_ACTION = "ac.themusicplayer.previous";
    public static final String PLAY_ACTION = "ac.themusicplayer.play";
    /**
     * Sent by the sleep timer's alarm and by MusicIntentReceiver.
     */
    public static final String PAUSE_ACTION = "ac.themusicplayer.pause";

    /**
     * Broadcast when the current song changes.
     */
    public static final String META_CHANGED = "ac.themusicplayer.metachanged";
    /**
     * Broadcast when playback starts or stops.
     */
    public static final String PLAYSTATE_CHANGED = "ac.themusicplayer.playstatechanged";
    /**
     * Broadcast when songs are added to or removed from the queue.
     */
    public static final String QUEUE_CHANGED = "ac.themusicplayer.queuechanged";

    /**
     * Where enqueue puts the songs: right after the current one, or at the end.
     */
    public static final int NEXT = 2;
    /**
     * Any action other than NEXT appends at the end.
     */
    public static final int LAST = 3;

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * A user going back after this many ms of a song restarts it instead.
     */
    private static final int RESTART_THRESHOLD = 2000;

    private final IBinder mBinder = new LocalBinder();
    private final Random mRandom = new Random();

    private MediaPlayer mPlayer;
    private final List<Long> mQueue = new ArrayList<>();
    /**
     * -1 means there is no queue song: either the queue is empty or a file outside the media store
     * is loaded.
     */
    private int mPlayPos = -1;
    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_NONE;

    /**
     * The loaded song; id -1 for a file opened outside the media store.
     */
    private Song mCurrent;
    /**
     * True once mCurrent is prepared, so duration, position and start are valid.
     */
    private boolean mPrepared;
    private boolean mIsPlaying;
    /**
     * True until the loaded song has been started once, so it goes to the history once per play.
     */
    private boolean mHistoryPending;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One player serves the whole service lifetime. load resets it for each song, and
        // onDestroy releases it.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent. A null action matches no branch
        // and does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (TOGGLEPAUSE_ACTION.equals(action)) {
            playOrPause();
        } else if (NEXT_ACTION.equals(action)) {
            next();
        } else if (PREVIOUS_ACTION.equals(action)) {
            previous(false);
        } else if (PAUSE_ACTION.equals(action)) {
            pause();
        } else if (PLAY_ACTION.equals(action)) {
            play();
        }
        // A killed service is not recreated until something binds or sends an action again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        mPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mRepeatMode == REPEAT_CURRENT) {
            // Reloading rather than seeking sets the history flag again, so each repeat counts as
            // a new play. This also repeats a file opened outside the media store.
            load(mCurrent, true);
            return;
        }
        int pos = getNextPosition(false);
        if (pos < 0) {
            // End of the queue: stay on the last song, which plays again from its start if resumed.
            mIsPlaying = false;
            // Resuming after the queue ran out counts as a new play in the history.
            mHistoryPending = true;
            notifyChange(PLAYSTATE_CHANGED);
        } else {
            mPlayPos = pos;
            openCurrent(true);
        }
    }

    /**
     * Replaces the queue with the list and plays from the position, or from the first song if the
     * position is outside the list.
     */
    public void open(long[] list, int position) {
        mQueue.clear();
        for (long id : list) {
            mQueue.add(id);
        }
        // An out-of-range position falls back to 0. For example, position 5 in a 3-song list plays
        // index 0.
        mPlayPos = position >= 0 && position < list.length ? position : 0;
        // QUEUE_CHANGED goes out before load sends META_CHANGED for the new song.
        notifyChange(QUEUE_CHANGED);
        openCurrent(true);
    }

    /**
     * Adds the songs right after the current one (NEXT) or at the end (LAST). With an empty queue
     * the songs become the queue and start playing.
     */
    public void enqueue(long[] list, int action) {
        if (mQueue.isEmpty()) {
            open(list, 0);
            return;
        }
        // Example: queue [a,b,c] playing b at 1; NEXT with [x,y] gives [a,b,x,y,c]. mPlayPos stays
        // valid because nothing is inserted before it.
        int at = action == NEXT ? mPlayPos + 1 : mQueue.size();
        for (long id : list) {
            mQueue.add(at++, id);
        }
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Loads the file without starting it; playOrPause starts it. A file the media store knows
     * becomes a one-song queue, any other file plays alone with id -1.
     */
    public void openFile(String path) {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{path}, null);
        // Only the first match is used; no match gives id -1.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        mQueue.clear();
        if (id != -1) {
            mQueue.add(id);
            mPlayPos = 0;
            notifyChange(QUEUE_CHANGED);
            openCurrent(false);
        } else {
            // -1 keeps play() from reloading a queue song, and getNextPosition sees an empty queue
            // and stops.
            mPlayPos = -1;
            notifyChange(QUEUE_CHANGED);
            load(new Song(-1, -1, -1, new File(path).getName(), MediaStore.UNKNOWN_STRING,
                    MediaStore.UNKNOWN_STRING, 0, 0, path), false);
        }
    }

    /**
     * Removes every occurrence of the songs from the queue. If the current song goes, the song
     * that followed it is loaded, playing if the removed one was.
     */
    public void removeTracks(long[] ids) {
        int removedBefore = 0;
        boolean currentRemoved = false;
        // Walking backwards means a removal never shifts an index that has not been checked yet.
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (contains(ids, mQueue.get(i))) {
                mQueue.remove(i);
                // Each removal before the current song shifts it one place left. Example:
                // [a,b,c,d] playing c at 2, removing a gives mPlayPos 1.
                if (i < mPlayPos) {
                    removedBefore++;
                } else if (i == mPlayPos) {
                    currentRemoved = true;
                }
            }
        }
        // When the current song itself was removed, the shifted index now names the song that
        // followed it. Example: [a,b,c,d] playing b, removing b leaves mPlayPos 1, which is c.
        mPlayPos -= removedBefore;
        notifyChange(QUEUE_CHANGED);
        if (!currentRemoved) {
            return;
        }
        if (mQueue.isEmpty()) {
            clearQueue();
            return;
        }
        if (mPlayPos >= mQueue.size()) {
            // Removing the last song while it is current wraps to the first song.
            mPlayPos = 0;
        }
        // mIsPlaying still holds the removed song's state. If the next song fails to load, load
        // reports playback as stopped.
        openCurrent(mIsPlaying);
    }

    /**
     * Empties the queue and stops playback.
     */
    public void clearQueue() {
        mQueue.clear();
        mPlayPos = -1;
        mCurrent = null;
        mPrepared = false;
        mIsPlaying = false;
        // Puts the player back to idle, so nothing stays loaded.
        mPlayer.reset();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void playOrPause() {
        if (mIsPlaying) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (!mPrepared) {
            // Nothing loaded yet (or loading failed): try the current queue song again.
            if (mPlayPos >= 0) {
                openCurrent(true);
            }
            return;
        }
        mPlayer.start();
        mIsPlaying = true;
        if (mHistoryPending) {
            mHistoryPending = false;
            // Files outside the media store have id -1 and never reach the history.
            if (mCurrent.id != -1) {
                MusicDB.getInstance(this).addToHistory(mCurrent.id);
            }
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        if (!mIsPlaying) {
            return;
        }
        mPlayer.pause();
        mIsPlaying = false;
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * The user's next: in order it wraps from the last song to the first.
     */
    public void next() {
        int pos = getNextPosition(true);
        if (pos < 0) {
            return;
        }
        mPlayPos = pos;
        openCurrent(true);
    }

    /**
     * Restarts the song if more than two seconds in (unless forced), else plays the previous one,
     * wrapping from the first song to the last.
     */
    public void previous(boolean force) {
        // position() is 0 while nothing is prepared, so an unloaded song always steps back instead
        // of restarting.
        if (!force && position() > RESTART_THRESHOLD) {
            seek(0);
            return;
        }
        if (mQueue.isEmpty()) {
            return;
        }
        // From 0, or from -1 with a non-empty queue, this wraps to the last song.
        mPlayPos = mPlayPos > 0 ? mPlayPos - 1 : mQueue.size() - 1;
        openCurrent(true);
    }

    public void cycleRepeat() {
        // Cycles in the order none, all, current, then back to none.
        if (mRepeatMode == REPEAT_NONE) {
            mRepeatMode = REPEAT_ALL;
        } else if (mRepeatMode == REPEAT_ALL) {
            mRepeatMode = REPEAT_CURRENT;
        } else {
            mRepeatMode = REPEAT_NONE;
        }
    }

    public void cycleShuffle() {
        // Any mode other than SHUFFLE_NONE cycles back to SHUFFLE_NONE.
        mShuffleMode = mShuffleMode == SHUFFLE_NONE ? SHUFFLE_NORMAL : SHUFFLE_NONE;
    }

    public void setShuffleMode(int mode) {
        mShuffleMode = mode;
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * @return the playback position in ms
     */
    public long position() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return the current song's length in ms
     */
    public long duration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public void seek(long position) {
        if (mPrepared) {
            // MediaPlayer takes the position as int ms.
            mPlayer.seekTo((int) position);
        }
    }

    public String getTrackName() {
        return mCurrent != null ? mCurrent.title : null;
    }

    public String getArtistName() {
        return mCurrent != null ? mCurrent.artistName : null;
    }

    public long getAlbumId() {
        return mCurrent != null ? mCurrent.albumId : -1;
    }

    public long getAudioId() {
        return mCurrent != null ? mCurrent.id : -1;
    }

    public int getQueuePosition() {
        return mPlayPos;
    }

    public long[] getQueue() {
        long[] queue = new long[mQueue.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = mQueue.get(i);
        }
        return queue;
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    /**
     * @param fromUser true for the user's next, which wraps at the end whatever the repeat mode
     * @return the queue position to play after the current one, or -1 to stop
     */
    private int getNextPosition(boolean fromUser) {
        int size = mQueue.size();
        if (size == 0) {
            return -1;
        }
        // Needs at least 2 songs; with a single song the loop could never pick a different
        // position. Shuffle ignores the repeat mode and never ends the queue.
        if (mShuffleMode == SHUFFLE_NORMAL && size > 1) {
            int pos;
            do {
                pos = mRandom.nextInt(size);
            } while (pos == mPlayPos);
            return pos;
        }
        if (mPlayPos + 1 < size) {
            return mPlayPos + 1;
        }
        // Example: 3 songs, current at 2. A user next or REPEAT_ALL gives 0; otherwise -1 ends
        // playback.
        return fromUser || mRepeatMode == REPEAT_ALL ? 0 : -1;
    }

    private void openCurrent(boolean start) {
        // Requires mPlayPos to be within the queue.
        load(SongLoader.getSongForID(this, mQueue.get(mPlayPos)), start);
    }

    /**
     * Prepares the song's file on the player, and starts it if asked.
     */
    private void load(Song song, boolean start) {
        mCurrent = song;
        // Cleared before the reset so a failed load leaves position, duration and seek reading 0
        // or doing nothing.
        mPrepared = false;
        mHistoryPending = true;
        // The player only takes a new data source from its idle state.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(song.data);
            mPlayer.prepare();
            mPrepared = true;
        } catch (IOException | IllegalArgumentException e) {
            // An unreadable or missing file leaves the song loaded but not playable.
            Log.w(TAG, "Cannot play " + song.data, e);
        }
        // Sent even when preparing failed, so screens still show the song that could not play.
        notifyChange(META_CHANGED);
        if (start && mPrepared) {
            play();
        } else if (mIsPlaying) {
            mIsPlaying = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private void notifyChange(String what) {
        // The broadcast carries only the action, so receivers read the new state back from the
        // service.
        sendBroadcast(new Intent(what));
    }
}
