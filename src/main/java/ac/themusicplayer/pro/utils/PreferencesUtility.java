/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one stored key per
 * setting, covering themes, sort orders, grid toggles, equalizer values, folder paths, version
 * numbers and usage counters. Every instance reads and writes through the single static
 * mPreferences, and each constructor call reassigns it, so getInstance must have run (or an
 * instance been built) before any accessor or getSharedPreferences is used. All setters commit
 * with apply(); the grid toggles, the start page index and the six sort orders do so inside an
 * AsyncTask. Getters pass a fixed default, so an absent key yields that default rather than an
 * error.
 */
package ac.themusicplayer.pro.utils;

import ac.themusicplayer.pro.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * Utility to handle changes and updates to {@link SharedPreferences}.
 */
public final class PreferencesUtility {

    /**
     * Created lazily by getInstance from the application context and then returned on every later
     * call; constructing an instance directly does not update it.
     */
    private static PreferencesUtility sInstance;

    /**
     * Static, so it is shared by every instance; each constructor call replaces it with the
     * default preferences of the context given. It is null until the first construction, so every
     * accessor below throws NullPointerException if called before then.
     */
    private static SharedPreferences mPreferences;

    /**
     * The key strings are what is persisted. Renaming a constant keeps saved data, but changing
     * its string value leaves anything stored under the old string unread.
     */
    private static final String THEME_PREFERENCE = "theme_preference";

    /**
     * Public keys can be read or matched by code outside this class, for example inside a
     * registered change listener.
     */
    public static final String ARTIST_SORT_ORDER = "artist_sort_order";

    public static final String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";

    public static final String ARTIST_ALBUM_SORT_ORDER = "artist_album_sort_order";

    public static final String ALBUM_SORT_ORDER = "album_sort_order";

    public static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";

    public static final String SONG_SORT_ORDER = "song_sort_order";

    private static final String STORAGE_PERMISSION = "storage_permission";

    private static final String TOGGLE_ALBUM_GRID = "toggle_album_grid";

    private static final String TOGGLE_ARTIST_GRID = "toggle_artist_grid";

    private static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";

    private static final String TOGGLE_SYSTEM_ANIMATIONS = "toggle_system_animations";

    private static final String NOW_PLAYING_SELECTOR = "now_paying_selector";

    private static final String TOGGLE_ANIMATIONS = "toggle_animations";

    private static final String START_PAGE_PREFERENCE_LASTOPENED = "start_page_preference_latopened";

    private static final String START_PAGE_INDEX = "start_page_index";

    private static final String ON_LONG_CLICK_FRAGMENT = "on_long_click_fragment";

    private static final String ON_LONG_CLICK_ACTIVE = "on_long_click_active";

    public static final String LAST_THEME = "last_theme";

    public static final String LAST_OPENED_PAGE_FOR_BACK_BUTTON_SUPPORT = "last_opened_page_for_back_button_support";

    /**
     * These three counter keys are only ever incremented by the matching no-argument setters
     * below, each starting from 0 when the key is absent.
     */
    private static final String FIRST_THREE_TIMES_OPENED_APPLICATION = "first_three_times_opened_application";

    private static final String TIMES_ADS = "times_ads";

    private static final String ADS_REQUEST_NUMBER = "ads_request_number";


    private static final String DARK_THEME_P = "dark_theme_pu";

    private static final String NOW_PLAYING_THEME_VALUE = "now_playing_theme_value";

    private static final String LAST_FOLDER = "last_folder";

    private static final String LAST_DIRECTORY_FOLDER = "last_directory_folder";

    private static final String TOGGLE_PLAYLIST_VIEW = "toggle_playlist_view";

    private static final String TOGGLE_SHOW_AUTO_PLAYLIST = "toggle_show_auto_playlist";


    public static final String LAST_ADDED_CUTOFF = "last_added_cutoff";


    private static final String TOGGLE_XPOSED_TRACKSELECTOR = "toggle_xposed_trackselector";

