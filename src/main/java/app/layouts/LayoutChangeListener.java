package app.layouts;

import android.database.Cursor;

/**
 * Told by LayoutDialog after a layout was chosen, with all languages, the active ones first.
 */
public interface LayoutChangeListener {
    /**
     * Active languages come first in the cursor, followed by the rest.
     */
    void onLayoutsChanged(Cursor languages);
}
