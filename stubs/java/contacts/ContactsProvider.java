package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for Android's contacts provider (ContactsContract, authority com.android.contacts)
 * under Robolectric, which has none. It keeps the contacts' _id, display_name and
 * custom_ringtone in an in-memory SQLite database and serves content://com.android.contacts/contacts
 * and /contacts/#.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACTS_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACTS_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = db.query("contacts", projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow("contacts", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("contacts", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Android's contacts provider deletes contacts, but here every delete throws.
        throw new UnsupportedOperationException("The app deletes no contacts");
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every uri, unlike Android's contacts provider, which gives the
        // contact MIME types.
        return null;
    }

    /**
     * The caller's selection, narrowed to the contact that a /contacts/# uri names. The id is
     * digits (the matcher's #), so it goes into the SQL as it is.
     */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return selection;
            case CONTACTS_ID:
                String clause = "_id=" + uri.getLastPathSegment();
                return selection == null ? clause : clause + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown uri");
        }
    }
}
