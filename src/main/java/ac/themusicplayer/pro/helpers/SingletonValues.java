/*
 * Process-wide holder for values shared across the app: the music database, the preferences
 * object, the theme color, screen size, two ratios and a background drawable. One part of the app
 * sets each value and other parts read it. The instance is created lazily on the first getInstance
 * call. Only getInstance and getMusicDB are synchronized. Every field stays null or 0 until its
 * setter runs.
 */
package ac.themusicplayer.pro.helpers;

import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

public class SingletonValues {

    private static SingletonValues singletonValues = null;
    private SQLiteDatabase musicDB, database;
    private PreferencesUtility preferencesUtility;
    private int themeColor, screen_width, screen_height;
    private float ratio, ratio2;
    private Drawable background;

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio2() {
        return ratio2;
    }

    public void setRatio2(float ratio2) {
        this.ratio2 = ratio2;
    }


    public int getScreen_width() {
        return screen_width;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    public void setMusicDB(SQLiteDatabase musicDB) {
        this.musicDB = musicDB;
    }

    public synchronized SQLiteDatabase getMusicDB() {
        return musicDB;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private SingletonValues() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized SingletonValues getInstance() {
        if (singletonValues == null) {
            singletonValues = new SingletonValues();
        }
        return singletonValues;
    }

    public PreferencesUtility getPreferencesUtility() {
        return preferencesUtility;
    }

    public void setPreferencesUtility(PreferencesUtility preferencesUtility) {
        this.preferencesUtility = preferencesUtility;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

}
