package ac.themusicplayer.pro.dataloaders;

import ac.themusicplayer.pro.provider.MusicDB;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the recently played songs from MusicDB's history as a cursor with the song columns, for
 * SongLoader.getSongsForCursor. The constructor only records what getCursor reads.
 */
public class TopTracksLoader {

    public enum QueryType {
        RecentSongs
    }

    /**
     * getCursor reads these statics, so a TopTracksLoader must be constructed first. The latest
     * construction wins.
     */
    private static Context mContext;
    private static QueryType mQueryType;

    public TopTracksLoader(Context context, QueryType type) {
        mContext = context;
        mQueryType = type;
    }

    /**
     * @return a new cursor over the recently played songs, newest first, leaving out songs the
     * media store no longer has
     */
    public static Cursor getCursor() {
        long[] ids = MusicDB.getInstance(mContext).getRecentIds();
        MatrixCursor result = new MatrixCursor(SongLoader.PROJECTION);
        // An empty history skips the store query and yields an empty cursor that still has the
        // song columns.
        if (ids.length == 0) {
            return result;
        }
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongLoader.PROJECTION, null, null, null);
        // The store returns the rows in its own order: key them by id to lay them out in
        // history order.
        Map<Long, Object[]> rows = new HashMap<>();
        while (cursor.moveToNext()) {
            // Columns come in projection order, _id first.
            Object[] row = new Object[SongLoader.PROJECTION.length];
            for (int i = 0; i < row.length; i++) {
                // Integer columns are kept as Long and everything else is read as a string, so
                // SongLoader's getLong and getString read the values back.
                row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
                        ? (Object) cursor.getLong(i) : cursor.getString(i);
            }
            rows.put(cursor.getLong(0), row);
        }
        cursor.close();
        // History ids the store no longer has are dropped, and an id repeated in the history gives
        // a repeated row.
        for (long id : ids) {
            Object[] row = rows.get(id);
            if (row != null) {
                result.addRow(row);
            }
        }
        return result;
    }
}
