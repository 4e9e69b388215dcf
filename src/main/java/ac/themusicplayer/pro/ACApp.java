/*
 * Runs once when the process starts and fills the shared SingletonValues holder with the theme
 * colour, the preferences helper, a writable music database, the background drawable, the screen
 * size and a layout scale ratio. It also hands the equalizer loader to EqualizerActivity as its
 * callback. Crash reporting is started on a background task, the image loader is initialised with
 * its logging switched off, and the permissions helper is initialised last. getInstance returns
 * null until onCreate has run.
 */
package ac.themusicplayer.pro;

import ac.themusicplayer.pro.activities.EqualizerActivity;
import ac.themusicplayer.pro.helpers.LoadEqualizer;
import ac.themusicplayer.pro.helpers.SingletonValues;
import ac.themusicplayer.pro.permissions.Ankit;
import ac.themusicplayer.pro.provider.MusicDB;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import io.fabric.sdk.android.Fabric;

public class ACApp extends Application {

    private SingletonValues singletonValues;
    private int screen_height;
    private int screen_width;
    private float ratio, ratioWidth;

    public SingletonValues getSingletonValues() {
        return singletonValues;
    }

    private static ACApp mInstance;

    /**
     * Returns the object stored by onCreate, so callers that run before application start get
     * null.
     */
    public static synchronized ACApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because the preferences setup and the window-service lookup
        // below read it back.
        mInstance = this;
        singletonValues = SingletonValues.getInstance();
        singletonValues.setThemeColor(getResources().getColor(R.color.colorPrimary));
        singletonValues.setPreferencesUtility(PreferencesUtility.getInstance(mInstance));
        singletonValues.setMusicDB(MusicDB.getInstance(this).getWritableDatabase());
        singletonValues.setBackground(getResources().getDrawable(R.drawable.main_background_glossy));
        new LoadEqualizer();
        EqualizerActivity.mCallback = LoadEqualizer.getInstance();
        // Crash reporting is set up off the main thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Crashlytics crashlyticsKit = new Crashlytics();
                Fabric.with(ACApp.this, crashlyticsKit);
                return null;
            }
        }.execute();
        // The size is read once at startup, in the orientation the device has then.
        WindowManager wm = (WindowManager) ACApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screen_height = display.getHeight();
        screen_width = display.getWidth();
        singletonValues.setScreen_width(screen_width);
        singletonValues.setScreen_height(screen_height);
        // Scale factor relative to a 1080x1920 reference screen, limited by the smaller side
        ratio = (float) screen_height / 1920;
        ratioWidth = (float) screen_width / 1080;
        // For example, on a 1080x2340 screen the height ratio is 1.219 and the width ratio is 1.0,
        // so the ratio becomes 1.0 and layouts scaled by it fit the width.
        ratio = Math.min(ratio, ratioWidth);
        singletonValues.setRatio(ratio);
        // The image loader is set up with default settings before its logs are turned off.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        L.writeLogs(false);
        L.disableLogging();
        L.writeDebugLogs(false);
        Ankit.init(this);
    }

}
