/*
 * Shows the titles of the songs SongLoader returns, in the same order. A tap opens
 * RingdroidEditActivity with the song at that position passed as EXTRA_SONG_ID.
 */
package ac.themusicplayer.pro.ringroid;

import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone cutter's first screen: the songs of the media store. The one picked is opened in
 * RingdroidEditActivity.
 */
public class RingdroidSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it. It is loaded once, when the screen is created.
        final List<Song> songs = SongLoader.getAllSongs(this);
        // Built in the same order as songs, so a list position is also an index into songs.
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RingdroidSelectActivity.this, RingdroidEditActivity.class);
                // Only the id goes in the intent. The edit screen loads the song again from it.
                intent.putExtra(RingdroidEditActivity.EXTRA_SONG_ID, songs.get(position).id);
                startActivity(intent);
            }
        });
        setContentView(list);
    }
}
