/*
 * Drives the ringtone features end to end on Robolectric, with songs listed through
 * Host.mediaStore and files kept in a temporary folder. Two tests open RingdroidEditActivity and
 * press save: one checks the written cut, the new media row and the default ringtone, and the
 * other goes through each refusal in the order the editor checks them. The mp3 tests call
 * SongCutter.cut directly on hand-built frames. The last test picks a contact in
 * ChooseContactActivity and reads its ringtone back from the ContactsProvider stub.
 */
package ac.themusicplayer.pro.ringroid;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import contacts.ContactsProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context = RuntimeEnvironment.getApplication();

    private static ListView list(Activity activity) {
        // Casts the first child of the activity's content view, which must be the screen's
        // ListView.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Start and end are seconds typed as text, such as "2.5".
     */
    private void save(Activity edit, String start, String end) {
        ((EditText) edit.findViewById(R.id.cut_start)).setText(start);
        ((EditText) edit.findViewById(R.id.cut_end)).setText(end);
        edit.findViewById(R.id.cut_save).performClick();
    }

    /**
     * What the user grants or refuses on the system's write-settings screen.
     */
    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this app's uid and package; MODE_ALLOWED is the
        // user's grant and MODE_ERRORED a refusal.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), mode);
    }

    @Test
    public void wavSongIsCutIntoTheDefaultRingtone() throws Exception {
        // Three seconds of 8 kHz 16-bit mono, each sample its own index.
        ByteBuffer wav = ByteBuffer.allocate(44 + 48000).order(ByteOrder.LITTLE_ENDIAN);
        // The byte rate of 16000 is 8000 samples times 2 bytes, and 48000 data bytes are 3 s of
        // that; the RIFF size counts the 36 header bytes after it plus the data.
        wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(48000);
        // The largest value, 23999, still fits a signed short, so each sample's value is its
        // index.
        for (int i = 0; i < 24000; i++) {
            wav.putShort((short) i);
        }
        File song = folder.newFile("song.wav");
        Files.write(song.toPath(), wav.array());
        // Path, title Bell, artist A, album X, track 1, and 3000 ms, which matches the three
        // seconds written.
        Host.mediaStore(song.getPath() + "\tBell\tA\tX\t1\t3000\n");
        writeSettings(AppOpsManager.MODE_ALLOWED);

        Activity select = Robolectric.buildActivity(RingdroidSelectActivity.class,
                new Intent(Intent.ACTION_SEND).setClass(context, RingdroidSelectActivity.class)).setup().get();
        shadowOf(list(select)).performItemClick(0);
        // The editor is built from the intent that the item click started.
        Activity edit = Robolectric.buildActivity(RingdroidEditActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        save(edit, "1", "2.5");

        assertEquals(context.getString(R.string.default_notification_success_message),
                ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The cut is named after the title plus " ringtone" and is written beside the song.
        byte[] cut = Files.readAllBytes(new File(folder.getRoot(), "Bell ringtone.wav").toPath());
        ByteBuffer out = ByteBuffer.wrap(cut).order(ByteOrder.LITTLE_ENDIAN);
        // The 1.5 s kept, at 16000 bytes a second, gives 24000 data bytes after the 44-byte
        // header.
        assertEquals(44 + 24000, cut.length);
        assertEquals(36 + 24000, out.getInt(4));
        assertEquals(24000, out.getInt(40));
        // The first sample is 1 s × 8000 = 8000, and the last is 2.5 × 8000 − 1 = 19999, so the
        // end is exclusive.
        assertEquals(8000, out.getShort(44));
        assertEquals(19999, out.getShort(cut.length - 2));

        // The row's duration is 2500 − 1000 = 1500 ms, and is_music 0 keeps it out of the song
        // list.
        Cursor row = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "duration", "is_music"}, "is_ringtone=1", null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Bell ringtone", row.getString(1));
        assertEquals(1500, row.getInt(2));
        assertEquals(0, row.getInt(3));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0)),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        row.close();
        // The ringtone is not a song.
        assertEquals(1, SongLoader.getAllSongs(context).size());
    }

    @Test
    public void badRangesUnwritableSettingsAndOtherFormatsAreRefused() throws Exception {
        File song = folder.newFile("song.ogg");
        // OggS followed by zeros, padded to 4000 bytes, which the cutter refuses at the last save.
        Files.write(song.toPath(), Arrays.copyOf("OggS".getBytes(), 4000));
        Host.mediaStore(song.getPath() + "\tChime\tA\tX\t1\t3000\n");
        Intent intent = new Intent(context, RingdroidEditActivity.class)
                .putExtra(RingdroidEditActivity.EXTRA_SONG_ID, SongLoader.getAllSongs(context).get(0).id);
        Activity edit = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        // Settings are refused before any save, so the first two toasts show that the range is
        // checked first.
        writeSettings(AppOpsManager.MODE_ERRORED);

        save(edit, "2", "1");
        assertEquals(context.getString(R.string.ringtone_bad_range), ShadowToast.getTextOfLatestToast());
        // An end of 3.5 s lies past the 3000 ms duration.
        save(edit, "1", "3.5");
        assertEquals(context.getString(R.string.ringtone_bad_range), ShadowToast.getTextOfLatestToast());
        // An end equal to the duration passes, so the missing settings permission is reported
        // next.
        save(edit, "1", "3");
        assertEquals(context.getString(R.string.ringtone_write_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(edit).getNextStartedActivity().getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        save(edit, "1", "3");
        assertEquals(context.getString(R.string.ringtone_cannot_cut), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Only song.ogg remains, so the failed saves left no file.
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void mp3CutKeepsTheWholeFramesStartingInTheRange() throws Exception {
        // An ID3v2 tag, ten MPEG-1 layer III frames of 128 kbps at 44.1 kHz (417 bytes, 418 with
        // padding), 1152 samples or about 26 ms each, then an ID3v1 tag.
        ByteBuffer mp3 = ByteBuffer.allocate(20 + 4175 + 128);
        // An ID3v2.3 header giving a tag size of 10, then those 10 bytes: 20 bytes in all.
        mp3.put("ID3".getBytes()).put(new byte[]{3, 0, 0, 0, 0, 0, 10}).put(new byte[10]);
        int[] starts = new int[11];
        for (int i = 0; i < 10; i++) {
            starts[i] = mp3.position();
            // Odd frames take the padding byte, so five frames of 417 bytes and five of 418 make
            // the 4175.
            byte[] frame = new byte[417 + i % 2];
            // Each frame is filled with its own index, so a wrong frame shows in the byte compare.
            Arrays.fill(frame, (byte) i);
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            // Bit 1 of the third header byte is the padding flag.
            frame[2] = (byte) (0x90 | (i % 2) << 1);
            mp3.put(frame);
        }
        starts[10] = mp3.position();
        // TAG opens the 128-byte ID3v1 tag, and the rest stays zero.
        mp3.put("TAG".getBytes());
        File song = folder.newFile("song.mp3");
        Files.write(song.toPath(), mp3.array());

        // Frame k starts at k × 1152 / 44100 s, about 26.1 ms × k, so frame 6, at 157 ms, falls
        // outside the range.
        File out = SongCutter.cut(song, folder.getRoot(), "cut", 0.05, 0.15);
        // Frames 2 to 5 start at 52, 78, 104 and 131 ms.
        assertEquals("cut.mp3", out.getName());
        assertArrayEquals(Arrays.copyOfRange(mp3.array(), starts[2], starts[6]),
                Files.readAllBytes(out.toPath()));
        // A cut from 0 to 1 s keeps all ten frames and drops both tags.
        assertArrayEquals(Arrays.copyOfRange(mp3.array(), starts[0], starts[10]), Files.readAllBytes(
                SongCutter.cut(song, folder.getRoot(), "all", 0, 1).toPath()));
        assertNull(SongCutter.cut(folder.newFile("empty.flac"), folder.getRoot(), "none", 0, 1));
    }

    @Test
    public void mp3CutFromTheStartLeavesOutTheInfoFrame() throws Exception {
        // An encoder's Info frame, its tag after the 32 bytes of stereo side information, then
        // three frames of audio at 0, 26 and 52 ms, as the Info frame plays no time; 50 ms keep two.
        byte[] mp3 = new byte[4 * 417];
        for (int pos = 0; pos < mp3.length; pos += 417) {
            mp3[pos] = (byte) 0xff;
            mp3[pos + 1] = (byte) 0xfb;
            mp3[pos + 2] = (byte) 0x90;
        }
        // 36 is the 4 header bytes plus the 32 bytes of side information.
        System.arraycopy("Info".getBytes(), 0, mp3, 36, 4);
        File song = folder.newFile("song.mp3");
        Files.write(song.toPath(), mp3);

        File out = SongCutter.cut(song, folder.getRoot(), "cut", 0, 0.05);
        // Bytes 417 to 1251 are the audio frames at 0 and 26 ms.
        assertArrayEquals(Arrays.copyOfRange(mp3, 417, 3 * 417), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void pickedContactGetsTheSongAsRingtone() throws Exception {
        // Registers the ContactsProvider stub under the contacts authority, so Contacts uris
        // resolve to it.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        long[] ids = new long[2];
        String[] names = {"Zoe", "Adam"};
        // Zoe is inserted first and so gets the lower id.
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put(Contacts.DISPLAY_NAME, names[i]);
            ids[i] = ContentUris.parseId(context.getContentResolver().insert(Contacts.CONTENT_URI, values));
        }
        Uri song = Uri.parse("file:///" + "/sdcard/Music/Bell.mp3");
        Activity choose = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent(Intent.ACTION_EDIT, song).setClass(context, ChooseContactActivity.class)).setup().get();
        // Sorted by name, Zoe comes second.
        shadowOf(list(choose)).performItemClick(1);

        assertEquals("Ringtone set for Zoe", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
        // Sorted by _id, Zoe's row comes first and holds the song's uri, while Adam's ringtone
        // stays null.
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts.CUSTOM_RINGTONE}, null, null, Contacts._ID);
        cursor.moveToFirst();
        assertEquals(song.toString(), cursor.getString(0));
        cursor.moveToNext();
        assertNull(cursor.getString(0));
        cursor.close();
    }
}
