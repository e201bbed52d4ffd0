// Stand-in for the emoji library's popup (not the published library): a small grid of emoji.
package com.vanniktech.emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;

/**
 * Emoji panel shown in a PopupWindow over a root view: rows of emoji cells and a backspace button.
 */
public final class EmojiPopup {
    /**
     * Fixed 24 emoji; the library has categories and recents.
     */
    private static final String[] EMOJI = {
        "😀", "😂", "😍", "😊", "😉", "😎", "😢", "😡",
        "👍", "👎", "👏", "🙏", "💪", "❤️", "💔", "🔥",
        "🎉", "🌹", "☕", "⚽", "🌙", "⭐", "✅", "❌",
    };
    private static final int COLUMNS = 8;

    private final View rootView;
    private final PopupWindow popup;

    private EmojiPopup(View rootView, OnEmojiClickListener clickListener,
                       OnEmojiBackspaceClickListener backspaceListener) {
        this.rootView = rootView;
        Context context = rootView.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout row = null;
        for (int i = 0; i < EMOJI.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                content.addView(row, fullWidth());
            }
            EmojiImageView cell = new EmojiImageView(context);
            cell.setEmoji(new Emoji(EMOJI[i]));
            // Only the listener gets the tap; the library also inserts the emoji into its edit
            // text.
            cell.setOnClickListener(v -> clickListener.onEmojiClick(cell, cell.getEmoji()));
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        TextView backspace = new TextView(context);
        backspace.setText("⌫");
        backspace.setGravity(Gravity.CENTER);
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backspace.setOnClickListener(backspaceListener::onEmojiBackspaceClick);
        content.addView(backspace, fullWidth());

        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams fullWidth() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Dismisses the panel. */
    public void dismiss() {
        popup.dismiss();
    }

    /** Returns the popup window holding the panel. */
    public PopupWindow getPopupWindow() {
        return popup;
    }

    /** Returns whether the panel is showing. */
    public boolean isShowing() {
        return popup.isShowing();
    }

    /** Shows the panel at the bottom of the root view. */
    public void show() {
        // The library instead places its panel over the keyboard, at the keyboard's height.
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Builder for {@link EmojiPopup}. */
    public static final class Builder {
        private final View rootView;
        private OnEmojiClickListener clickListener = (view, emoji) -> { };
        private OnEmojiBackspaceClickListener backspaceListener = view -> { };

        private Builder(View rootView) {
            this.rootView = rootView;
        }

        /** Starts a builder for a panel shown over the given root view. */
        public static Builder fromRootView(View rootView) {
            return new Builder(rootView);
        }

        /** Sets the emoji click listener. */
        public Builder setOnEmojiClickListener(OnEmojiClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /** Sets the backspace listener. */
        public Builder setOnEmojiBackspaceClickListener(OnEmojiBackspaceClickListener listener) {
            this.backspaceListener = listener;
            return this;
        }

        /** Builds the panel; listeners not set do nothing. */
        public EmojiPopup build() {
            return new EmojiPopup(rootView, clickListener, backspaceListener);
        }
    }
}
