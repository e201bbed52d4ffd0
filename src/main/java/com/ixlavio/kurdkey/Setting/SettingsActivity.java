/*
 * Binds the direct children of the settings container to the preferences. Each control first takes
 * its stored value, then writes every later change back at once with apply. Nested groups are not
 * searched, and children that are neither check boxes nor sliders are left alone.
 */
package com.ixlavio.kurdkey.Setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixlavio.kurdkey.R;

/**
 * The keyboard's settings. Each control's tag is its key in the "Settings" preferences; the
 * layout's values are the defaults. Check boxes store booleans, sliders store ints, and the
 * volume slider stores a float from 0 to 1.
 */
public class SettingsActivity extends Activity {
    private static final String VOLUME = "key_press_sound_volume";
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Private to this app; every control reads and writes this one file.
        prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        bind(findViewById(R.id.settings));
    }

    private void bind(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            String key = (String) view.getTag();
            if (view instanceof CheckBox) {
                CheckBox box = (CheckBox) view;
                // The layout's checked state is the default, so a key never saved keeps the
                // layout's value.
                box.setChecked(prefs.getBoolean(key, box.isChecked()));
                // Attached after the restore, so restoring does not write the value straight back.
                box.setOnCheckedChangeListener((b, checked) -> prefs.edit().putBoolean(key, checked).apply());
            } else if (view instanceof SeekBar) {
                SeekBar bar = (SeekBar) view;
                // Volume is kept as a fraction and shown as a percentage. A stored 0.35 gives
                // round(35.0) = 35. With nothing stored, a layout progress of 50 becomes the
                // default 0.5 and comes back as 50.
                bar.setProgress(VOLUME.equals(key) ? Math.round(prefs.getFloat(key, bar.getProgress() / 100f) * 100)
                        : prefs.getInt(key, bar.getProgress()));
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (VOLUME.equals(key)) {
                            prefs.edit().putFloat(key, progress / 100f).apply();
                        } else {
                            prefs.edit().putInt(key, progress).apply();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }
    }
}
