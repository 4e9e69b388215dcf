package ac.themusicplayer.pro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database. It holds the history of played songs: one row per song with the time
 * it was last played, written by MusicService and read by TopTracksLoader.
 */
public class MusicDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "musicdb.db";
    /**
     * onUpgrade does nothing, so raising VERSION alone leaves the table as it is.
     */
    private static final int VERSION = 1;

    private static final String HISTORY_TABLE = "recent_history";
    private static final String SONG_ID = "songid";
    private static final String TIME_PLAYED = "timeplayed";

    /**
     * Newest first. rowid breaks ties between plays within the same millisecond.
     */
    private static final String NEWEST_FIRST = TIME_PLAYED + " DESC, rowid DESC";

    private static MusicDB sInstance;

    private final Context mContext;

    private MusicDB(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Always the application context, which getInstance compares by identity.
        mContext = context;
    }

    /**
     * One instance per application. A process has one application, but each Robolectric test
     * builds a new one in the same class loader, and must not see the last test's history.
     */
    public static synchronized MusicDB getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MusicDB(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing in the schema makes songid unique. addToHistory keeps one row per song by
        // deleting before it inserts. Ties are ordered by the implicit rowid.
        db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (" + SONG_ID + " INTEGER NOT NULL, "
                + TIME_PLAYED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records that the song started playing now, moving it to the front of the history.
     */
    public synchronized void addToHistory(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert commit together. A failure between them leaves the old row instead of
        // dropping the song from the history.
        db.beginTransaction();
        try {
            db.delete(HISTORY_TABLE, SONG_ID + "=?", new String[]{String.valueOf(songId)});
            ContentValues values = new ContentValues(2);
            values.put(SONG_ID, songId);
            // Wall-clock milliseconds, which NEWEST_FIRST sorts on.
            values.put(TIME_PLAYED, System.currentTimeMillis());
            db.insert(HISTORY_TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the ids of the played songs, most recently played first
     */
    public synchronized long[] getRecentIds() {
        Cursor cursor = getReadableDatabase().query(HISTORY_TABLE, new String[]{SONG_ID},
                null, null, null, null, NEWEST_FIRST);
        try {
            // An empty table gives an empty array.
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }
}
