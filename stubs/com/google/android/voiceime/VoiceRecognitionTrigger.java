// Stand-in for Google's voice IME trigger (not served here): a small replacement using RecognizerIntent.
package com.google.android.voiceime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.speech.RecognizerIntent;
import android.util.Log;

/**
 * Starts the system speech recognition activity for the keyboard.
 */
public class VoiceRecognitionTrigger {
    private static final String TAG = "VoiceRecognitionTrigger";
    private final InputMethodService ims;

    public VoiceRecognitionTrigger(InputMethodService ims) {
        this.ims = ims;
    }

    /** Returns whether any installed activity handles speech recognition. */
    public boolean isInstalled() {
        PackageManager pm = ims.getPackageManager();
        if (pm == null) {
            return false;
        }
        return !pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    /** Starts speech recognition in free-form mode for the given language. */
    public void startVoiceRecognition(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        try {
            ims.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no speech recognizer", e);
        }
    }

    /**
     * Called each time the keyboard opens. The recognizer activity does not hand results back to
     * this class, so there is never pending text to commit and nothing is done here.
     */
    public void onStartInputView() {
    }
}
