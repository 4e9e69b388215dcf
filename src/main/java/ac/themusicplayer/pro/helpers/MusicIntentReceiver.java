/*
 * Turns system broadcasts into commands for MusicService. An audio-becoming-noisy broadcast
 * becomes a pause. Media button presses become toggle, play, pause, next or previous. Each command
 * is an explicit intent started with startService, and the service carries it out. Only key-down
 * events act, and any key code not listed is ignored.
 */
package ac.themusicplayer.pro.helpers;

import ac.themusicplayer.pro.MusicService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio becoming noisy, such as headphones being unplugged, pauses; it never resumes.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent pause = new Intent(MusicService.PAUSE_ACTION);
            // setClass makes the intent explicit, so it is delivered to MusicService directly.
            pause.setClass(context, MusicService.class);
            context.startService(pause);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The pressed key travels in the broadcast's extras under EXTRA_KEY_EVENT.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // A press sends a down and then an up event; ignoring the up event makes one press
            // send one command.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                // The headset hook button and the play/pause key both toggle playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Intent togglePause = new Intent(MusicService.TOGGLEPAUSE_ACTION);
                    togglePause.setClass(context, MusicService.class);
                    context.startService(togglePause);
                    break;
                // Play only plays and pause only pauses, whatever the state.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Intent play = new Intent(MusicService.PLAY_ACTION);
                    play.setClass(context, MusicService.class);
                    context.startService(play);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Intent pause = new Intent(MusicService.PAUSE_ACTION);
                    pause.setClass(context, MusicService.class);
                    context.startService(pause);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Intent next = new Intent(MusicService.NEXT_ACTION);
                    next.setClass(context, MusicService.class);
                    context.startService(next);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Intent previous = new Intent(MusicService.PREVIOUS_ACTION);
                    previous.setClass(context, MusicService.class);
                    context.startService(previous);
                    break;
            }
        }
    }
}
