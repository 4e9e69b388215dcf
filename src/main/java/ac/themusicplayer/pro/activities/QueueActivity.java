/*
 * Lists the current play queue. The songs are loaded once, when the screen is created, and the
 * adapter handles taps and the now-playing mark.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.adapters.SlidingQueueAdapter;
import ac.themusicplayer.pro.dataloaders.QueueLoader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The playing queue as a list; tapping a song plays the queue from it.
 */
public class QueueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.queue_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // QueueLoader returns the queue in order and skips songs that are gone from the media
        // store. The list's contents stay fixed for the life of this screen.
        recyclerView.setAdapter(new SlidingQueueAdapter(this, QueueLoader.getQueueSongs(this)));
    }
}