    public static final String GESTURES = "gestures";

    public static final String PANEL_DOWN = "panel_down";

    public static final String UPDATE_FOUND = "update_found";


    public static final String LATEST_VERSION = "latest_version";

    public static final String CURRENT_VERSION = "current_version";

    public static final String EQUALIZER_STATE = "equalizer_state";

    /**
     * Five separate float entries, one per slot, each read and written on its own; nothing is
     * stored as a single array.
     */
    public static final String SEEK_BAR_POSITION_ONE = "seek_bar_position_array_one";

    public static final String SEEK_BAR_POSITION_TWO = "seek_bar_position_array_two";

    public static final String SEEK_BAR_POSITION_THREE = "seek_bar_position_array_three";

    public static final String SEEK_BAR_POSITION_FOUR = "seek_bar_position_array_four";

    public static final String SEEK_BAR_POSITION_FIVE = "seek_bar_position_array_five";

    public static final String PRESET_PROS = "preset_pros";

    public static final String REVERB_PRESET = "reverb_preset";

    public static final String BASS_STRENGTH = "bass_strength";

    public static final String MAIN_BACKGROUND = "main_background";

    /**
     * The stored string is kept exactly as written, since saved values are looked up by it, not by
     * the constant name.
     */
    public static final String QUEUE_ACTIVITY_TO_MAIN_ACTIVITY_FRAGMENTS = "queue_activity_to amin_Activity_fragments";

    /**
     * Commits with apply(): the in-memory map changes at once, so the matching getter sees the new
     * value immediately, while the disk write finishes later.
     */
    public void setQueueActivityToMainActivityFragments(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(QUEUE_ACTIVITY_TO_MAIN_ACTIVITY_FRAGMENTS, temp);
        editor.apply();
    }

    public int getQueueActivityToMainActivityFragments() {
        return mPreferences.getInt(QUEUE_ACTIVITY_TO_MAIN_ACTIVITY_FRAGMENTS, 0);
    }

    public void setLastTheme(final String temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(LAST_THEME, temp);
        editor.apply();
    }

    public String getLastTheme() {
        // Returns an empty string, not null, when no theme has been stored.
        return mPreferences.getString(LAST_THEME, "");
    }

    public void setMainBackground(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(MAIN_BACKGROUND, temp);
        editor.apply();
    }

    public Drawable getMainBackground(Context context) {
        // The stored int is used as a drawable resource id; with nothing stored it resolves the
        // glossy main background. An id that is not a drawable in this app's resources makes
        // getDrawable throw Resources.NotFoundException.
        return context.getResources().getDrawable(mPreferences.getInt(MAIN_BACKGROUND,R.drawable.main_background_glossy));
    }

    public void setCurrentVersion(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(CURRENT_VERSION, temp);
        editor.apply();
    }

