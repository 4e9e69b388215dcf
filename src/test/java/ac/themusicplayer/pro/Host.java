package ac.themusicplayer.pro;

import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.time.Duration;

import contacts.ContactsProvider;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which a device does and Robolectric doesn't: the media store, the storage
 * permission, and MusicService built, bound and handed its started intents.
 */
public final class Host {

    /**
     * The media store filled from the example listing, or from the file that the system property
     * {@code songs} names.
     */
    public static MediaStoreProvider mediaStore() throws IOException {
        // A relative path resolves against the working directory the tests run in.
        return mediaStore(new FileReader(System.getProperty("songs", "stubs/songs.tsv")));
    }

    public static MediaStoreProvider mediaStore(String listing) throws IOException {
        return mediaStore(new StringReader(listing));
    }

    private static MediaStoreProvider mediaStore(Reader listing) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // PreferencesUtility keeps the first application's settings in a static field; pointing
        // it at this test's application gives each device its own, empty settings.
        new PreferencesUtility(app);
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The listing must be loaded before the query below reads its paths and durations.
        provider.load(listing);
        // Each song plays for its listed duration.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            // ShadowMediaPlayer can only play a source it has info for, keyed by the song's path.
            // The second argument, 0, makes preparing finish with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
        // Both storage permissions are granted, so reads and deletes are both allowed.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        return provider;
    }

    /**
     * A user playlist written into the media store, with the songs in the given order.
     */
    public static long playlist(String name, Song... members) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // The new playlist's id is the last segment of the returned URI.
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        for (int i = 0; i < members.length; i++) {
            values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, members[i].id);
            // Play order follows argument order: 0, 1, 2 and so on.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            resolver.insert(uri, values);
        }
        return id;
    }

    /**
     * Builds the service and serves its binder to bindService, then binds MusicPlayer to it.
     */
    public static MusicService musicService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created here, not started; started intents come through
        // deliverStartedIntents.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Without this mapping, the bind below would never connect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        MusicPlayer.bindToService(app, null);
        // Binding connects through the main looper, so idling lets the connection arrive before
        // the service is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The whole host part, as the start does it: the media store from the listing, the contacts
     * provider, and the service.
     */
    public static MusicService device() throws IOException {
        // Background tasks run at once, so the screen is settled when a step returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This comes before the preference write, because mediaStore is what points
        // PreferencesUtility at this application.
        mediaStore();
        // Storage was granted when the app first asked, as MainActivity records it.
        PreferencesUtility.getInstance(RuntimeEnvironment.getApplication()).setStoragePermissionResult();
        // The authority is the one that Contacts URIs name.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // The service comes last, so it starts with the media store and contacts already in place.
        return musicService();
    }

    /**
     * Starts the launcher activity that the manifest names, and runs its delayed work: the drawer
     * setup at 700 ms and the queue strip at 2 s.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is null when the manifest names no launcher activity, and the next
        // line then fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the main thread run what is due within the next 3 s.
     */
    public static void settle() {
        // Three seconds covers the latest delayed work launch expects, the queue strip at 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Hands the intents that were sent with startService to the service, as the system would.
     */
    public static void deliverStartedIntents(MusicService service) {
        Intent intent;
        // Intents are delivered in the order they were sent. Any intent started while one is
        // handled is also delivered before the loop ends.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 0);
        }
    }
}
