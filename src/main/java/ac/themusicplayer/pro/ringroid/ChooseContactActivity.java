/*
 * Lists every contact sorted by display name. On a tap it writes the intent's data uri as that
 * contact's custom ringtone, shows a toast naming the contact and closes. The cursor queried in
 * onCreate backs the list for the activity's whole life and is closed in onDestroy.
 */
package ac.themusicplayer.pro.ringroid;

import ac.themusicplayer.pro.R;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts by name. The one picked gets the song in the intent's data (a file uri, as
 * the song menus send it) as its own ringtone.
 */
public class ChooseContactActivity extends AppCompatActivity {

    private Cursor contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _ID must be in the projection: SimpleCursorAdapter needs an _id column, and its value
        // arrives as the id of a clicked row.
        contacts = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
        ListView list = new ListView(this);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put(Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
                // id is the tapped row's Contacts._ID, so only that contact is updated.
                getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
                        values, null, null);
                // The adapter leaves the cursor wherever it last drew a row, so it is moved to the
                // tapped row first. Column 1 is DISPLAY_NAME because of the projection order.
                contacts.moveToPosition(position);
                Toast.makeText(ChooseContactActivity.this,
                        getString(R.string.contact_ringtone_set, contacts.getString(1)),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        contacts.close();
        super.onDestroy();
    }
}
