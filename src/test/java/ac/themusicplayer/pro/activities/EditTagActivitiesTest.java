/*
 * Tests the song and album tag editors against the media store that Host.mediaStore fills before
 * each test. Each test starts an editor with the intent extras its callers send, types new values
 * or answers its picture picker, and presses save. It then reads the result back through
 * SongLoader or the album art uri. setUp makes async tasks run their background work inline, so
 * save only has to idle the main looper. ShadowImagesMedia replaces getBitmap so that a picked
 * picture decodes with its real size and colours.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.AlbumLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Album;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag editors, started with the extras their callers send. MediaStore.Images.Media.insertImage
 * needs the native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditTagActivitiesTest.ShadowImagesMedia.class)
public class EditTagActivitiesTest {

    /**
     * Reads the picture as a device does; Robolectric's getBitmap gives a blank 100x100 one.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        /**
         * Stands in for the static MediaStore.Images.Media.getBitmap. The stream is closed when
         * decoding ends, and decodeStream returns null for data it cannot decode.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream input = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(input);
            }
        }
    }

    /**
     * The application context is shared by the loaders, the intents and the content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.mediaStore();
        // The save's background work runs at once; its onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Replaces the whole text of the EditText with this id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper lets the save's onPostExecute run. The editor is expected to be
     * finishing afterwards.
     */
    private static void save(Activity activity) {
        activity.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void songEditIsSavedIntoTheMediaStore() {
        // The first song the loader returns supplies every extra, so the edit starts from its
        // stored values.
        Song song = SongLoader.getAllSongs(context).get(0);
        // The extras the song lists send.
        Intent intent = new Intent(context, EditTagActivitySongs.class)
                .putExtra("title", song.title).putExtra("album", song.albumName)
                .putExtra("artist", song.artistName)
                .putExtra("album_id", song.albumId).putExtra("id", song.id)
                .putExtra("artist_id", song.artistId).putExtra("duration", song.duration)
                .putExtra("tracknumber", song.trackNumber).putExtra("data", song.data);
        // setup() takes the activity through create, start and resume before any field is typed.
        Activity activity = Robolectric.buildActivity(EditTagActivitySongs.class, intent)
                .setup().get();
        type(activity, R.id.title_edit, "Harbor Lights");
        type(activity, R.id.artist_edit, "Ada Lune");
        save(activity);

        // The song is read back by its id. Only title and artist were typed, so album, track
        // number and data must come back unchanged.
        Song saved = SongLoader.getSongForID(context, song.id);
        assertEquals("Harbor Lights", saved.title);
        assertEquals("Ada Lune", saved.artistName);
        assertEquals(song.albumName, saved.albumName);
        assertEquals(song.trackNumber, saved.trackNumber);
        assertEquals(song.data, saved.data);
    }

    @Test
    public void pickedPictureBecomesTheAlbumArt() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // A 40x30 picture filled with red is stored, and the uri string insertImage returns is
        // what the picker hands back.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Uri picked = Uri.parse(
                MediaStore.Images.Media.insertImage(resolver, picture, "cover", null));
        Album album = AlbumLoader.getAllAlbums(context).get(0);
        Activity activity = Robolectric.buildActivity(EditTagActivityAlbum.class,
                new Intent(context, EditTagActivityAlbum.class).putExtra("title", album.title)
                        .putExtra("_id", album.id)).setup().get();
        // The button starts an activity for a result. receiveResult answers that exact intent with
        // RESULT_OK and the picked uri, as the picker would.
        activity.findViewById(R.id.imageButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        save(activity);

        // The art is read from the album's art uri. The centre pixel (20, 15) is checked against
        // loose bounds on each channel rather than an exact colour.
        try (InputStream art = resolver.openInputStream(TimberUtils.getAlbumArtUri(album.id))) {
            Bitmap saved = BitmapFactory.decodeStream(art);
            assertEquals(40, saved.getWidth());
            assertEquals(30, saved.getHeight());
            int pixel = saved.getPixel(20, 15);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        }
    }
}
