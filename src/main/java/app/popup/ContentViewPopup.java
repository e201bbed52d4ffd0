/*
 * Full-width popup of a given pixel height that hosts a TextEditCursorView and opens over an
 * anchor view. show syncs the view's selection first. It then places the popup's top-left corner
 * at the anchor's position in its window.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.keyboard.popup.TextEditCursorView;

public class ContentViewPopup extends PopupWindow {
    public TextEditCursorView contentView;
    private View anchorView;

    /**
     * The height is in pixels.
     */
    public ContentViewPopup(Context context, View view, int height) {
        this.anchorView = view;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.contentView = new TextEditCursorView(context);
        this.contentView.setLayoutParams(params);

        setHeight(height);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(this.contentView);
    }

    public void show() {
        // The sync runs before showing, so the view already reflects the current selection when it
        // appears.
        contentView.syncSelection();
        int[] location = new int[2];
        this.anchorView.getLocationInWindow(location);
        // location holds window coordinates and the gravity is TOP|LEFT, so the popup's top-left
        // corner lines up with the anchor's top-left corner.
        showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
    }
}
