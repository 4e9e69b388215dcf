package ac.themusicplayer.pro.helpers;

import ac.themusicplayer.pro.MusicService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns noisy-audio broadcasts and media-button presses into actions sent to MusicService by
 * explicit intent.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio becoming noisy, such as headphones being unplugged, pauses; it never resumes.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent intent1 = new Intent(MusicService.PAUSE_ACTION);
            intent1.setClass(context, MusicService.class);
            context.startService(intent1);
        } else if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");

            // Only key-down is handled, so each press acts once rather than on both down and up.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Intent intent1 = new Intent("ac.themusicplayer.togglepause");
                    intent1.setClass(context, MusicService.class);
                    context.startService(intent1);
                    break;
                // Play only plays and pause only pauses, whatever the state.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Intent i = new Intent(MusicService.PLAY_ACTION);
                    i.setClass(context, MusicService.class);
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Intent i0 = new Intent(MusicService.PAUSE_ACTION);
                    i0.setClass(context, MusicService.class);
                    context.startService(i0);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Intent i1 = new Intent("ac.themusicplayer.next");
                    i1.setClass(context, MusicService.class);
                    context.startService(i1);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Intent i2 = new Intent("ac.themusicplayer.previous");
                    i2.setClass(context, MusicService.class);
                    context.startService(i2);
                    break;
            }
        }
    }
}
