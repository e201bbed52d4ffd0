// Stand-in for the emoji library's EmojiImageView (not the published library).
package com.vanniktech.emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vanniktech.emoji.emoji.Emoji;

/**
 * Cell showing one emoji. It is a TextView drawing the emoji as plain text, not an image.
 */
public class EmojiImageView extends TextView {
    private Emoji emoji;

    public EmojiImageView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    }

    /** Sets the emoji and shows its text. */
    public void setEmoji(Emoji emoji) {
        this.emoji = emoji;
        setText(emoji == null ? "" : emoji.getUnicode());
    }

    /** Returns the emoji shown, or null. */
    public Emoji getEmoji() {
        return emoji;
    }
}
