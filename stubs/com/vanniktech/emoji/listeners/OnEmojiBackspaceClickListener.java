// Stand-in for the emoji library's backspace listener (not the published library).
package com.vanniktech.emoji.listeners;

import android.view.View;

/** Called when the panel's backspace button is tapped. */
public interface OnEmojiBackspaceClickListener {
    void onEmojiBackspaceClick(View v);
}
