/*
 * Binds the queue's songs to rows showing a title and album art, and colours the current song's
 * title. The song ids are copied into an array in list order at construction, so a tapped row's
 * adapter position indexes the same song in the array given to MusicPlayer.playAll. After a tap,
 * every row is rebound so the colour follows the new current song.
 */
package ac.themusicplayer.pro.adapters;

import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.res.ColorStateList;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The queue's songs, each with its title and album art; the playing one has its title in the
 * primary colour. Tapping a song plays the queue from it.
 */
public class SlidingQueueAdapter extends RecyclerView.Adapter<SlidingQueueAdapter.ItemHolder> {

    private final AppCompatActivity mContext;
    private final List<Song> arraylist;
    /**
     * Same order and length as arraylist. Later changes to the list are not copied here.
     */
    private final long[] songIDs;

    public SlidingQueueAdapter(AppCompatActivity context, List<Song> arraylist) {
        mContext = context;
        this.arraylist = arraylist;
        songIDs = new long[arraylist.size()];
        for (int i = 0; i < songIDs.length; i++) {
            songIDs[i] = arraylist.get(i).id;
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_queue_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The current song is checked at bind time, so a row shows the right colour only after it
        // is rebound.
        Song song = arraylist.get(position);
        holder.title.setText(song.title);
        // Set both ways, as a recycled row may have been the playing one.
        if (song.id == MusicPlayer.getCurrentAudioId()) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.now_playing_text_color));
        } else {
            holder.title.setTextColor(holder.titleColors);
        }
        // Failed loads fall back to the stock drawable, and reset clears art left from a recycled
        // row.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(song.albumId).toString(),
                holder.albumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.stock6)
                        .resetViewBeforeLoading(true)
                        .build());
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final ImageView albumArt;
        /**
         * The layout's title colours, which a row not playing goes back to.
         */
        final ColorStateList titleColors;

        ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.queue_song_title);
            albumArt = (ImageView) view.findViewById(R.id.queue_song_art);
            // This is read in the constructor, before any setTextColor call, so it holds the
            // layout's own colours.
            titleColors = title.getTextColors();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The whole id array and the tapped position are passed, so playback starts at that
            // song and keeps the rest of the queue.
            MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1,
                    TimberUtils.IdType.NA, false);
            // Moves the mark to the song now playing.
            notifyDataSetChanged();
        }
    }
}
