/*
 * Checks SleepTimerActivity against the alarm manager. Starting a timer schedules one alarm that
 * many minutes ahead, and a later start replaces the earlier one. Firing that alarm pauses
 * playback once the service has received the resulting intent. Zero minutes shows an error toast,
 * schedules nothing and keeps the screen open. setUp starts playback of one song first, so there
 * is something to pause.
 */
package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.Host;
import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.MusicService;
import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.dataloaders.SongLoader;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service from Host.musicService, kept so that intents sent by the alarm can be delivered
     * to it.
     */
    private MusicService service;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.mediaStore();
        service = Host.musicService();
        // A one-song queue started at position 0, so the player is playing before any timer is
        // set.
        MusicPlayer.playAll(context, new long[]{SongLoader.getAllSongs(context).get(0).id}, 0, -1,
                TimberUtils.IdType.NA, false);
        // The shadow alarm manager records each scheduled alarm, so tests can count them and fire
        // one by hand.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Opens the screen as the drawer does, types the minutes and presses start.
     */
    private Activity start(String minutes) {
        Activity activity = Robolectric.buildActivity(SleepTimerActivity.class,
                new Intent(context, SleepTimerActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.sleep_minutes)).setText(minutes);
        activity.findViewById(R.id.sleep_start).performClick();
        return activity;
    }

    @Test
    public void alarmPausesPlaybackAfterTheMinutes() throws Exception {
        start("30");
        start("15");
        // The second start replaced the first timer.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The test clock does not move on its own here, so elapsedRealtime still equals the
        // scheduling time and the trigger is exactly 15 × 60000 = 900000 ms later.
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60000L, alarm.getTriggerAtMs());
        assertTrue(MusicPlayer.isPlaying());

        // Sending the alarm's PendingIntent only queues an intent for the service; playback can
        // pause only after deliverStartedIntents hands it over.
        alarm.operation.send();
        Host.deliverStartedIntents(service);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void zeroMinutesIsRefused() {
        // With "0" the toast carries the invalid-value string, no alarm exists and the activity
        // stays open, so the user can enter another value.
        Activity activity = start("0");
        assertEquals(context.getString(R.string.sleep_timer_invalid),
                ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
