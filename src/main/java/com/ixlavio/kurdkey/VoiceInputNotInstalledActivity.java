package com.ixlavio.kurdkey;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shown by the voice key when no speech recognizer is installed.
 */
public class VoiceInputNotInstalledActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        // Padding is in pixels, while the text size is in scaled pixels and so follows the user's
        // font scale.
        message.setPadding(48, 48, 48, 48);
        message.setTextSize(18);
        message.setText(R.string.voice_input_not_installed);
        setContentView(message);
    }
}
