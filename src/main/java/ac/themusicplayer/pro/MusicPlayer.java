package ac.themusicplayer.pro;

import ac.themusicplayer.pro.dataloaders.AlbumSongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.List;

/**
 * Static entry points the screens use to drive MusicService. Every call is a no-op, or returns
 * 0, -1, false or null, while no service is bound.
 */
public class MusicPlayer {

    /**
     * Set once a binding connects, and cleared when the last binding is released.
     */
    public static MusicService mService = null;

    /**
     * Counts live bindings. mService is cleared only when the count drops to zero, so one screen
     * unbinding while another is still bound keeps the service reference.
     */
    private static int sBindCount = 0;

    /**
     * What bindToService returns and unbindFromService takes back.
     */
    public static final class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        private ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Binds to MusicService, creating it if needed. The callback, if any, hears of the connection
     * after mService is set.
     */
    public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds because MusicService.onBind returns its LocalBinder for this
                // same-process binding.
                mService = ((MusicService.LocalBinder) service).getService();
                if (callback != null) {
                    callback.onServiceConnected(name, service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback != null) {
                    callback.onServiceDisconnected(name);
                }
                // The callback is told before mService is cleared, so it can still reach the
                // service while handling the disconnect.
                mService = null;
            }
        };
        context.bindService(new Intent(context, MusicService.class), conn,
                Context.BIND_AUTO_CREATE);
        // Counted when binding is requested, not on connection, so a screen that unbinds before
        // the connection arrives still leaves the count balanced.
        sBindCount++;
        return new ServiceToken(context, conn);
    }

    public static void unbindFromService(ServiceToken token) {
        token.mContext.unbindService(token.mConnection);
        // Pre-decrement: two bindings need two unbinds before mService goes to null.
        if (--sBindCount == 0) {
            mService = null;
        }
    }

    /**
     * Replaces the queue with the list and plays from position. sourceId and idType say where the
     * list came from; the queue does not keep them.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId,
                               TimberUtils.IdType idType, boolean forceShuffle) {
        // An empty list returns early because the service's open would otherwise have no song at
        // position 0 to load.
        if (mService == null || list.length == 0) {
            return;
        }
        // True turns shuffle on, but false leaves the current mode as it is. Shuffle only affects
        // the songs picked after the first one.
        if (forceShuffle) {
            mService.setShuffleMode(MusicService.SHUFFLE_NORMAL);
        }
        mService.open(list, position);
    }

    public static void playNext(Context context, long[] list, long sourceId,
                                TimberUtils.IdType idType) {
        if (mService != null) {
            // With an empty queue the service makes these songs the queue and starts playing them.
            mService.enqueue(list, MusicService.NEXT);
        }
    }

    public static void addToQueue(Context context, long[] list, long sourceId,
                                  TimberUtils.IdType idType) {
        if (mService != null) {
            mService.enqueue(list, MusicService.LAST);
        }
    }

    /**
     * Behaves exactly like playNext.
     */
    public static void playNextArtist(Context context, long[] list, long sourceId,
                                      TimberUtils.IdType idType) {
        playNext(context, list, sourceId, idType);
    }

    /**
     * Behaves exactly like addToQueue.
     */
    public static void addToQueueArtist(Context context, long[] list, long sourceId,
                                        TimberUtils.IdType idType) {
        addToQueue(context, list, sourceId, idType);
    }

    /**
     * Plays the album's songs from the position in the album, or from its first song when the
     * album has fewer songs.
     */
    public static void playAlbum(Context context, long albumId, int position,
                                 boolean forceShuffle) {
        // A position past the album's end falls back to 0 in MusicService.open. For example,
        // position 7 in a 5-song album plays the first song.
        playAll(context, getSongListForAlbum(context, albumId), position, albumId,
                TimberUtils.IdType.Album, forceShuffle);
    }

    /**
     * Plays the artist's songs from the position in the list, or from its first song when the
     * artist has fewer songs.
     */
    public static void playArtist(Context context, long artistId, int position,
                                  boolean forceShuffle) {
        playAll(context, getSongListForArtist(context, artistId), position, artistId,
                TimberUtils.IdType.Artist, forceShuffle);
    }

    /**
     * @return the album's song ids in the album's song order
     */
    public static long[] getSongListForAlbum(Context context, long albumId) {
        List<Song> songs = AlbumSongLoader.getSongsForAlbum(context, albumId);
        // Ids keep the order the loader returned the songs in.
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    public static int getSongCountForAlbumInt(Context context, long albumId) {
        return AlbumSongLoader.getSongsForAlbum(context, albumId).size();
    }

    /**
     * @return the artist's song ids in the artist song sort order of the preferences
     */
    public static long[] getSongListForArtist(Context context, long artistId) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.ARTIST_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1",
                new String[]{String.valueOf(artistId)},
                PreferencesUtility.getInstance(context).getArtistSongSortOrder());
        // The array is sized from the row count before reading. The index advances once per row
        // moved to.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }

    public static int getSongCountForArtist(Context context, long artistId) {
        // Runs the full sorted id query just to take its length.
        return getSongListForArtist(context, artistId).length;
    }

    /**
     * Takes the songs off the queue, e.g. once they are deleted.
     */
    public static void removeTracks(long[] ids) {
        if (mService != null) {
            mService.removeTracks(ids);
        }
    }

    public static void clearQueue() {
        if (mService != null) {
            mService.clearQueue();
        }
    }

    /**
     * Loads the file as the only song, paused; playOrPause starts it.
     */
    public static void openFile(String path) {
        if (mService != null) {
            mService.openFile(path);
        }
    }

    public static void playOrPause() {
        if (mService != null) {
            mService.playOrPause();
        }
    }

    public static void next() {
        if (mService != null) {
            mService.next();
        }
    }

    /**
     * @param force true to go to the previous song even when more than two seconds in
     */
    public static void previous(Context context, boolean force) {
        if (mService != null) {
            mService.previous(force);
        }
    }

    public static void cycleShuffle() {
        if (mService != null) {
            mService.cycleShuffle();
        }
    }

    /**
     * @return 0 off, 1 on
     */
    public static int getShuffleMode() {
        // The unbound fallback equals SHUFFLE_NONE.
        return mService != null ? mService.getShuffleMode() : 0;
    }

    public static void cycleRepeat() {
        if (mService != null) {
            mService.cycleRepeat();
        }
    }

    /**
     * @return 0 off, 1 repeat the current song, 2 repeat the queue
     */
    public static int getRepeatMode() {
        // The unbound fallback equals REPEAT_NONE.
        return mService != null ? mService.getRepeatMode() : 0;
    }

    public static boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    /**
     * @return the playback position in ms
     */
    public static long position() {
        return mService != null ? mService.position() : 0;
    }

    /**
     * @return the current song's length in ms
     */
    public static long duration() {
        return mService != null ? mService.duration() : 0;
    }

    /**
     * @param position in ms
     */
    public static void seek(long position) {
        if (mService != null) {
            mService.seek(position);
        }
    }

    public static String getTrackName() {
        return mService != null ? mService.getTrackName() : null;
    }

    public static String getArtistName() {
        return mService != null ? mService.getArtistName() : null;
    }

    public static long getCurrentAlbumId() {
        // -1 also comes back from a bound service with nothing loaded, or with a file opened
        // outside the media store.
        return mService != null ? mService.getAlbumId() : -1;
    }

    public static long getCurrentAudioId() {
        return mService != null ? mService.getAudioId() : -1;
    }

    public static int getQueuePosition() {
        // -1 also while a bound service has no queue song, such as an empty queue or a file
        // outside the media store.
        return mService != null ? mService.getQueuePosition() : -1;
    }

    /**
     * @return the queue's song ids, empty while no service is bound
     */
    public static long[] getQueue() {
        return mService != null ? mService.getQueue() : new long[0];
    }

    public static int getAudioSessionId() {
        return mService != null ? mService.getAudioSessionId() : -1;
    }
}
