/*
 * Builds a vertical list of text entries from string resources and reports a tap to one listener
 * as the entry's position in ITEMS.
 */
package app.keyboard.popup;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.R;

/**
 * The keyboard's options menu: Settings, Themes, Resize, Move keys and the themes popup, in that
 * order; a tap reports the entry's index.
 */
public class KeyboardMenuView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(int item);
    }

    /**
     * An entry's reported index is its place in this array, so reordering the array changes what
     * listeners receive.
     */
    private static final int[] ITEMS = {R.string.settings, R.string.themes, R.string.menu_resize,
            R.string.menu_move_keys, R.string.menu_themes_popup};
    private OnItemClickListener listener;

    public KeyboardMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.MenuBackgroundColor);
        for (int i = 0; i < ITEMS.length; i++) {
            // A final copy of the loop index for the click lambda.
            final int item = i;
            TextView entry = new TextView(context);
            entry.setText(ITEMS[i]);
            entry.setTextSize(18);
            entry.setTextColor(getResources().getColor(R.color.MenuTextColor, null));
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(32, 0, 32, 0);
            entry.setOnClickListener(v -> {
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            // Zero height with weight 1 splits the menu's height evenly among the entries.
            addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
