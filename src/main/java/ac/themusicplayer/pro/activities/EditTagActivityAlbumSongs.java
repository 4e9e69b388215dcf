/*
 * Edits one track's title and artist, and its album's cover art, in the device media store.
 * onCreate reads the track's tags and ids from the launching intent and shows title and artist for
 * editing. A gallery pick goes through onActivityResult, which writes a JPEG to external storage
 * and keeps its path. Save updates the single music row with the edited fields plus the remaining
 * tags carried over from the extras, then repoints the album's art when a path was kept, and the
 * activity closes once that background task ends.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditTagActivityAlbumSongs extends AppCompatActivity {

    Context mContext;
    /**
     * Static, so it is shared across instances and outlives the activity. onCreate clears it and a
     * save tap sets it.
     */
    static boolean album_songs_edit_tag = false;
    ImageView image;
    EditText title;
    EditText artist;
    Button save_button;
    /**
     * Holds the path of the written JPEG, and stays empty until a pick succeeds. Save skips the
     * art change while it is empty.
     */
    String imgDecodableString = "";
    String Title = "";
    String Album = "";
    String Artist = "";
    String Data = "";
    String fragment = "";
    long AlbumID = 0;
    long ID = 0;
    long ArtistID = 0;
    int Duration = 0;
    int TrackNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag_album_songs);
        album_songs_edit_tag = false;
        mContext = getApplicationContext();
        imgDecodableString = "";
        // Read outside the try, but getString on a null bundle throws inside it, so missing extras
        // are swallowed and every field keeps its default.
        Bundle bundle = getIntent().getExtras();
        try {
            Title = bundle.getString("title");
            Album = bundle.getString("album");
            Artist = bundle.getString("artist");
            AlbumID = bundle.getLong("album_id");
            ID = bundle.getLong("id");
            ArtistID = bundle.getLong("artist_id");
            Duration = bundle.getInt("duration");
            TrackNumber = bundle.getInt("tracknumber");
            Data = bundle.getString("data");
            fragment = bundle.getString("fragment");
        } catch (Exception ignored) {
        }
        image = (ImageView) findViewById(R.id.imageButton);
        save_button = (Button) findViewById(R.id.save_button);
        title = (EditText) findViewById(R.id.title_edit);
        title.setText(Title);
        artist = (EditText) findViewById(R.id.artist_edit);
        artist.setText(Artist);
        image.setClickable(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 150 is the request code checked in onActivityResult.
                startActivityForResult(galleryIntent, 150);
            }
        });
        // Falls back to the image loader when the direct read returns null, showing the stock
        // drawable if that load fails too, or at once when the album has no art to read.
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    TimberUtils.getAlbumArtUri(AlbumID));
            if (bitmap == null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // With memory caching off, each load reads the art source again instead of a
                // cached copy. stock6 is shown if that load fails.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .showImageOnFail(R.drawable.stock6).build();

                imageLoader.displayImage(TimberUtils.getAlbumArtUri(AlbumID).toString(), image, options);
            } else {
                image.setImageBitmap(bitmap);
            }

        } catch (final IOException ignored) {
            image.setImageResource(R.drawable.stock6);

        }

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                album_songs_edit_tag = true;
                // Matches at most the one row with this _id, and only if it is flagged as music;
                // for example, ID 7 gives "is_music=1 AND _id == 7".
                final String selectionStatement =
                        "is_music=1 AND _id == " + ID;
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.AudioColumns._ID, ID);
                contentValues.put(MediaStore.Audio.AudioColumns.TITLE, title.getText().toString());
                contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, artist.getText().toString());
                // Duration, track, artist id, album id and data are not editable here. They are
                // written back exactly as they came in the extras, so any extra that was missing
                // is written as its default: 0, or null for data.
                contentValues.put(MediaStore.Audio.AudioColumns.DURATION, Duration);
                contentValues.put(MediaStore.Audio.AudioColumns.TRACK, TrackNumber);
                contentValues.put(MediaStore.Audio.AudioColumns.ARTIST_ID, ArtistID);
                contentValues.put(MediaStore.Audio.AudioColumns.ALBUM_ID, AlbumID);
                contentValues.put(MediaStore.Audio.AudioColumns.DATA, Data);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Performed on a background thread. The art change below runs only after
                        // this update returns.
                        mContext.getContentResolver().update(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                contentValues, selectionStatement,
                                null);
                        if (!imgDecodableString.equals(""))
                            changeAlbumArt(imgDecodableString);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Called on the UI thread after doInBackground, so the screen closes only
                        // once both writes have finished or thrown.
                        finish();
                    }

                }.execute();

            }
        });
    }

    /**
     * Returns a mutable RGB_565 copy with two bytes per pixel and no alpha. A null argument
     * throws.
     */
    private Bitmap RGB565Bitmap(Bitmap img) {
        return img.copy(Bitmap.Config.RGB_565, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, and every exception in this block is swallowed with no
        // message to the user.
        try {
            // When an Image is picked
            if (requestCode == 150 && data != null) {
                // Cleared first, so a pick that fails before the path is stored leaves save with
                // no art change.
                imgDecodableString = "";
                String path = Environment
                        .getExternalStorageDirectory().toString();
                OutputStream fOut;
                // The file name is the edited track title with '/' turned into '_', then the
                // preference value, then ".jpg", in the external storage root. For example, "A/B"
                // becomes "A_B" followed by that value and ".jpg".
                File file = new File(path,
                        title.getText().toString().replace('/', '_') + ACApp.getInstance().getSingletonValues().getPreferencesUtility().getFirstThreeTimesOpenedApplication() +
                                ".jpg");
                fOut = new FileOutputStream(file);
                Bitmap pictureBitmap = RGB565Bitmap(MediaStore.Images.Media.getBitmap(getApplicationContext()
                        .getContentResolver(), data.getData())); // obtaining the Bitmap
                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOut); // saving the Bitmap to the file as a JPEG at quality 20
                // Also inserts a copy of the file into the gallery's image collection.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(file));
                // Stored before decoding the preview, so a failure after this line still leaves
                // save using this file.
                imgDecodableString = file.getAbsolutePath();

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                image.setImageBitmap(RGB565Bitmap(bitmap));
                fOut.flush();
                fOut.close();
            } else {

                Toast.makeText(this, "You haven't picked Image",
                        Toast.LENGTH_LONG).show();

            }

        } catch (Exception ignored) {
        }

    }

    /**
     * Works on AlbumID, not the track id, so the new art applies to every track of the album. The
     * old art row is deleted before the new path is inserted; if the insert then fails, the album
     * has no art row and the error is swallowed.
     */
    private void changeAlbumArt(final String fileName) {
        File f = new File(fileName);
        try {

            mContext.getContentResolver().delete(
                    ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            AlbumID), null, null);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AlbumColumns.ALBUM_ID, AlbumID);
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            mContext.getContentResolver().insert(
                    Uri.parse("content://media/external/audio/albumart"),
                    values);

        } catch (Exception ignored) {
        }
    }
}
