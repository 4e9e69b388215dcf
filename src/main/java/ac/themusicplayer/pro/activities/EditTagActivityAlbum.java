/*
 * Edits an album's name and cover art in the device media store. onCreate reads the album title
 * and id from the launching intent and wires two taps. Tapping the image opens the gallery picker;
 * onActivityResult writes the picked picture as a JPEG on external storage and keeps its path in
 * imgDecodableString. Tapping save runs a background task that renames every audio row of the
 * album and, if a path was kept, calls changeAlbumArt before the activity closes.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditTagActivityAlbum extends AppCompatActivity {

    Context mContext;
    /**
     * Static, so one value is shared by every instance and outlives the activity. onCreate clears
     * it, and a save tap sets it before the update has run.
     */
    static boolean album_edit_tag = false;
    ImageView image;
    EditText title;
    Button save_button;
    /**
     * Path of the JPEG written by onActivityResult. It stays empty until a pick succeeds, and save
     * only changes the art when it is non-empty.
     */
    String imgDecodableString = "";
    String Title = "";
    /**
     * Stays 0 when the extras are missing, and both the rename and the art change then target
     * album id 0.
     */
    long ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag_album);
        album_edit_tag = false;
        mContext = getApplicationContext();
        imgDecodableString = "";
        // Any failure here, such as getExtras returning null, is swallowed and leaves Title empty
        // and ID at 0.
        try {
            Bundle bundle = getIntent().getExtras();
            Title = bundle.getString("title");
            ID = bundle.getLong("_id");

        } catch (Exception ignored) {
        }

        image = (ImageView) findViewById(R.id.imageButton);
        save_button = (Button) findViewById(R.id.save_button);
        title = (EditText) findViewById(R.id.title_edit);
        title.setText(Title);
        image.setClickable(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 150 is the request code that onActivityResult matches.
                startActivityForResult(galleryIntent, 150);
            }
        });

        // Shows the current album art, with the stock drawable when the bitmap comes back null or
        // the album has none to read.
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    TimberUtils.getAlbumArtUri(ID));

            if (bitmap == null) {
                image.setImageResource(R.drawable.stock6);
            } else
                image.setImageBitmap(bitmap);


        } catch (final IOException ignored) {
            image.setImageResource(R.drawable.stock6);
        }

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                album_edit_tag = true;
                final ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.Audio.AudioColumns.ALBUM, title.getText().toString());
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Runs off the UI thread and renames all tracks of the album at once; for
                        // example, ID 42 gives the selection "album_id=42". Only the album column
                        // is written.
                        mContext.getContentResolver().update(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                contentValues, "album_id=" + ID,
                                null);


                        // Runs after the rename returns, in the same background call.
                        if (!imgDecodableString.equals(""))
                            changeAlbumArt(imgDecodableString);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs on the UI thread after doInBackground, so the screen closes only
                        // once both writes have finished or thrown.
                        finish();
                    }

                }.execute();

            }
        });
    }

    /**
     * Returns a mutable RGB_565 copy, which uses two bytes per pixel with no alpha. A null
     * argument throws.
     */
    private Bitmap RGB565Bitmap(Bitmap img) {
        return img.copy(Bitmap.Config.RGB_565, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so any return with data under request 150 is processed.
        // Every exception in the block is swallowed silently.
        try {
            // When an Image is picked
            if (requestCode == 150 && data != null) {
                // Cleared first, so a pick that fails before the path is stored leaves save with
                // no art change.
                imgDecodableString = "";

                String path = Environment
                        .getExternalStorageDirectory().toString();
                OutputStream fOut;
                // The edited title has '/' replaced by '_' so it cannot name a subdirectory, then
                // the preference value and ".jpg" are appended. For example, "AC/DC" becomes
                // "AC_DC" followed by that value and ".jpg", in the storage root.
                File file = new File(path,
                        title.getText().toString().replace('/', '_') + ACApp.getInstance().getSingletonValues().getPreferencesUtility().getFirstThreeTimesOpenedApplication() +
                                ".jpg");


                fOut = new FileOutputStream(file);

                Bitmap pictureBitmap = RGB565Bitmap(MediaStore.Images.Media.getBitmap(getApplicationContext()
                        .getContentResolver(), data.getData())); // obtaining the Bitmap

                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOut); // saving the Bitmap to the file as a JPEG at quality 20
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(file));

                // Set before the decode and preview, so a later failure here still leaves save
                // pointing at the written file.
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
     * Deletes any art row for the album id, then inserts a row mapping that id to the file path.
     * If the insert throws after the delete succeeded, the album is left with no art row and
     * nothing is reported.
     */
    private void changeAlbumArt(final String fileName) {
        File f = new File(fileName);
        try {
            mContext.getContentResolver().delete(
                    ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            ID), null, null);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AlbumColumns.ALBUM_ID, ID);
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            mContext.getContentResolver().insert(
                    Uri.parse("content://media/external/audio/albumart"),
                    values);

        } catch (Exception ignored) {
        }
    }
}
