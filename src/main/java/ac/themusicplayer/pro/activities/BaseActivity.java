/*
 * Ties every screen that extends it to MusicService and to the service's change broadcasts.
 * onCreate binds and registers one receiver for the three broadcast actions, and onDestroy undoes
 * both. A QUEUE_CHANGED broadcast goes to each registered listener as a playlist change plus a
 * loader restart, while any other broadcast, and the binding's connection, goes through
 * onMetaChanged, which subclasses can override. initQuickControls adds the now-playing panel once
 * the screen is set up.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.MusicService;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.listeners.MusicStateListener;
import ac.themusicplayer.pro.slidinguppanel.SlidingUpPanelLayout;
import ac.themusicplayer.pro.subfragments.QuickControlsFragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the screen to MusicService and passes the service's change broadcasts on to the screen
 * and to the listeners registered with it.
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    private final List<MusicStateListener> mMusicStateListener = new ArrayList<>();
    private MusicPlayer.ServiceToken mToken;

    private final BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each listener gets both calls, in the order the listeners were added.
            if (MusicService.QUEUE_CHANGED.equals(intent.getAction())) {
                for (MusicStateListener listener : mMusicStateListener) {
                    listener.onPlaylistChanged();
                    listener.restartLoader();
                }
            } else {
                // META_CHANGED and PLAYSTATE_CHANGED both end up here, so listeners cannot tell a
                // song change from a play or pause.
                onMetaChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed as the callback, so onServiceConnected runs only after
        // MusicPlayer.mService is set and the refresh there sees the bound service.
        mToken = MusicPlayer.bindToService(this, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        registerReceiver(mPlaybackStatus, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate; unbinding lowers MusicPlayer's
        // bind count, and the last screen to unbind clears mService.
        unregisterReceiver(mPlaybackStatus);
        MusicPlayer.unbindFromService(mToken);
        mMusicStateListener.clear();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * The song or the play state changed.
     */
    public void onMetaChanged() {
        for (MusicStateListener listener : mMusicStateListener) {
            listener.onMetaChanged();
        }
    }

    public void addMusicStateListener(MusicStateListener listener) {
        // Adding the same listener twice is ignored, so one broadcast never reaches a listener
        // twice.
        if (!mMusicStateListener.contains(listener)) {
            mMusicStateListener.add(listener);
        }
    }

    /**
     * The collapsed now-playing bar fades out as the panel opens.
     */
    public void setPanelSlideListeners(SlidingUpPanelLayout panelLayout) {
        panelLayout.setPanelSlideListener(new com.sothree.slidinguppanel.SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The null check skips the fade while no bar view is set.
                if (QuickControlsFragment.topContainer != null) {
                    // slideOffset runs from 0 when collapsed to 1 when open, so 0.25 gives alpha
                    // 0.75 and a fully open panel hides the bar.
                    QuickControlsFragment.topContainer.setAlpha(1 - slideOffset);
                }
            }
        });
    }

    /**
     * Puts the now-playing panel into the sliding layout's second child.
     */
    public class initQuickControls extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The background step does no work; the fragment is added on the main thread in
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen recreated with its saved state already has its panel back; replacing it
            // would leave the restored one's delayed queue setup running without an activity.
            if (getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container) != null) {
                return;
            }
            // commitAllowingStateLoss still commits when the task finishes after the screen saved
            // its state, at the risk of losing this change on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.quickcontrols_container, new QuickControlsFragment())
                    .commitAllowingStateLoss();
        }
    }
}