    public void setPanelDownValue(boolean temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PANEL_DOWN, temp);
        editor.apply();
    }

    public boolean getPanelDownValue(){
        // Defaults to true, unlike most boolean settings here, which default to false.
        return mPreferences.getBoolean(PANEL_DOWN,true);
    }

    public void setLatestVersion(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(LATEST_VERSION, temp);
        editor.apply();
    }

    /**
     * Both version numbers read 0 until stored, so comparing them before anything has been saved
     * finds them equal.
     */
    public int getCurrentVersion() {
        return mPreferences.getInt(CURRENT_VERSION, 0);
    }

    public int getLatestVersion() {
        return mPreferences.getInt(LATEST_VERSION, 0);
    }

    /**
     * The boxed Boolean is unboxed when passed to putBoolean, so a null argument throws
     * NullPointerException.
     */
    public void setEqualizerState(Boolean temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(EQUALIZER_STATE, temp);
        editor.apply();
    }

    public boolean getEqualizerState() {
        // False until setEqualizerState(true) is stored.
        return mPreferences.getBoolean(EQUALIZER_STATE,false);
    }

    public void setseek_bar_position_array_one(float temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(SEEK_BAR_POSITION_ONE, temp);
        editor.apply();
    }

    public void setseek_bar_position_array_two(float temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(SEEK_BAR_POSITION_TWO, temp);
        editor.apply();
    }

    public void setseek_bar_position_array_three(float temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(SEEK_BAR_POSITION_THREE, temp);
        editor.apply();
    }

    public void setseek_bar_position_array_four(float temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(SEEK_BAR_POSITION_FOUR, temp);
        editor.apply();
    }

    public void setseek_bar_position_array_five(float temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(SEEK_BAR_POSITION_FIVE, temp);
        editor.apply();
    }

    public void setpreset_pros(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PRESET_PROS, temp);
        editor.apply();
    }

    public void setreverb_preset(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(REVERB_PRESET, temp);
        editor.apply();
    }

    public void setbass_strength(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(BASS_STRENGTH, temp);
        editor.apply();
    }

    /**
     * Each slot reads 0.0f until its own setter has stored a value; storing one slot leaves the
     * other four unchanged.
     */
    public float getseek_bar_position_array_one() {
        return mPreferences.getFloat(SEEK_BAR_POSITION_ONE,0.0f);
    }

    public float getseek_bar_position_array_two() {
        return mPreferences.getFloat(SEEK_BAR_POSITION_TWO,0.0f);
    }

    public float getseek_bar_position_array_three() {
        return mPreferences.getFloat(SEEK_BAR_POSITION_THREE,0.0f);
    }

    public float getseek_bar_position_array_four() {
        return mPreferences.getFloat(SEEK_BAR_POSITION_FOUR,0.0f);
    }

    public float getseek_bar_position_array_five() {
        return mPreferences.getFloat(SEEK_BAR_POSITION_FIVE,0.0f);
    }

    /**
     * These return 0 when absent, so a stored 0 and a missing key look the same to callers.
     */
    public int getpreset_pros() {
        return mPreferences.getInt(PRESET_PROS,0);
    }

    public int getreverb_preset() {
        return mPreferences.getInt(REVERB_PRESET,0);
    }

    public int getbass_strength() {
        return mPreferences.getInt(BASS_STRENGTH,0);
    }

    public void setUpdateFound(boolean temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(UPDATE_FOUND, temp);
        editor.apply();
    }

    public boolean getUpdateFound() {
        return mPreferences.getBoolean(UPDATE_FOUND,false);
    }


    /**
     * Constructor for <code>PreferencesUtility</code>
     * 
     * @param context The {@link Context} to use
     */
    public PreferencesUtility(final Context context) {
        // Reassigning the shared static field here redirects every existing instance, including
        // the cached one, to this context's default preferences.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Hands out the shared SharedPreferences object itself, for reading or writing keys that have
     * no typed accessor here; returns null until an instance has been constructed.
     */
    public static SharedPreferences getSharedPreferences(){
        return mPreferences;
    }
    /**
     * @param context The {@link Context} to use
     * @return The shared instance of this class, or a new one if it could not be created.
     */
    public static final PreferencesUtility getInstance(final Context context) {
        // The cached instance is built from the application context, so it holds no reference to
        // the caller's Activity.
        try {
			if (sInstance == null) {
			    sInstance = new PreferencesUtility(context.getApplicationContext());
			}
			return sInstance;
		} catch (NullPointerException e) {

		} catch (RuntimeException e) {

		}
		// Reached only when the lazy creation above threw. The instance built here from the
		// context as passed is not cached in sInstance, so the next call tries the lazy creation
		// again.
		return new PreferencesUtility(context);
    }

    /**
     * @param listener {@link SharedPreferences.OnSharedPreferenceChangeListener} to set.
     */
    public void setOnSharedPreferenceChangeListener(
            final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps registered listeners only weakly, so the caller must hold its
        // own reference or the listener may stop receiving callbacks.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public String getOnLongClickFragmentValue() {
        // Empty string when nothing has been stored, matching getLastTheme.
        return mPreferences.getString(ON_LONG_CLICK_FRAGMENT,"");
    }

    public void setOnLongClickFragmentValue(final String temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(ON_LONG_CLICK_FRAGMENT, temp);
        editor.apply();
    }

    public boolean getOnLongClickActiveValue() {
        return mPreferences.getBoolean(ON_LONG_CLICK_ACTIVE, false);
    }

    public void setOnLongClickActiveValue(final boolean temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(ON_LONG_CLICK_ACTIVE, temp);
        editor.apply();
    }

    public int getFirstThreeTimesOpenedApplication() {
        return mPreferences.getInt(FIRST_THREE_TIMES_OPENED_APPLICATION, 0);
    }

    public int getTimesAds() {
        return mPreferences.getInt(TIMES_ADS,0);
    }

    /**
     * Reads the current count and stores it plus one: with nothing stored the first call stores 1,
     * and after three calls getTimesAds returns 3.
     */
    public void setTimesAds() {
        int temp = getTimesAds();
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TIMES_ADS, ++temp);
        editor.apply();
    }

    /**
     * Same increment as setTimesAds, reading the key directly instead of through the getter; a
     * stored 2 becomes 3.
     */
    public void setFirstThreeTimesOpenedApplication() {
        final SharedPreferences.Editor editor = mPreferences.edit();
        int temp = mPreferences.getInt(FIRST_THREE_TIMES_OPENED_APPLICATION, 0);
        editor.putInt(FIRST_THREE_TIMES_OPENED_APPLICATION, ++temp);
        editor.apply();
    }

    /**
     * Returns 0 when no page has been stored.
     */
    public int getLastOpenedPageForBackButtonSupport() {
        return mPreferences.getInt(LAST_OPENED_PAGE_FOR_BACK_BUTTON_SUPPORT, 0);
    }

    public void setLastOpenedPageForBackButtonSupport(int temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(LAST_OPENED_PAGE_FOR_BACK_BUTTON_SUPPORT, temp);
        editor.apply();
    }

    /**
     * @return True if animations are enabled
     */
    public boolean getAnimations() {
        // Defaults to true; this class only reads the key and offers no setter for it.
        return mPreferences.getBoolean(TOGGLE_ANIMATIONS, true);
    }

    public boolean getSystemAnimations() {
        return mPreferences.getBoolean(TOGGLE_SYSTEM_ANIMATIONS, true);
    }

    /**
     * @return True if option to use artist grid enabled
     */
    public boolean isArtistsInGrid() {
        // Defaults to false, so isArtistsInGrid reports false until setArtistsInGrid(true) has
        // been written.
        return mPreferences.getBoolean(TOGGLE_ARTIST_GRID, false);
    }

    /**
     * @param value True to enabled artist grid
     */
    public void setArtistsInGrid(final boolean value) {
        // The editor is only created when the background task runs, so a read made right after
        // this call may still return the previous value.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(TOGGLE_ARTIST_GRID, value);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @return True if option to use album grid enabled
     */
    public boolean isAlbumsInGrid() {
        return mPreferences.getBoolean(TOGGLE_ALBUM_GRID, false);
    }

    /**
     * @param value True to enable album grid
     */
    public void setAlbumsInGrid(final boolean value) {
        // Same deferred write as setArtistsInGrid, applied to the album grid key instead.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(TOGGLE_ALBUM_GRID, value);
                editor.apply();
                return null;
            }

        }.execute();
    }

    /**
     * @return True if playback should pause when headphones are detached
     */
    public boolean pauseEnabledOnDetach() {
        // Defaults to true, so pausing on detach is reported as enabled until something stores
        // false.
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
    }

    /**
     * @return The saved theme or the default theme if one hasn't been set.
     */
    public String getTheme() {
        // Returns "glossy" when nothing is stored; setTheme(null) removes the key, because
        // putString with a null value acts as a remove, so the next read returns "glossy" again.
        return mPreferences.getString(THEME_PREFERENCE, "glossy");
    }

    public void setTheme(String th) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(THEME_PREFERENCE, th);
        editor.apply();
    }

    /**
     * @return The saved start page index
     */
    public int getStartPageIndex() {
        return mPreferences.getInt(START_PAGE_INDEX, 0);
    }

    /**
     * @param index The start page index to save
     */
    public void setStartPageIndex(final int index) {
        // Deferred like the grid setters: a getStartPageIndex call straight after may still see
        // the old index.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(START_PAGE_INDEX, index);
                editor.apply();
                return null;
            }

        }.execute();
    }

    /**
     * @param preference True to use the last opened page as the start page
     */
    public void setLastOpenedAsStartPagePreference(final boolean preference) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(START_PAGE_PREFERENCE_LASTOPENED, preference);
        editor.apply();
    }

    /**
     * @return True if the last opened page is used as the start page
     */
    public boolean lastOpenedIsStartPagePreference() {
        // Defaults to true, so the last opened page is treated as the start page until false is
        // stored.
        return mPreferences.getBoolean(START_PAGE_PREFERENCE_LASTOPENED, true);
    }

    /**
     * @param key   The key to store the value with.
     * @param value The sort order.
     */
    private void setSortOrder(final String key, final String value) {
        // Shared by all six sort order setters. The key and value are captured as finals by the
        // anonymous task, so each queued task writes exactly the pair it was started with, and
        // nothing checks the value before it is stored.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(key, value);
                editor.apply();
                return null;
            }

        }.execute();
    }

    /**
     * Get the sort order of the artists list.
     * 
     * @return The sort order.
     */
    public final String getArtistSortOrder() {
        // With nothing stored, the artist list uses the ordering MediaStore itself defines for
        // artists.
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    /**
     * @param value the sort order to set.
     */
    public void setArtistSortOrder(final String value) {
        setSortOrder(ARTIST_SORT_ORDER, value);
    }

    /**
     * Get the sort order of the artist song list.
     * 
     * @return The sort order.
     */
    public final String getArtistSongSortOrder() {
        return mPreferences.getString(ARTIST_SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * @param value the sort order to set.
     */
    public void setArtistSongSortOrder(final String value) {
        setSortOrder(ARTIST_SONG_SORT_ORDER, value);
    }

    /**
     * Get the sort order of the artist album list.
     * 
     * @return The sort order.
     */
    public final String getArtistAlbumSortOrder() {
        // The artist album list and the album list share the same default ordering but are stored
        // under separate keys, so changing one leaves the other as it was.
        return mPreferences.getString(ARTIST_ALBUM_SORT_ORDER,MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /**
     * @param value the sort order to set.
     */
    public void setArtistAlbumSortOrder(final String value) {
        setSortOrder(ARTIST_ALBUM_SORT_ORDER, value);
    }

    /**
     * Get the sort order of the albums list.
     * 
     * @return The sort order.
     */
    public final String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER,MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /**
     * @param value the sort order to set.
     */
    public void setAlbumSortOrder(final String value) {
        setSortOrder(ALBUM_SORT_ORDER, value);
    }

    /**
     * Get the sort order of the album song list.
     * 
     * @return The sort order.
     */
    public final String getAlbumSongSortOrder() {
        // The only sort getter with a literal default: a comma-separated column list ordering by
        // track number, then by title key.
        return mPreferences.getString(ALBUM_SONG_SORT_ORDER, "track, title_key");
    }

    /**
     * @param value the sort order to set.
     */
    public void setAlbumSongSortOrder(final String value) {
        setSortOrder(ALBUM_SONG_SORT_ORDER, value);
    }
    
    /**
     * Get the sort order of the songs list.
     * 
     * @return The sort order.
     */
    public final String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * @param value the sort order to set.
     */
    public void setSongSortOrder(final String value) {
        setSortOrder(SONG_SORT_ORDER, value);
    }

    public final boolean didNowplayingThemeChanged() {
        // Defaults to false until setNowPlayingThemeChanged(true) is stored.
        return mPreferences.getBoolean(NOW_PLAYING_THEME_VALUE, false);
    }

    public void setNowPlayingThemeChanged(boolean temp) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(NOW_PLAYING_THEME_VALUE, temp);
        editor.apply();
    }

       
    public boolean getXPosedTrackselectorEnabled() {
        // Defaults to false; this class only reads the key.
        return mPreferences.getBoolean(TOGGLE_XPOSED_TRACKSELECTOR, false);
    }

    public boolean getPlaylistView() {
        // If a value of another type is stored under this key, getBoolean throws
        // ClassCastException; that case is reported as false instead of propagating.
        try {
            return mPreferences.getBoolean(TOGGLE_PLAYLIST_VIEW, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public void setPlaylistView(boolean temp) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(TOGGLE_PLAYLIST_VIEW, temp);
        editor.apply();
    }

    public boolean showAutoPlaylist() {
        // Returns true without reading TOGGLE_SHOW_AUTO_PLAYLIST, whatever the two setters below
        // have stored.
        return true;
    }

    public void setToggleShowAutoPlaylist(boolean temp) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(TOGGLE_SHOW_AUTO_PLAYLIST, temp);
        editor.apply();
    }

    /**
     * Writes the same key and value as setToggleShowAutoPlaylist.
     */
    public void setToggleShowAutoPlaylistEmptyCheck(boolean temp) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(TOGGLE_SHOW_AUTO_PLAYLIST, temp);
        editor.apply();
    }
    
    
    public void setLastAddedCutoff(final long lastAddedMillis) {
        // Value is in milliseconds.
        mPreferences.edit().putLong(LAST_ADDED_CUTOFF, lastAddedMillis).apply();
    }

    public long getLastAddedCutoff() {
        // Returns 0 when no cutoff has been stored.
        return mPreferences.getLong(LAST_ADDED_CUTOFF, 0);
    }

    public boolean isGesturesEnabled() {
        // Defaults to true, so gestures count as enabled until false is stored under the public
        // key.
        return mPreferences.getBoolean(GESTURES, true);
    }

    public void storeLastFolder(String temp) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(LAST_FOLDER, temp);
        editor.apply();
    }

    /**
     * Returns "/storage" when nothing is stored; the last folder and the last directory folder use
     * separate keys with the same default.
     */
    public String getLastFolder() {
        return mPreferences.getString(LAST_FOLDER, "/storage");
    }

    public String getDirectoryFolder() {
        return mPreferences.getString(LAST_DIRECTORY_FOLDER, "/storage");
    }

    public void storeLastDirectoryFolder(String temp) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(LAST_DIRECTORY_FOLDER, temp);
        editor.apply();
    }

    public int getStoragePermissionResult() {
        // Returns 0 until setStoragePermissionResult has run; the setter always stores 1 and takes
        // no argument, so nothing in this class sets it back to 0.
        return mPreferences.getInt(STORAGE_PERMISSION, 0);
    }

    public void setStoragePermissionResult() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(STORAGE_PERMISSION, 1);
        editor.apply();
    }

    /**
     * Reads the counter that setAdsRequestNumber increments, 0 when absent.
     */
    public int getAdsRequestNumber() {
        return mPreferences.getInt(ADS_REQUEST_NUMBER, 0);
    }

    public void setAdsRequestNumber() {
        // Starts from 0 when the key is absent, as getAdsRequestNumber does, so the first call
        // stores 1.
        int temp = mPreferences.getInt(ADS_REQUEST_NUMBER, 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(ADS_REQUEST_NUMBER, ++temp);
        editor.apply();
    }
}
