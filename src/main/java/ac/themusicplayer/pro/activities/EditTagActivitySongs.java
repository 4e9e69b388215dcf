/*
 * Lets the user edit a song's title, album and artist in the platform media store and optionally
 * replace its album art. The launch extras carry the song's current tags and ids, which onCreate
 * copies into fields, text boxes and the cover image. Tapping the image opens a gallery picker.
 * onActivityResult writes the chosen picture as a JPEG to external storage and keeps its path in
 * imgDecodableString. Saving updates the song row on a background task, calls changeAlbumArt only
 * when a path was kept, and then finishes the activity.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.ActivityNotFoundException;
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
import java.io.InputStream;
import java.io.OutputStream;

public class EditTagActivitySongs extends AppCompatActivity {

	/**
	 * Path of the JPEG written in onActivityResult; it stays empty until a picture is picked, and
	 * the save task checks it before touching album art.
	 */
	String imgDecodableString = "";
	ImageView image;
	String Title = "", Album = "", Artist = "", Data = "", fragment = "";
	long AlbumID = 0, ID = 0, ArtistID = 0;
	int Duration = 0, TrackNumber = 0;
	EditText title, album, artist;
	Context context;
	Button save_button;
	/**
	 * Static, so every instance shares it; it is cleared each time this screen is created and set
	 * to true once save is pressed.
	 */
	static boolean songs_edit_tag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);
		EditTagActivitySongs.songs_edit_tag = false;
		context = getApplicationContext();
		imgDecodableString = "";

		// Failures here are swallowed, for example null extras when the activity is started
		// without them, so fields not yet assigned keep their defaults of empty strings and zeros.
		try {

			Bundle extras = getIntent().getExtras();
			Title = extras.getString("title");
			Album = extras.getString("album");
			Artist = extras.getString("artist");
			AlbumID = extras.getLong("album_id");
			ID = extras.getLong("id");
			ArtistID = extras.getLong("artist_id");
			Duration = extras.getInt("duration");
			TrackNumber = extras.getInt("tracknumber");
			Data = extras.getString("data");

		} catch (Exception e) {

		}

		image = (ImageView) findViewById(R.id.imageButton);
		save_button = (Button) findViewById(R.id.save_button);

		title = (EditText) findViewById(R.id.title_edit);
		title.setText(Title);
		album = (EditText) findViewById(R.id.album_edit);
		album.setText(Album);
		artist = (EditText) findViewById(R.id.artist_edit);
		artist.setText(Artist);

		image.setClickable(true);

		image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				try {

					Intent galleryIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					// 150 is the request code checked in onActivityResult
					startActivityForResult(galleryIntent, 150);

				} catch (ActivityNotFoundException e) {

					Toast.makeText(getApplicationContext(),
							"No gallery found", Toast.LENGTH_SHORT).show();

				}

			}
		});

		try {

			// If this throws, for example when the album has no art, the image view shows the
			// stock drawable. The fallback loader below is used only when the call returns null.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					getContentResolver(), TimberUtils.getAlbumArtUri(AlbumID));

			if (bitmap == null) {

				ImageLoader.getInstance()
						.displayImage(
								TimberUtils.getAlbumArtUri(AlbumID).toString(),
								image,
								(new DisplayImageOptions.Builder()
										.cacheInMemory(false)
										.showImageOnFail(R.drawable.stock6)
										.build()));

			} else {

				image.setImageBitmap(bitmap);

			}

		} catch (Exception e) {
			image.setImageResource(R.drawable.stock6);
		}

		save_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				EditTagActivitySongs.songs_edit_tag = true;

				// Restricts the update to the single row whose id matches ID, and only if that row
				// is flagged as music.
				final String selectionStatement = "is_music=1 AND _id == " + ID;

				final ContentValues contentValues = new ContentValues();

				// Every listed column is written back; the ones not editable on screen get the
				// values received in the launch extras.
				contentValues.put(MediaStore.Audio.Media._ID, ID);
				contentValues.put(MediaStore.Audio.Media.TITLE, title.getText()
						.toString());
				contentValues.put(MediaStore.Audio.Media.ARTIST, artist
						.getText().toString());
				contentValues.put(MediaStore.Audio.Media.ALBUM, album.getText()
						.toString());
				contentValues.put(MediaStore.Audio.Media.DURATION, Duration);
				contentValues.put(MediaStore.Audio.Media.TRACK, TrackNumber);
				contentValues.put(MediaStore.Audio.Media.ARTIST_ID, ArtistID);
				contentValues.put(MediaStore.Audio.Media.ALBUM_ID, AlbumID);
				contentValues.put(MediaStore.Audio.Media.DATA, Data);

				// The media store writes run off the main thread, and finish() in onPostExecute
				// runs only after both the update and any art change have returned.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... unused) {

						context.getContentResolver()
								.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										contentValues, selectionStatement, null);

						// only replace the album art when a new image was picked
						if (!imgDecodableString.isEmpty()) {
							changeAlbumArt(imgDecodableString);
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						finish();

					}
				}.execute();

			}
		});

	}

	/**
	 * Returns a mutable copy in the 16-bit RGB_565 format, which drops alpha and halves memory
	 * against ARGB_8888, so a 1000x1000 image takes about 2 MB instead of 4 MB.
	 */
	private Bitmap RGB565Bitmap(Bitmap img) {

		return img.copy(Bitmap.Config.RGB_565, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			// A cancelled pick usually returns null data, which lands in the toast branch below.
			if (requestCode == 150 && data != null) {

				imgDecodableString = "";

				String file_path = Environment.getExternalStorageDirectory()
						.toString();

				// The name is the current title text with slashes replaced so it stays one path
				// segment, followed by a preferences value and ".jpg"; for example, "AC/DC" starts
				// the name as "AC_DC".
				File file = new File(file_path, title.getText().toString().replace('/', '_')
						+ ACApp.getInstance().getSingletonValues()
								.getPreferencesUtility()
								.getFirstThreeTimesOpenedApplication()
						+ ".jpg");

				OutputStream fOut = new FileOutputStream(file);

				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getApplicationContext().getContentResolver(),
						data.getData());

				bitmap = RGB565Bitmap(bitmap);

				// Quality 20 out of 100 keeps the file small at the cost of visible compression
				// artefacts.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOut);

				// Also adds the file to the media store's image collection, using its file name as
				// both title and description.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						file.getAbsolutePath(), file.getName(),
						file.getName());

				InputStream input = getContentResolver().openInputStream(
						Uri.fromFile(file));

				// Set before the preview is decoded, so the path is still kept for saving if
				// decoding the preview fails.
				imgDecodableString = file.getAbsolutePath();

				Bitmap preview = BitmapFactory.decodeStream(input);
				input.close();

				preview = RGB565Bitmap(preview);

				image.setImageBitmap(preview);

				fOut.flush();
				fOut.close();

			} else {
				Toast.makeText(this, "You haven't picked Image",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Points the album AlbumID at a new cover file in the media store's albumart table; any
	 * exception is ignored, so a failed change goes unreported.
	 */
	private void changeAlbumArt(String fileName) {

		File file = new File(fileName);

		try {

			// Removes the album's existing art row first, so the insert below is the only entry
			// for this album id.
			context.getContentResolver().delete(
					ContentUris.withAppendedId(
							Uri.parse("content://media/external/audio/albumart"),
							AlbumID), null, null);

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.AlbumColumns.ALBUM_ID, AlbumID);
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

			context.getContentResolver().insert(
					Uri.parse("content://media/external/audio/albumart"),
					values);

		} catch (Exception e) {

		}

	}

}
