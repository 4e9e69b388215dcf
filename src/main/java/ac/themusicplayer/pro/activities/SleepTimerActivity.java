package ac.themusicplayer.pro.activities;

import ac.themusicplayer.pro.MusicService;
import ac.themusicplayer.pro.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Pauses playback after the number of minutes typed in. The alarm goes to MusicService, so it
 * fires after this screen is gone.
 */
public class SleepTimerActivity extends AppCompatActivity {

    private EditText minutesEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);
        minutesEdit = (EditText) findViewById(R.id.sleep_minutes);
        findViewById(R.id.sleep_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    /**
     * Schedules the pause and closes the screen. A zero entry shows a message and keeps the screen
     * open.
     */
    private void start() {
        String text = minutesEdit.getText().toString();
        // Empty input counts as 0 and is refused below.
        int minutes = text.isEmpty() ? 0 : Integer.parseInt(text);
        if (minutes == 0) {
            Toast.makeText(this, R.string.sleep_timer_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent pause = new Intent(this, MusicService.class).setAction(MusicService.PAUSE_ACTION);
        // The same request code and intent give the same PendingIntent, so a new start replaces
        // the pending timer.
        PendingIntent operation = PendingIntent.getService(this, 0, pause,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot, sleep included, so changing the clock does not move
        // the timer. WAKEUP wakes the device so that it can pause.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // For 30 minutes the alarm is set 30 * 60000 = 1,800,000 ms ahead. The long literal keeps
        // the product in long arithmetic.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + minutes * 60000L, operation);
        Toast.makeText(this, getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT)
                .show();
        // The screen closes, but the alarm stays with the system.
        finish();
    }
}
