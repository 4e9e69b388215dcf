/*
 * Hosts the app's main screen. It applies the theme saved in preferences, builds the drawer, the
 * sliding player panel and the drawer header, and on Marshmallow and later asks for storage
 * permission before showing a first screen chosen by the launch intent's action. Drawer picks, the
 * home button and back presses are routed to fragments, other activities or panel moves. Shared
 * preference flags such as the queue-return flag, the last opened page and the two folder paths
 * steer what back does. The shared runnable field and the mainFragment field link the delayed
 * navigation, the back logic and the forwarding of edit-tag results.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.fragments.AlbumDetailFragment;
import ac.themusicplayer.pro.fragments.ArtistDetailFragment;
import ac.themusicplayer.pro.fragments.FoldersFragmentMain;
import ac.themusicplayer.pro.fragments.MainFragment;
import ac.themusicplayer.pro.helpers.LoadEqualizer;
import ac.themusicplayer.pro.permissions.Ankit;
import ac.themusicplayer.pro.permissions.PermissionCallback;
import ac.themusicplayer.pro.ringroid.RingdroidSelectActivity;
import ac.themusicplayer.pro.slidinguppanel.SlidingUpPanelLayout;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements QuickControlsFragment.OnListChangedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Returns the panel assigned in onCreate, so it is null if called before onCreate reaches that
     * assignment.
     */
    public SlidingUpPanelLayout getPanelLayout() {
        return panelLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void versionChecker() {
    }

    /**
     * Taken from the application singleton at the start of onCreate; every later method reads
     * theme, back-navigation flags and permission state through it.
     */
    PreferencesUtility mPreferences;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // A theme change rebuilds the activity, and the rebuilt onCreate reads the new theme
        // before super.onCreate. Any other key is ignored.
        if (key.equals("change_theme")) {
            recreate();
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed activity no longer receives
        // preference callbacks.
        mPreferences.getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Intent action captured in onCreate; loadEverything uses it as the key into navigationMap.
     */
    String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * The theme has to be set before super.onCreate and setContentView
         */
        mPreferences = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
        // An unknown theme string hits default and sets no theme, so whatever theme the activity
        // already has stays in effect.
        switch (mPreferences.getTheme()) {
            case "glossy":
                setTheme(R.style.ThemeBaseGlossy);
                break;
            case "light":
                setTheme(R.style.ThemeBaseLight);
                break;
            case "dark":
                setTheme(R.style.ThemeBaseDark);
                break;
            case "black":
                setTheme(R.style.ThemeBaseBlack);
                break;
            default:
                break;
        }

        // Registered here and removed in onDestroy; onSharedPreferenceChanged relies on this to
        // react to theme changes.
        mPreferences.getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        action = getIntent().getAction();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The map must be filled before loadEverything runs below, since that method looks the
        // action up here; an action with no entry falls back to the library.
        navigationMap.put("navigate_library", navigateLibrary);
        navigationMap.put("navigate_queue", navigateQueue);
        navigationMap.put("navigate_album", navigateAlbum);
        navigationMap.put("navigate_artist", navigateArtist);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The gradient background is used only when both the KitKat check and the glossy theme
        // hold; every other case uses the preference-supplied background.
        if (TimberUtils.isKitKat()) {
            if (mPreferences.getTheme().equals("glossy")) {
                // Three-stop top-to-bottom linear gradient with square corners; the radius and
                // center calls matter only for radial or sweep types, not this linear one.
                GradientDrawable mDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                        0xff151d2a, 0xff591e22, 0xff901e1e});
                mDrawable.setCornerRadius(0);
                mDrawable.setGradientRadius(5f);
                mDrawable.setGradientCenter(5f, 5f);
                mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                mDrawerLayout.setBackground(mDrawable);
            } else {
                mDrawerLayout.setBackground(mPreferences
                        .getMainBackground(MainActivity.this));
            }
        } else {
            mDrawerLayout.setBackground(mPreferences
                    .getMainBackground(MainActivity.this));
        }

        // The panel and navigation view must be found before the load step below, because the
        // permission Snackbar anchors on panelLayout and navigateLibrary checks a menu item on
        // navigationView.
        panelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The header views are kept in fields so setDetailsToHeader can refresh them on each track
        // change.
        View header = navigationView.inflateHeaderView(R.layout.nav_header);
        albumart = (ImageView) header.findViewById(R.id.album_art);
        songtitle = (TextView) header.findViewById(R.id.song_title);
        songartist = (TextView) header.findViewById(R.id.song_artist);

        // On older versions storage access needs no runtime grant, so the first screen loads at
        // once.
        if (TimberUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }

        try {
            // A view intent opens its data path as a fresh one-item queue and toggles playback,
            // deferred by 350 ms on a Handler tied to the main thread.
            if (Intent.ACTION_VIEW.equals(action)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MusicPlayer.clearQueue();
                            // getData() may be null for a bare view intent; the resulting
                            // exception is caught and printed and playback is not started.
                            MusicPlayer.openFile(getIntent().getData().getPath());
                            MusicPlayer.playOrPause();
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Exception at MainActivity 232");
                        }
                    }
                }, 350);
            }
        } catch (Exception e) {
        }

        // Panel listeners, the back-stack listener and, 700 ms later, drawer setup are scheduled
        // from this task rather than done inline.
        new mainActivityAsyncTask().execute();
    }

    /**
     * Looks the launch action up in navigationMap. For example, action "navigate_album" runs
     * navigateAlbum, which reads the "album_id" extra. A null or unmapped action gets null from
     * the HashMap and shows the library. The quick-controls task is started in both cases.
     */
    private void loadEverything() {
        Runnable navigation = navigationMap.get(action);
        if (navigation != null) {
            navigation.run();
        } else {
            navigateLibrary.run();
        }
        new initQuickControls().execute("");
    }

    /**
     * Three outcomes: already granted loads at once; if a rationale should be shown, an indefinite
     * Snackbar waits for its OK before asking; otherwise the request is made directly. Both
     * request paths report through permissionReadstorageCallback.
     */
    private void checkPermissionAndThenLoad() {
        if (Ankit.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Good to go
            loadEverything();
        } else if (Ankit.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar
                    .make(panelLayout,
                            "MuZic will need to read external storage to display songs on your device.",
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Ankit.askForPermission(
                                    MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    permissionReadstorageCallback);
                        }
                    }).show();
        } else {
            Ankit.askForPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionReadstorageCallback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true keeps the options menu shown after the superclass has populated it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            // Home first clears the return-from-queue flag, then opens the drawer on the main
            // fragment or pops back elsewhere. super.onBackPressed skips this class's own
            // onBackPressed logic.
            case android.R.id.home:
                if (mPreferences.getQueueActivityToMainActivityFragments() == 1) {
                    mPreferences.setQueueActivityToMainActivityFragments(0);
                }
                if (isNavigatingMain()) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Each drawer selection goes straight to updatePosition and is always reported as handled.
     */
    private void setupDrawerContent(final NavigationView navigationView) {
        navigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        updatePosition(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Picks black icons for the light theme and white ones for every other theme, item by item;
     * some white variants are 24dp while the black ones are all 18dp.
     */
    private void setupNavigationIcons(final NavigationView navigationView) {
        if (mPreferences.getTheme().equals("light")) {
            navigationView.getMenu().findItem(R.id.ringtone_cutter)
                    .setIcon(R.drawable.ic_content_cut_black_18dp);
            navigationView.getMenu().findItem(R.id.nav_library)
                    .setIcon(R.drawable.ic_library_music_black_18dp);
            navigationView.getMenu().findItem(R.id.nav_queue)
                    .setIcon(R.drawable.ic_queue_music_black_18dp);
            navigationView.getMenu().findItem(R.id.nav_nowplaying)
                    .setIcon(R.drawable.ic_speaker_group_black_18dp);
            navigationView.getMenu().findItem(R.id.equalizer)
                    .setIcon(R.drawable.ic_graphic_eq_black_18dp);
            navigationView.getMenu().findItem(R.id.nav_settings)
                    .setIcon(R.drawable.ic_perm_data_setting_black_18dp);
            navigationView.getMenu().findItem(R.id.nav_help)
                    .setIcon(R.drawable.ic_help_outline_black_18dp);
            navigationView.getMenu().findItem(R.id.sleep_timer)
                    .setIcon(R.drawable.ic_timer_black_18dp);
            navigationView.getMenu().findItem(R.id.nav_about)
                    .setIcon(R.drawable.ic_report_black_18dp);
            navigationView.getMenu().findItem(R.id.update)
                    .setIcon(R.drawable.ic_update_black_18dp);
            navigationView.getMenu().findItem(R.id.share_app)
                    .setIcon(R.drawable.ic_share_black_18dp);
            // Update visibility is changed only when an update was found. For example, latest 5
            // against current 4 shows the item, while 4 against 4 hides it. With no update found
            // the item keeps its menu-defined visibility.
            if (mPreferences.getUpdateFound()) {
                if (mPreferences.getLatestVersion() > mPreferences.getCurrentVersion()) {
                    navigationView.getMenu().findItem(R.id.update)
                            .setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.update)
                            .setVisible(false);
                }
            }

        } else {
            navigationView.getMenu().findItem(R.id.ringtone_cutter)
                    .setIcon(R.drawable.ic_content_cut_white_18dp);
            navigationView.getMenu().findItem(R.id.nav_library)
                    .setIcon(R.drawable.ic_library_music_white_18dp);
            navigationView.getMenu().findItem(R.id.nav_queue)
                    .setIcon(R.drawable.ic_queue_music_white_24dp);
            navigationView.getMenu().findItem(R.id.nav_nowplaying)
                    .setIcon(R.drawable.ic_speaker_group_white_18dp);
            navigationView.getMenu().findItem(R.id.equalizer)
                    .setIcon(R.drawable.ic_graphic_eq_white_18dp);
            navigationView.getMenu().findItem(R.id.nav_settings)
                    .setIcon(R.drawable.ic_perm_data_setting_white_24dp);
            navigationView.getMenu().findItem(R.id.nav_help)
                    .setIcon(R.drawable.ic_help_outline_white_24dp);
            navigationView.getMenu().findItem(R.id.sleep_timer)
                    .setIcon(R.drawable.ic_timer_white_24dp);
            navigationView.getMenu().findItem(R.id.nav_about)
                    .setIcon(R.drawable.ic_report_white_24dp);
            navigationView.getMenu().findItem(R.id.update)
                    .setIcon(R.drawable.ic_update_white_24dp);
            navigationView.getMenu().findItem(R.id.share_app)
                    .setIcon(R.drawable.ic_share_white_24dp);
            if (mPreferences.getUpdateFound()) {
                if (mPreferences.getLatestVersion() > mPreferences.getCurrentVersion()) {
                    navigationView.getMenu().findItem(R.id.update)
                            .setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.update)
                            .setVisible(false);
                }
            }
        }
    }

    /**
     * Shared by updatePosition and onBackPressed. The delayed tasks read this field when they
     * fire, not when they are posted, so a reassignment within those 350 ms changes what runs.
     */
    Runnable runnable;

    /**
     * Most items close the drawer and act right away. Only the library item sets runnable, which
     * marks the item checked and swaps fragments after a 350 ms delay. An id not listed leaves
     * runnable null and does nothing.
     */
    private void updatePosition(MenuItem menuItem) {
        runnable = null;
        switch (menuItem.getItemId()) {

            case R.id.equalizer:

                mDrawerLayout.closeDrawers();

                // The equalizer is set up again when the loaded flag is 0 or no equalizer instance
                // exists; otherwise the existing values are reused before opening the equalizer
                // screen.
                if (LoadEqualizer.equalizer_loaded_check == 0 || LoadEqualizer.mEqualizer == null) {
                    LoadEqualizer.setupVisualizerFxAndUI();
                    LoadEqualizer.getEqualizerValues();
                }
                NavigationUtils.navigateToEqualizer(this);
                break;

            case R.id.nav_library:
                mDrawerLayout.closeDrawers();
                runnable = navigateLibrary;
                break;

            case R.id.nav_queue:
                mDrawerLayout.closeDrawers();
                NavigationUtils.navigateToPlayingQueue(this);
                break;

            case R.id.nav_nowplaying:

                mDrawerLayout.closeDrawers();

                // Uses the quick-controls fragment's static instance to switch its panel to the
                // queue view, then raises the panel to its anchor point.
                QuickControlsFragment fragment = QuickControlsFragment.getQuickControlsFragmentInstance();

                fragment.setSlideQueue();

                panelLayout.anchorPanel();
                break;

            case R.id.ringtone_cutter:
                mDrawerLayout.closeDrawers();
                NavigationUtils.navigateToRingtoneCutter(this);
                break;

            case R.id.sleep_timer:
                mDrawerLayout.closeDrawers();
                NavigationUtils.navigateToSleepTimer(this);
                break;

            case R.id.nav_settings:
                mDrawerLayout.closeDrawers();
                NavigationUtils.navigateToSettings(this);
                break;

            case R.id.nav_help:
                mDrawerLayout.closeDrawers();
                // A device with no app for the mail link raises ActivityNotFoundException, which
                // becomes a short toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse("mailto:support@mail.example");
                    intent.setData(data);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No Application found to send mail", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_about:
                NavigationUtils.navigateToAboutActivity(getApplicationContext());
                mDrawerLayout.closeDrawers();
                break;

            case R.id.share_app:

                // The share intent goes through a chooser so the user picks the target app each
                // time. This branch does not close the drawer.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Share MuZic Player!");
                i.putExtra(Intent.EXTRA_TEXT, "Music Hearing Experience Redefined with MuZic Player!" + "\n" + "https://play.google.com/store/apps/details?id=ac.themusicplayer");
                startActivity(Intent.createChooser(i, "Share via"));

                break;
            case R.id.update:
                mDrawerLayout.closeDrawers();
                Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ac.themusicplayer.pro"));
                // The new-task flag starts the store-page view as a separate task.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);

                break;
        }

        // The delay lets the drawer-closing animation run before the fragment replacement.
        if (runnable != null) {
            menuItem.setChecked(true);
            mDrawerLayout.closeDrawers();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            }, 350);
        }
    }

    ImageView albumart;
    TextView songtitle;
    TextView songartist;

    /**
     * Title and artist are updated only when both are non-null, so one missing value keeps both
     * old texts. Album art is always requested for the current album id, cached in memory, cleared
     * before loading and replaced by a stock image on failure.
     */
    public void setDetailsToHeader() {
        String name = MusicPlayer.getTrackName();
        String artist = MusicPlayer.getArtistName();
        if (name != null && artist != null) {
            songtitle.setText(name);
            songartist.setText(artist);
        }

        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(
                MusicPlayer.getCurrentAlbumId()).toString(), albumart,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.stock6).resetViewBeforeLoading(true)
                        .build());
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();

        setDetailsToHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Its work posts or registers listeners rather than computing a result; the returned string is
     * not read in the class.
     */
    private class mainActivityAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            setPanelSlideListeners(panelLayout);

            // navDrawerHandler was created with the activity, so the drawer listener and icons are
            // set on the main thread after a 700 ms delay.
            navDrawerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupDrawerContent(navigationView);
                    setupNavigationIcons(navigationView);
                }
            }, 700);

            addBackstackListener();
            return "Executed";
        }
    }

    /**
     * Grant loads the first screen and records the result, so onBackPressed no longer takes its
     * permission branch once the stored result is nonzero. Refusal closes the activity, since
     * nothing can be shown without storage access.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
            mPreferences.setStoragePermissionResult();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    /**
     * Checks run in priority order: the return-from-queue flag, an open drawer, an expanded panel,
     * a pending permission state on Marshmallow and later, then folder and page handling. Only the
     * first match acts, except that the last branch can both go up a folder and reload the
     * library.
     */
    @Override
    public void onBackPressed() {
        // Is back from queue activity?
        if (mPreferences.getQueueActivityToMainActivityFragments() == 1) {
            // The default back is all this press does.
            mPreferences.setQueueActivityToMainActivityFragments(0);
            super.onBackPressed();
            return;
        }

        // Page value 1 lets back leave through the default handling, while 0 reloads the library
        // view.
        int lastOpenedPage = mPreferences.getLastOpenedPageForBackButtonSupport();

        String lastDirectory = mPreferences.getDirectoryFolder();
        String nowDirectory = mPreferences.getLastFolder();

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (panelLayout.isPanelExpanded()) {
            panelLayout.collapsePanel();
        } else if (mPreferences.getStoragePermissionResult() == 0
                && TimberUtils.isMarshmallow()) {
            // While the permission result is still 0 but the permission is now granted, back is
            // consumed and does nothing; without the permission it falls through to the default
            // handling.
            if (Ankit.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            } else {
                super.onBackPressed();
            }
        } else {

            try {
                // Index 3 is the folders tab, found by the "android:switcher:<pager id>:<index>"
                // tag that a fragment pager adapter gives its pages. With the tab shown and the
                // two folder preferences different, back moves one folder up instead of leaving.
                if (mainFragment.getViewPager().getCurrentItem() == 3
                        && !lastDirectory.equals(nowDirectory)) {
                    FoldersFragmentMain f = (FoldersFragmentMain) mainFragment
                            .getChildFragmentManager().findFragmentByTag(
                                    "android:switcher:" + R.id.viewpager + ":"
                                            + mainFragment.getViewPager()
                                            .getCurrentItem());

                    f.goUp();
                } else if (lastOpenedPage == 1) {
                    super.onBackPressed();
                }

                // Runs after the check above, not as an else branch. For example, with
                // lastOpenedPage 0 on the folders tab inside a subfolder, the press goes up one
                // folder and also schedules a library reload.
                if (lastOpenedPage == 0) {
                    runnable = navigateLibrary;
                    if (runnable != null) {
                        mDrawerLayout.closeDrawers();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runnable.run();
                            }
                        }, 350);
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Passes the system's answer to Ankit, the same class that made the request in
        // checkPermissionAndThenLoad.
        Ankit.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns false when the container is empty, because instanceof is false for null.
     */
    private boolean isNavigatingMain() {
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return currentFragment instanceof MainFragment;
    }

    private void addBackstackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Found by the tag navigateLibrary used; it is null when no library fragment is attached.
        // The 111, 333 and 999 cases dereference it.
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        Fragment fragment;
        // Each request code forwards the result to one fragment. 111 goes to pager tab 0, 333 to
        // tab 1, 222 to whatever fills the container, and 555 to the artist_detail_music child of
        // that fragment. 999 sends 778, 778 and no data to tab 4 without checking a flag.
        switch (requestCode) {
            case 111:
                // The static flag is cleared before forwarding, so a second result with the same
                // code is not forwarded unless the flag is set again.
                if (EditTagActivitySongs.songs_edit_tag) {
                    EditTagActivitySongs.songs_edit_tag = false;
                    fragment = mainFragment.getChildFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 222:
                if (EditTagActivityAlbumSongs.album_songs_edit_tag) {
                    EditTagActivityAlbumSongs.album_songs_edit_tag = false;
                    fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 333:
                if (EditTagActivityAlbum.album_edit_tag) {
                    EditTagActivityAlbum.album_edit_tag = false;
                    fragment = mainFragment.getChildFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 555:
                if (EditTagActivityArtistSongs.artist_songs_edit_tag) {
                    EditTagActivityArtistSongs.artist_songs_edit_tag = false;
                    // getChildFragmentManager is called on the container fragment without a null
                    // check; only the inner lookup is checked.
                    fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                            .getChildFragmentManager().findFragmentById(R.id.artist_detail_music);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 999:
                Fragment tabFragment = mainFragment.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.viewpager + ":4");
                if (tabFragment != null) {
                    tabFragment.onActivityResult(778, 778, null);
                }
                break;
            default:
        }
    }

    /**
     * Refreshes pager tab 0 by sending it a 111, 111 result with no data, the same route request
     * code 111 takes in onActivityResult. A missing fragment or a null mainFragment is ignored.
     */
    @Override
    public void onListChanged() {
        try {
            Fragment fragment = mainFragment.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");

            fragment.onActivityResult(111, 111, null);
        } catch (NullPointerException ignored) {
        } catch (Exception ignored) {
        }
    }

    private SlidingUpPanelLayout panelLayout;
    private DrawerLayout mDrawerLayout;
    /**
     * Set each time navigateLibrary runs; it stays null when the launch went straight to album or
     * artist detail.
     */
    private MainFragment mainFragment;
    NavigationView navigationView;

    // Run these to navigate to the given screen
    Runnable navigateLibrary = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_library).setChecked(true);
            // A fresh fragment replaces the container each time. commitAllowingStateLoss lets the
            // delayed call go through even if the activity state was saved in the meantime, where
            // a plain commit would throw.
            mainFragment = new MainFragment();
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.fragment_container, mainFragment,
                    MainFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    };

    Runnable navigateRingtoneCutter = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(MainActivity.this, RingdroidSelectActivity.class);
            i.setAction(Intent.ACTION_SEND);
            startActivity(i);
        }
    };

    Runnable navigateQueue = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(MainActivity.this, QueueActivity.class));
        }
    };

    Runnable navigateAlbum = new Runnable() {
        @Override
        public void run() {
            // Reads "album_id" from the launch intent's extras; extras are assumed present because
            // this runs only for the "navigate_album" action.
            Fragment fragment = AlbumDetailFragment.newInstance(getIntent().getExtras()
                    .getLong("album_id"), false, null);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        }
    };
    Runnable navigateArtist = new Runnable() {
        @Override
        public void run() {
            // Same pattern as navigateAlbum, using the "artist_id" extra; the replaced fragment is
            // not tagged, so the tag lookups for MainFragment return null afterwards.
            Fragment fragment = ArtistDetailFragment.newInstance(getIntent().getExtras()
                    .getLong("artist_id"), false, null);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        }
    };

    /**
     * Created during construction on the main thread, so runnables posted from the background task
     * run on the main thread.
     */
    Handler navDrawerHandler = new Handler();
    /**
     * Maps intent actions to the screen shown first; onCreate fills it and loadEverything reads it
     * once.
     */
    Map<String, Runnable> navigationMap = new HashMap<>();

}
