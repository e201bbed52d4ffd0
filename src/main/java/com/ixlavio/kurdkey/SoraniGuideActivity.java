package com.ixlavio.kurdkey;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Explains the Sorani QWERTY layout once, the first time it is chosen.
 */
public class SoraniGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        // setPadding takes pixels and setTextSize(float) takes scaled pixels, so the padding does
        // not follow the font scale.
        guide.setPadding(48, 48, 48, 48);
        guide.setTextSize(18);
        guide.setText(R.string.sorani_guide_text);
        setContentView(guide);
    }
}
