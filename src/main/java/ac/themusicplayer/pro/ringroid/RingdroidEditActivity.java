package ac.themusicplayer.pro.ringroid;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Cuts the part of a song between a start and an end, in seconds, saves it as a new song in the
 * media store and makes it the default ringtone.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    /**
     * The media-store id of the song to cut.
     */
    public static final String EXTRA_SONG_ID = "song_id";

    private Song song;
    private EditText startText;
    private EditText endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        song = SongLoader.getSongForID(this, getIntent().getLongExtra(EXTRA_SONG_ID, -1));
        startText = (EditText) findViewById(R.id.cut_start);
        endText = (EditText) findViewById(R.id.cut_end);
        findViewById(R.id.cut_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        double start;
        double end;
        try {
            // Seconds, with a decimal fraction allowed, e.g. "12.5".
            start = Double.parseDouble(startText.getText().toString());
            end = Double.parseDouble(endText.getText().toString());
        } catch (NumberFormatException e) {
            // An empty field is refused below, as a bad range.
            start = end = 0;
        }
        // song.duration is in milliseconds, hence the factor of 1000. For a 200000 ms song an end
        // of 200 passes and 200.5 is refused.
        if (end <= start || end * 1000 > song.duration) {
            Toast.makeText(this, R.string.ringtone_bad_range, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cut is made only once the default ringtone may be set, so saving again after
        // granting the permission leaves no stray copy.
        if (TimberUtils.isMarshmallow() && !Settings.System.canWrite(this)) {
            Toast.makeText(this, R.string.ringtone_write_settings, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        // Also the base of the new file's name. SongCutter adds the extension.
        String title = song.title + " ringtone";
        File file = new File(song.data);
        File out;
        try {
            // Beside the song, where the app already writes (it deletes songs there): the
            // ringtone stays with the user's music and outlives the app.
            out = SongCutter.cut(file, file.getParentFile(), title, start, end);
        } catch (IOException e) {
            // A read or write failure is reported the same way as an unsupported format.
            out = null;
        }
        if (out == null) {
            Toast.makeText(this, R.string.ringtone_cannot_cut, Toast.LENGTH_SHORT).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, out.getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        // Taken from the requested range, not from the frames actually cut. For example, 12.5 to
        // 30 gives 17500.
        values.put(MediaStore.Audio.Media.DURATION, Math.round((end - start) * 1000));
        // Flagged as a ringtone and not as music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(this, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
