package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

/**
 * Stands in for Android's media provider (MediaStore) under Robolectric, which has none. It keeps
 * the songs, playlists, album art and images in an in-memory SQLite database and serves the
 * content://media/external/... uris the app uses. Albums and artists are derived from the songs,
 * as on a device: one album id per album name and one artist id per artist name.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5,
            ARTISTS_ID = 6, PLAYLISTS = 7, PLAYLISTS_ID = 8, MEMBERS = 9, ALBUMART = 10,
            ALBUMART_ID = 11, IMAGES = 12, IMAGES_ID = 13;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/audio/albumart", ALBUMART);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUMART_ID);
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGES_ID);
    }

    /**
     * The song columns other than _id, also served by a playlist's members.
     */
    private static final String SONG_COLUMNS = "_data, title, title_key, artist, artist_id, "
            + "album, album_id, duration, track, year, date_added, is_music, is_ringtone";

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, duration INTEGER, track INTEGER, year INTEGER,"
                    + " date_added INTEGER, is_music INTEGER DEFAULT 1,"
                    + " is_ringtone INTEGER DEFAULT 0)",
            // Ids stay with a name once given, as album and artist ids do on a device.
            "CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            // Grouped from the songs, so an album or artist with no songs left disappears.
            "CREATE VIEW albums AS SELECT album_id AS _id, album, lower(album) AS album_key,"
                    + " artist, artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear"
                    + " FROM audio GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                    + " lower(artist) AS artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " date_added INTEGER)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)",
            // What a members uri reads: the member's _id, audio_id and play_order with its song.
            "CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                    + " m.audio_id AS audio_id, m.play_order AS play_order, " + SONG_COLUMNS
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id",
            "CREATE TABLE album_art (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER,"
                    + " _data TEXT)",
            // The columns MediaStore.Images.Media.insertImage writes.
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, mime_type TEXT, date_added INTEGER,"
                    + " date_modified INTEGER, is_pending INTEGER DEFAULT 0)",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    /**
     * Adds one song per line of a tab-separated listing: path, title, artist, album, track,
     * duration in ms and, optionally, date_added in seconds since the epoch (default: now). Blank
     * lines and lines starting with '#' are skipped.
     */
    public void load(Reader listing) throws IOException {
        BufferedReader reader = new BufferedReader(listing);
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, fields[0]);
            values.put(MediaStore.Audio.Media.TITLE, fields[1]);
            values.put(MediaStore.Audio.Media.ARTIST, fields[2]);
            values.put(MediaStore.Audio.Media.ALBUM, fields[3]);
            values.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(fields[4].trim()));
            values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(fields[5].trim()));
            if (fields.length > 6) {
                values.put(MediaStore.Audio.Media.DATE_ADDED, Long.parseLong(fields[6].trim()));
            }
            insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor cursor = db.query(match == MEMBERS ? "members" : table(match), projection,
                where(uri, match, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        values = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (match == AUDIO) {
            deriveKeys(values);
        } else if (match == MEMBERS) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        if ((match == AUDIO || match == PLAYLISTS) && !values.containsKey("date_added")) {
            values.put("date_added", now);
        }
        long id = db.insertOrThrow(table(match), null, values);
        if (match == IMAGES && !values.containsKey("_data")) {
            // insertImage writes the picture through openOutputStream, so the row needs a file.
            File file = new File(getContext().getFilesDir(), "media/images/" + id + ".jpg");
            file.getParentFile().mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", file.getPath());
            db.update("images", data, "_id=" + id, null);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Album art is addressed by album id, not by its row id.
        return ContentUris.withAppendedId(uri,
                match == ALBUMART ? values.getAsLong("album_id") : id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == AUDIO || match == AUDIO_ID) {
            values = new ContentValues(values);
            deriveKeys(values);
        }
        int count = db.update(table(match), values, where(uri, match, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        String where = where(uri, match, selection);
        int count;
        db.beginTransaction();
        try {
            // A deleted song or playlist takes its playlist entries with it.
            if (match == AUDIO || match == AUDIO_ID || match == PLAYLISTS || match == PLAYLISTS_ID) {
                String column = table.equals("audio") ? "audio_id" : "playlist_id";
                db.delete("playlist_members", column + " IN (SELECT _id FROM " + table
                        + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")", selectionArgs);
            }
            count = db.delete(table, where, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens the file in the _data column of an album's art or of an image.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        // Only album art and images open here, while Android's media provider also opens an audio
        // row's file.
        if (match != ALBUMART_ID && match != IMAGES_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        // The newest row wins when an album's art was inserted twice.
        try (Cursor cursor = db.query(table(match), new String[]{"_data"},
                where(uri, match, null), null, null, null, "_id DESC")) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every uri, unlike Android's media provider, which gives each uri's
        // MIME type.
        return null;
    }

    /**
     * The table or view behind a uri. Albums and artists are views, so writing them fails.
     */
    private static String table(int match) {
        switch (match) {
            case AUDIO: case AUDIO_ID: return "audio";
            case ALBUMS: case ALBUMS_ID: return "albums";
            case ARTISTS: case ARTISTS_ID: return "artists";
            case PLAYLISTS: case PLAYLISTS_ID: return "playlists";
            case MEMBERS: return "playlist_members";
            case ALBUMART: case ALBUMART_ID: return "album_art";
            case IMAGES: case IMAGES_ID: return "images";
            default: throw new IllegalArgumentException("Unknown uri");
        }
    }

    /**
     * The caller's selection narrowed to the row, album or playlist the uri names. The ids are
     * digits (the matcher's #), so they go into the SQL as they are.
     */
    private static String where(Uri uri, int match, String selection) {
        String clause;
        switch (match) {
            case MEMBERS:
                clause = "playlist_id=" + uri.getPathSegments().get(3);
                break;
            case ALBUMART_ID:
                clause = "album_id=" + uri.getLastPathSegment();
                break;
            case AUDIO_ID: case ALBUMS_ID: case ARTISTS_ID: case PLAYLISTS_ID: case IMAGES_ID:
                clause = "_id=" + uri.getLastPathSegment();
                break;
            default:
                return selection;
        }
        return TextUtils.isEmpty(selection) ? clause : clause + " AND (" + selection + ")";
    }

    /**
     * Fills title_key and the album and artist ids from the names in values. Names win over any
     * ids the caller passes, because the tag editors send the old ids along with a new name.
     */
    private void deriveKeys(ContentValues values) {
        values.remove("album_id");
        values.remove("artist_id");
        String title = values.getAsString("title");
        if (title != null) {
            // Here title_key is the title in lower case. Android's media provider instead stores a
            // key from MediaStore.Audio.keyFor, so the keys sort and compare differently.
            values.put("title_key", title.toLowerCase());
        }
        String album = values.getAsString("album");
        if (album != null) {
            values.put("album_id", idFor("album_ids", album));
        }
        String artist = values.getAsString("artist");
        if (artist != null) {
            values.put("artist_id", idFor("artist_ids", artist));
        }
    }

    /**
     * The id kept for a name, given a new one the first time the name is seen.
     */
    private long idFor(String table, String name) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, "name=?", new String[]{name},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.insertOrThrow(table, null, values);
    }
}
