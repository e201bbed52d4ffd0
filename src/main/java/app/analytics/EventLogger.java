/*
 * Maps keyboard event codes to the system key-click sounds and plays them, logging every code to
 * the debug log first. Codes with no sound, such as clipsEvent, return right after the log line.
 * For the others, the AudioManager is looked up through the application instance, and the sound
 * plays at the volume read from the settings on each call.
 */
package app.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.ixlavio.kurdkey.KurdKeyApplication;

import app.settings.KeyboardSettings;

/**
 * Keyboard events. The key events are heard: each plays the system key click at the volume set
 * in the settings.
 */
public class EventLogger {
    public static final int EVENT_KEY = 0;
    public static final int EVENT_SPACE = 1;
    public static final int EVENT_DELETE = 2;
    public static final int clipsEvent = 3;

    public static void logEvent(int event) {
        Log.d("EventLogger", String.valueOf(event));
        int effect;
        switch (event) {
            case EVENT_KEY:
                effect = AudioManager.FX_KEYPRESS_STANDARD;
                break;
            case EVENT_SPACE:
                effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            case EVENT_DELETE:
                effect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            default:
                // Only the three key events have a sound, and any other code stops here.
                return;
        }
        AudioManager audio = (AudioManager) KurdKeyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.playSoundEffect(effect, KeyboardSettings.getKeyPressSoundVolume());
        }
    }
}
