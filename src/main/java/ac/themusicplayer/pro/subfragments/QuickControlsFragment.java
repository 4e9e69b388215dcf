/*
 * Drives the player's sliding now-playing panel: a compact card with title, artist, art, a thin
 * progress bar and play/pause, and an expanded view with transport buttons, seek bar, timers, a
 * horizontal queue strip, a blurred art backdrop and a song popup menu. onCreateView inflates the
 * layout and loadGui binds the views, wires the listeners and registers the fragment as a
 * MusicStateListener with the BaseActivity host. From then on, onMetaChanged refreshes the card,
 * both play/pause icons and the song details, and onPlaylistChanged rebuilds the queue strip. Two
 * self-reposting runnables poll MusicPlayer.position() every 50 ms while playback runs. The
 * duetoplaypause flag is set by the play/pause taps and lets the next card refresh skip reloading
 * album art.
 */
package ac.themusicplayer.pro.subfragments;

import ac.themusicplayer.pro.ACApp;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.MusicService;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.activities.BaseActivity;
import ac.themusicplayer.pro.activities.EqualizerActivity;
import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.adapters.SlidingQueueAdapter;
import ac.themusicplayer.pro.dataloaders.QueueLoader;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.dialogs.AddPlaylistDialog;
import ac.themusicplayer.pro.helpers.LoadEqualizer;
import ac.themusicplayer.pro.listeners.MusicStateListener;
import ac.themusicplayer.pro.models.Song;
import ac.themusicplayer.pro.slidinguppanel.SlidingUpPanelLayout;
import ac.themusicplayer.pro.utils.ImageUtils;
import ac.themusicplayer.pro.utils.NavigationUtils;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.SlideTrackSwitcher;
import ac.themusicplayer.pro.utils.TimberUtils;
import ac.themusicplayer.pro.widgets.PlayPauseButton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class QuickControlsFragment extends Fragment implements MusicStateListener {

    /**
     * Static so other code can reach the panel's top container; it is assigned in loadGui and
     * again in onResume, each time with a theme-dependent background.
     */
    public static View topContainer;
    /**
     * Set in onCreate to the most recently created fragment; getQuickControlsFragmentInstance
     * returns it and returns null until a fragment has been created.
     */
    private static QuickControlsFragment quickControlsFragment;
    /**
     * Ticker for the expanded seek bar and elapsed-time label, with progress in milliseconds to
     * match the max set from MusicPlayer.duration(). It reposts itself after 50 ms only while
     * playing, so once playback pauses the chain stops until updateSongDetails posts it again.
     */
    public Runnable mUpdateProgressNow = new Runnable() {

        @Override
        public void run() {
            if (mProgressSeekNow != null) {
                long position = MusicPlayer.position();
                mProgressSeekNow.setProgress((int) position);
                // The label gets whole seconds, and integer division drops the rest; for example,
                // a position of 83500 ms passes 83 to makeShortTimeString.
                if (elapsedtime != null && getActivity() != null)
                    elapsedtime.setText(TimberUtils.makeShortTimeString(getActivity(), position / 1000));
            }
            if (MusicPlayer.isPlaying()) {
                mProgressSeekNow.postDelayed(mUpdateProgressNow, 50);
            }
        }
    };
    /**
     * Expanded-panel views bound in loadGui; they stay null until then, which is why the updaters
     * test them before use.
     */
    TextView elapsedtime, songduration, songartist, songtitle;
    SeekBar mProgressSeekNow;
    /**
     * Compact-card views, filled by updateNowplayingCard.
     */
    private TextView mTitle, mArtist;
    private ImageView mAlbumArt, mBlurredArt;
    private SlidingUpPanelLayout panelLayout;
    private View rootView;
    /**
     * Host activity, cast in onCreate; passed to the delete dialog so the host can be told when
     * the song list changes.
     */
    OnListChangedListener mCallback;
    private RelativeLayout relativeLayout;
    private ImageView downPanel, albumart, popupMenuButton;
    private RecyclerView recyclerViewSlide;
    /**
     * A new adapter is built on every queue reload instead of updating the old one.
     */
    private SlidingQueueAdapter adapter;
    private ImageView next, previous, shuffle, repeat;
    private LinearLayout top_linear, headerView, second_linear, buttons_linear;
    private ImageView queueButton;
    /**
     * mPlayPause sits on the compact card and mPlayPauseNow in the expanded button row; each has
     * its own click listener and its own sync method, updateState and updatePlayPauseButton.
     */
    private PlayPauseButton mPlayPause, mPlayPauseNow;
    private View playPauseWrapper,playPauseWrapperNow;

    private ProgressBar mProgress;

    private ImageView equalizer_button;
    private ImageView ringtone_button;

    PreferencesUtility preferencesUtility;

    public static QuickControlsFragment getQuickControlsFragmentInstance(){
        return quickControlsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement OnListChangedListener, otherwise this cast throws
        // ClassCastException.
        mCallback = (OnListChangedListener) getActivity();
        quickControlsFragment = this;

        // Preferences are read later by loadGui, initGestures and onResume, so they must be
        // fetched here before the view is created.
        preferencesUtility = ACApp.getInstance().getSingletonValues().getPreferencesUtility();
    }

    /**
     * Builds a web query from aCid plus the URL-encoded artist and song, then opens it with
     * ACTION_VIEW. The song is appended only when an artist is also present, an artist alone adds
     * just the artist parameter, and an empty artist leaves only cid. FLAG_ACTIVITY_NEW_TASK is
     * needed because the caller passes an application context rather than an activity.
     */
    public void getRingtone(Context aContext, int aCid, String aArtist, String aSong) {
        try {
            String url = "http://get.meloclick.com/?cid=" + aCid;

            // Example: artist "A B" and song "C" append "&artist=A%20B&song=C", because Uri.encode
            // turns the space into %20.
            if (!TextUtils.isEmpty(aArtist) && !TextUtils.isEmpty(aSong)) {
                url = url + "&artist=" + Uri.encode(aArtist) + "&song=" + Uri.encode(aSong);
            } else if (!TextUtils.isEmpty(aArtist)) {
                url = url + "&artist=" + Uri.encode(aArtist);
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aContext.startActivity(intent);

        } catch (Exception e){
            // Reached when startActivity finds no activity for the intent, among other failures;
            // the user gets a short toast and nothing else happens.
            Toast.makeText(getActivity().getApplicationContext(), "No Application found to handle this request", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds views by walking the layout nesting root_view, top_linear, headerView or
     * second_linear, then buttons_linear, so a lookup fails if a view moves to another parent in
     * the layout.
     */
    private void loadGui (View rootView){
        // Read here, not in onCreate: a panel restored on recreation is created inside
        // MainActivity's super.onCreate, before its layout is set.
        panelLayout = ((MainActivity) getActivity()).getPanelLayout();
        relativeLayout = (RelativeLayout)rootView.findViewById(R.id.root_view);
        top_linear = (LinearLayout) relativeLayout.findViewById(R.id.top_linear);
        headerView = (LinearLayout) top_linear.findViewById(R.id.headerView);
        second_linear = (LinearLayout) top_linear.findViewById(R.id.second_linear);
        buttons_linear = (LinearLayout) second_linear.findViewById(R.id.buttons_linear);
        topContainer = rootView.findViewById(R.id.topContainer);


        // The "glossy" theme gets a fixed color and any other theme gets the background drawable
        // from preferences; onResume repeats this check so a preference changed elsewhere shows on
        // return.
        if (preferencesUtility.getTheme().equals("glossy"))
            topContainer.setBackgroundColor(getResources().getColor(R.color.end_color));
        else
            topContainer.setBackground(preferencesUtility.getMainBackground(getActivity()));


        popupMenuButton = (ImageView)second_linear.findViewById(R.id.popup_menu_quick);
        queueButton = (ImageView)headerView.findViewById(R.id.queue_button);
        ringtone_button = (ImageView)headerView.findViewById(R.id.ringtone_button);
        downPanel = (ImageView)headerView.findViewById(R.id.down_panel);
        albumart = (ImageView)headerView.findViewById(R.id.album_art);
        equalizer_button = (ImageView)headerView.findViewById(R.id.equalizer);

        equalizer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The equalizer is set up lazily, when it was never loaded or its instance is
                // missing, before EqualizerActivity opens; updateState runs the same check when
                // playback starts.
                if(LoadEqualizer.equalizer_loaded_check==0 || LoadEqualizer.mEqualizer==null){
                    LoadEqualizer.setupVisualizerFxAndUI();
                    LoadEqualizer.getEqualizerValues();
                }
                Intent intent = new Intent(getActivity().getApplicationContext(), EqualizerActivity.class);
                getActivity().startActivity(intent);
            }
        });

        shuffle = (ImageView)buttons_linear.findViewById(R.id.shuffle);
        repeat = (ImageView)buttons_linear.findViewById(R.id.repeat);
        next = (ImageView)buttons_linear.findViewById(R.id.next);
        previous = (ImageView)buttons_linear.findViewById(R.id.previous);
        mPlayPauseNow = (PlayPauseButton)buttons_linear.findViewById(R.id.playpause);
        playPauseWrapperNow = buttons_linear.findViewById(R.id.playpausewrapper);


        songtitle = (TextView)second_linear.findViewById(R.id.song_title);
        songartist = (TextView)second_linear.findViewById(R.id.song_artist);
        songduration = (TextView)second_linear.findViewById(R.id.song_duration);
        elapsedtime = (TextView)second_linear.findViewById(R.id.song_elapsed_time);

        mProgressSeekNow = (SeekBar) second_linear.findViewById(R.id.song_progress);

        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationUtils.navigateToPlayingQueue(getActivity());

            }
        });

        downPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                panelLayout.collapsePanel();

            }
        });

        mBlurredArt = (ImageView)relativeLayout.findViewById(R.id.album_art_blurred);


        mPlayPause          = (PlayPauseButton)rootView.findViewById(R.id.play_pause);
        playPauseWrapper    = rootView.findViewById(R.id.play_pause_wrapper);
        playPauseWrapper.setOnClickListener(mPlayPauseListener);

        mProgress           = (ProgressBar)rootView.findViewById(R.id.song_progress_normal);
        mTitle              = (TextView)rootView.findViewById(R.id.title);
        mArtist             = (TextView)rootView.findViewById(R.id.artist);
        mAlbumArt           = (ImageView)rootView.findViewById(R.id.album_art_nowplayingcard);


        // measure(0, 0) passes UNSPECIFIED specs and so yields the bar's natural height before
        // layout. A negative top margin of half that height pulls the bar up across the edge above
        // it; for example, a measured height of 10 px gives a margin of -5. The parent must be a
        // LinearLayout, or this cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mProgress.getLayoutParams();

        mProgress.measure(0, 0);
        params.setMargins(0, -(mProgress.getMeasuredHeight() / 2), 0, 0);

        mProgress.setLayoutParams(params);


        ((BaseActivity)getActivity()).addMusicStateListener(this);



        //For the sliding up panel
        setSlideQueue();

        // Once the fragment has registered as a music state listener, setSlideQueue defers filling
        // the queue strip by 2 s, while song details, gestures and the popup menu are wired right
        // away. The black frame is the touch target for the swipe and tap detector.
        FrameLayout quick_black_frame = (FrameLayout)(relativeLayout.findViewById(R.id.quick_black_frame));

        setSongDetails();
        initGestures(quick_black_frame);
        setPopupMenuListener();
    }

    /**
     * The song is looked up again on each item click, so every action applies to the track playing
     * at that moment. Any exception from an action is swallowed and the listener returns false,
     * except the contact-ringtone paths, which return chooseContactForRingtone's result.
     */
    private void setPopupMenuListener() {

        popupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!songtitle.getText().equals("")){
                    final PopupMenu menu = new PopupMenu(getActivity(), v);


                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            Song song = SongLoader.getSongForID(getActivity(), MusicPlayer.getCurrentAudioId());
                            try {
                                switch (item.getItemId()) {
                                    case R.id.popup_share_file:
                                        new ShareFile().execute();
                                        break;
                                    case R.id.popup_song_addto_queue:
                                        long[] id = {song.id};
                                        // addToQueue takes an id array, so the single song id is
                                        // wrapped in one.
                                        MusicPlayer.addToQueue(getActivity(), id, -1, TimberUtils.IdType.NA);
                                        break;
                                    case R.id.popup_song_addto_playlist:
                                        AddPlaylistDialog.newInstance(song)
                                                .show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                                        break;
                                    case R.id.popup_song_delete:
                                        long[] deleteIds = {song.id};
                                        TimberUtils.showDeleteDialogQuickFrag(getActivity(), song.title, deleteIds, mCallback);
                                        updateQueue();
                                        break;
                                    case R.id.popup_song_goto_album:
                                        NavigationUtils.goToAlbum(getActivity(), song.albumId);
                                        panelLayout.collapsePanel();
                                        break;
                                    case R.id.edit_tag:
                                        NavigationUtils.navigateToEditTagSongs(getActivity(),
                                                song,
                                                111);
                                        updateQueue();
                                        break;
                                    case R.id.popup_song_goto_artist:
                                        NavigationUtils.goToArtist(getActivity(), song.artistId);
                                        panelLayout.collapsePanel();
                                        break;
                                    case R.id.popup_set_as_ringtone:
                                        // On devices where TimberUtils.isMarshmallow() is true,
                                        // changing the system ringtone needs WRITE_SETTINGS,
                                        // checked with Settings.System.canWrite. Without it, the
                                        // user is sent to this app's manage-write-settings screen
                                        // and must pick the menu item again afterwards.
                                        final Uri uri = Uri.parse("file:///" + song.data);
                                        if (TimberUtils.isMarshmallow()){
                                            if (Settings.System.canWrite(getActivity())) {
                                                setAsDefaultRingtone(uri);
                                            } else {
                                                Toast.makeText(getActivity(), "To Change the Ringtone, the app needs permission to modify system settings. Please grant permission and try again!!", Toast.LENGTH_LONG).show();
                                                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getActivity().startActivity(settingsIntent);
                                            }
                                        }
                                        else{
                                            setAsDefaultRingtone(uri);
                                        }
                                        break;
                                    case R.id.popup_set_as_contact_ringtone:
                                        final Uri uri1 = Uri.parse("file:///" + song.data);
                                        if (TimberUtils.isMarshmallow()){
                                            if (Settings.System.canWrite(getActivity())) {
                                                // Returning true here marks the item as handled;
                                                // chooseContactForRingtone always returns true.
                                                return chooseContactForRingtone(uri1);
                                            } else {
                                                Toast.makeText(getActivity(), "To Change the Ringtone, the app needs permission to modify system settings. Please grant permission and try again!!", Toast.LENGTH_LONG).show();
                                                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getActivity().startActivity(settingsIntent);
                                            }
                                        }
                                        else{
                                            return chooseContactForRingtone(uri1);
                                        }
                                        break;

                                }
                            } catch (Exception e) {

                            }
                            return false;
                        }
                    });
                    menu.inflate(R.menu.popup_quick_fragment);
                    menu.show();
                }
            }
        });
    }

    /**
     * Loads the contact chooser activity by class name at runtime and sends it the song URI as
     * ACTION_EDIT data. If the class or the activity cannot be found, it only logs and still
     * returns true.
     */
    private boolean chooseContactForRingtone(Uri uri) {
        try {
            Class<?> chooserClass = Class.forName("ac.themusicplayer.pro.ringroid.ChooseContactActivity");
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClass(getActivity(), chooserClass);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.e("MuZic Cutter", "Couldn't open Choose Contact window");
        }
        return true;
    }
    /**
     * Writes the song's file URI as the default phone ringtone, which needs the write-settings
     * permission checked by the caller, then confirms with a toast.
     */
    private void setAsDefaultRingtone(Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(getActivity(), R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates the playback layout, keeps it in rootView for onResume, then binds everything
     * through loadGui; if any step throws, it returns null and the fragment shows no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            onSaveInstanceState(savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
            rootView = view;
            loadGui(view);
            return view;
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * The Handler is bound to the calling thread's looper, so setupSlidingQueue runs on that
     * thread 2000 ms later.
     */
    public void setSlideQueue(){
        Handler queueDelay = new Handler();
        queueDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupSlidingQueue();
            }
        }, 2000);
    }

    /**
     * Rebuilds the strip's adapter from the current queue right away. The caught
     * NullPointerException covers calls made in the first 2 s after loadGui, before
     * setupSlidingQueue has bound recyclerViewSlide.
     */
    public void setSlideQueueShort(){
        try{
            adapter = new SlidingQueueAdapter((AppCompatActivity)getActivity(), QueueLoader.getQueueSongs(getActivity()));
            recyclerViewSlide.setAdapter(adapter);
        }catch(NullPointerException e){
        }
    }



    /**
     * Fills the expanded view once, then installs the seek, next, previous, play/pause, shuffle,
     * ringtone and repeat handlers; the shuffle and repeat handlers are installed by their update
     * methods.
     */
    private void setSongDetails() {

        updateSongDetails();

        // Set the seek bar listener
        setSeekBarListener();

        // Set the next button listener
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip runs 200 ms after the tap, on the main looper;
                    // notifyPlayingDrawableChange has an empty body.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                            notifyPlayingDrawableChange();
                        }
                    }, 200);

                }
            });
        }

        // Set the previous button listener
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(getActivity(), false);
                            notifyPlayingDrawableChange();
                        }
                    }, 200);

                }
            });
        }

        if (playPauseWrapperNow != null) {
            playPauseWrapperNow.setOnClickListener(mButtonListener);
        }

        updateShuffleState();

        if (ringtone_button != null) {
            ringtone_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the compact card's artist and title texts and passes an application
                    // context, which is why getRingtone adds NEW_TASK.
                    getRingtone(getActivity().getApplicationContext(), 2649, mArtist.getText().toString(), mTitle.getText().toString());
                }
            });
        }

        updateRepeatState();
    }

    /**
     * Draws a 30 dp shuffle icon, white for SHUFFLE_NONE and the primary color otherwise, and
     * installs a new click listener on each call. A click cycles the mode through MusicPlayer,
     * redraws both the shuffle and repeat icons, and shows a toast only for SHUFFLE_NONE and
     * SHUFFLE_NORMAL.
     */
    public void updateShuffleState() {
        if(shuffle != null && getActivity()!=null){
            MaterialDrawableBuilder shuffleIcon = MaterialDrawableBuilder.with(getActivity())
                    .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                    .setSizeDp(30);

            if (getActivity()!=null) {
                if (MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE)
                    shuffleIcon.setColor(getActivity().getResources().getColor(R.color.colorAccentWhite));
                else
                    shuffleIcon.setColor(getActivity().getResources().getColor(R.color.colorPrimary));
            }

            shuffle.setImageDrawable(shuffleIcon.build());
            shuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicPlayer.cycleShuffle();
                    updateShuffleState();
                    if (MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NONE)
                        Toast.makeText(getActivity().getApplicationContext(), "Shuffle OFF ", Toast.LENGTH_SHORT).show();
                    else if (MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_NORMAL)
                        Toast.makeText(getActivity().getApplicationContext(), "Shuffle ON ", Toast.LENGTH_SHORT).show();
                    updateRepeatState();
                }
            });
        }
    }

    /**
     * REPEAT_CURRENT picks the repeat-once glyph and the other modes pick the plain repeat glyph;
     * the color is white for REPEAT_NONE and the primary color otherwise. A click cycles the mode,
     * shows a toast for each of the three modes, and also redraws the shuffle icon.
     */
    public void updateRepeatState() {
        if (repeat != null && getActivity()!=null) {
            MaterialDrawableBuilder repeatIcon;

            if(MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT)
                repeatIcon = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE)
                        .setSizeDp(30);
            else
                repeatIcon = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT)
                        .setSizeDp(30);

            if (getActivity()!=null) {
                if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE)
                    repeatIcon.setColor(getActivity().getResources().getColor(R.color.colorAccentWhite));
                else
                    repeatIcon.setColor(getActivity().getResources().getColor(R.color.colorPrimary));
            }
            repeat.setImageDrawable(repeatIcon.build());
            repeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicPlayer.cycleRepeat();
                    updateRepeatState();
                    if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE) {
                        Toast.makeText(getActivity().getApplicationContext(), "Repeat OFF ", Toast.LENGTH_SHORT).show();
                    } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL) {
                        Toast.makeText(getActivity().getApplicationContext(), "Repeat ON ", Toast.LENGTH_SHORT).show();
                    } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT) {
                        Toast.makeText(getActivity().getApplicationContext(), "Single Repeat ON ", Toast.LENGTH_SHORT).show();
                    }
                    updateShuffleState();
                }
            });
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    private void setSeekBarListener() {

        if (mProgressSeekNow != null) {
            mProgressSeekNow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, so the ticker's own setProgress calls never feed back
                    // into MusicPlayer.seek; progress is in milliseconds because the max is the
                    // duration.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Ignore
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Ignore
                }

            });
        }
    }

    /**
     * Loads the current album's art into the header view with no memory cache, showing stock6 on
     * failure. On success or failure, the bitmap goes to doAlbumArtStuff, which blurs it for the
     * backdrop.
     */
    public void updateSongImage() {
        if (albumart != null) {
            ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), albumart, new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .showImageOnFail(R.drawable.stock6)
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    doAlbumArtStuff(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Bitmap failedBitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.album_art_fallback);
                    doAlbumArtStuff(failedBitmap);

                }
            });
        }
    }
    /**
     * Art is skipped when duetoplaypause is set, and the flag is then cleared. When this is
     * reached through onMetaChanged, updateNowplayingCard has normally cleared the flag already,
     * so the header art and blur are reloaded here.
     */
    public void updateSongDetails() {

        if(!duetoplaypause){
            if (albumart != null) {
                ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), albumart, new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .showImageOnFail(R.drawable.stock6)
                        .build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        doAlbumArtStuff(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Bitmap failedBitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.album_art_fallback);
                        doAlbumArtStuff(failedBitmap);

                    }
                });


            }
        }

        duetoplaypause=false;

        if (mPlayPauseNow != null)
            updatePlayPauseButton();

        if (songtitle != null) {
            songtitle.setText(MusicPlayer.getTrackName());
        }

        if (songartist != null) {
            songartist.setText(MusicPlayer.getArtistName());
        }
        if (songduration != null && getActivity() != null){
            songduration.setText(
                    TimberUtils.makeShortTimeString(getActivity(),MusicPlayer.duration()/1000));
        }

        if (mProgressSeekNow != null) {

                // The duration in milliseconds becomes the seek bar's max, for example 210000 for
                // a 3:30 track, and the ticker writes positions in the same units.
                mProgressSeekNow.setMax((int)MusicPlayer.duration());
                if (mUpdateProgressNow != null) {
                    // Removing any pending ticker before posting keeps a single chain alive;
                    // otherwise each call would add another runnable reposting every 50 ms.
                    mProgressSeekNow.removeCallbacks(mUpdateProgressNow);
                }
                mProgressSeekNow.postDelayed(mUpdateProgressNow, 10);
            }

    }

    /**
     * Animates only when the icon disagrees with MusicPlayer.isPlaying(), so repeated refreshes
     * don't replay the animation; mPlayPauseNow must be non-null.
     */
    public void updatePlayPauseButton() {

        if (MusicPlayer.isPlaying()){
            if (mPlayPauseNow.isPlayed() == false) {

                mPlayPauseNow.setPlayed(true);
                mPlayPauseNow.startAnimation();
            }
        }
        else{
            if (mPlayPauseNow.isPlayed() == true){

                mPlayPauseNow.setPlayed(false);
                mPlayPauseNow.startAnimation();
            }
        }
    }

    public void notifyPlayingDrawableChange() {
    }

    /**
     * Registers this fragment with the host again; the host must be a BaseActivity.
     */
    public void setMusicStateListener() {

        ((BaseActivity) getActivity()).addMusicStateListener(this);
    }

    /**
     * Only when gestures are enabled in preferences: a tap on the attached view anchors the panel,
     * and a downward swipe does nothing.
     */
    protected void initGestures(View v) {
        if (preferencesUtility.isGesturesEnabled()) {
            new SlideTrackSwitcher(){
                @Override
                public void onSwipeBottom() {

                }

                @Override
                public void onClick() {

                    panelLayout.anchorPanel();

                }
            }.attach(v);
        }
    }

    /**
     * Each call starts a new blur task, so blurs started close together are applied in the order
     * they finish.
     */
    public void doAlbumArtStuff(Bitmap loadedImage) {

            new setBlurredAlbumArt().execute(loadedImage);
    }

    /**
     * Blurs the album art in the background and fades it into the blurred art view.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() { }

        /**
         * A blur radius of 12 is passed; any exception, such as from a missing activity, yields
         * null, which onPostExecute ignores.
         */
        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable drawable=null;
            try{drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 12);}
            catch(Exception e){e.printStackTrace();}

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {

            // Cross-fades from the current backdrop to the new blur over 200 ms, or sets it
            // directly the first time; each fade wraps the previous drawable, which may itself be
            // an earlier TransitionDrawable.
            try{
            if (result != null) {
                if (mBlurredArt.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            mBlurredArt.getDrawable(),
                            result
                    });
                    // Set the blurred image view drawable
                    mBlurredArt.setImageDrawable(td);
                    // Set duration
                    td.startTransition(200);
                } else {
                    // Set the blurred image view drawable
                    mBlurredArt.setImageDrawable(result);
                }

            }
            }
            catch(Exception e){}
        }
    }

    /**
     * Sets a horizontal layout manager, fills the strip from QueueLoader and scrolls three items
     * before the playing index so a few earlier songs stay in view; for example, queue position 10
     * scrolls to index 7.
     */
    private void setupSlidingQueue() {
        recyclerViewSlide = (RecyclerView) top_linear.findViewById(R.id.queue_recyclerview_horizontal_now);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSlide.setLayoutManager(horizontalLayoutManager);
        adapter = new SlidingQueueAdapter((AppCompatActivity) getActivity(), QueueLoader.getQueueSongs(getActivity()));
        recyclerViewSlide.setAdapter(adapter);
        recyclerViewSlide.scrollToPosition(MusicPlayer.getQueuePosition() - 3);
    }

    /**
     * Same reload as setSlideQueueShort but without its null guard, so it needs setupSlidingQueue
     * to have run first.
     */
    private void updateQueue() {

        adapter = new SlidingQueueAdapter((AppCompatActivity) getActivity(), QueueLoader.getQueueSongs(getActivity()));
        recyclerViewSlide.setAdapter(adapter);
    }

    /**
     * Updates the compact card's text and, unless a play/pause tap set the flag, reloads its art,
     * clearing the old image before loading. It then resets the thin bar's max to the duration and
     * starts mUpdateProgress after 10 ms; any exception is swallowed.
     */
    public void updateNowplayingCard(){
        try {
            mTitle.setText(MusicPlayer.getTrackName());
            mArtist.setText(MusicPlayer.getArtistName());

            if(!duetoplaypause){
                ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), mAlbumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .showImageOnFail(R.drawable.stock6)
                        .resetViewBeforeLoading(true)
                        .build());}

            duetoplaypause=false;

            mProgress.setMax((int) MusicPlayer.duration());
            mProgress.postDelayed(mUpdateProgress, 10);
        } catch (Exception e) {

        }
    }

    /**
     * Expanded play/pause: flips the icon at once and calls playOrPause 200 ms later. Setting
     * duetoplaypause lets the resulting card refresh skip its art reload.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            duetoplaypause=true;

            if (!mPlayPauseNow.isPlayed()) {
                mPlayPauseNow.setPlayed(true);
                mPlayPauseNow.startAnimation();
            } else {
                mPlayPauseNow.setPlayed(false);
                mPlayPauseNow.startAnimation();
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 200);

        }
    };

    /**
     * Compact play/pause, with the same immediate icon flip, flag and 200 ms delayed playOrPause
     * as mButtonListener.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            duetoplaypause=true;

            if (!mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(true);
                mPlayPause.startAnimation();
            } else {
                mPlayPause.setPlayed(false);
                mPlayPause.startAnimation();
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 200);

        }
    };

    /**
     * Ticker for the compact card's thin bar: it reposts every 50 ms while playing and otherwise
     * removes its pending callbacks, which ends the chain.
     */
    public Runnable mUpdateProgress = new Runnable() {

        @Override
        public void run() {
            long position = MusicPlayer.position();
            mProgress.setProgress((int) position);
            if (MusicPlayer.isPlaying()) {
                mProgress.postDelayed(mUpdateProgress, 50);
            } else {
                mProgress.removeCallbacks(this);
            }
        }
    };

    /**
     * Set only by the two play/pause listeners and cleared by updateNowplayingCard and
     * updateSongDetails after they read it.
     */
    private boolean duetoplaypause=false;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // topContainer is looked up again in rootView and the theme background is applied again,
        // so a background changed while the fragment was paused shows on return.
        topContainer = rootView.findViewById(R.id.topContainer);
        if (preferencesUtility.getTheme().equals("glossy"))
            topContainer.setBackgroundColor(getResources().getColor(R.color.end_color));
        else
            topContainer.setBackground(preferencesUtility.getMainBackground(getActivity()));
    }

    /**
     * The host activity must implement this interface, because onCreate casts the activity to it.
     */
    public interface OnListChangedListener {
        void onListChanged();
    }


    /**
     * Syncs the compact button with the player state. When playback has just started and the
     * button still shows paused, it also loads the equalizer if that has not been done.
     */
    public void updateState() {

        if (MusicPlayer.isPlaying()){
            if (mPlayPause.isPlayed() == false) {

                if(LoadEqualizer.equalizer_loaded_check==0 || LoadEqualizer.mEqualizer==null){
                    LoadEqualizer.setupVisualizerFxAndUI();
                    LoadEqualizer.getEqualizerValues();
                }

                mPlayPause.setPlayed(true);
                mPlayPause.startAnimation();
            }
        }
        else{
            if (mPlayPause.isPlayed() == true){

                mPlayPause.setPlayed(false);
                mPlayPause.startAnimation();
            }
        }
    }

    @Override
    public void restartLoader() {
    }

    /**
     * A tap in the sliding queue plays its own copy of the queue, so it is renewed on each change.
     */
    @Override
    public void onPlaylistChanged() {
        // Only the queue strip is rebuilt; the card and the song details wait for onMetaChanged.
        setSlideQueueShort();
    }

    @Override
    public void onMetaChanged() {
        // Order matters for duetoplaypause: the card reads and clears it first, then the compact
        // button syncs, then the expanded details refresh.
        updateNowplayingCard();
        updateState();
        updateSongDetails();
    }
    private class ShareFile extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Song song = SongLoader.getSongForID(getActivity(), MusicPlayer.getCurrentAudioId());

            Uri uri = Uri.parse("file://" + song.data);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("audio/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(Intent.createChooser(share, "Share audio File"));

            return null;
        }
    }


}
