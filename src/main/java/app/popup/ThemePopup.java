/*
 * Full-width popup of a given height that hosts a ThemesView, which holds a back-reference to this
 * popup. show places it at (0,0) with TOP|START gravity in the anchor's window.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.keyboard.popup.ThemesView;

public class ThemePopup extends PopupWindow {
    private View anchorView;
    public ThemesView themesView;

    /**
     * The popup has the given height; its width fills the parent.
     */
    public ThemePopup(Context context, View view, int height) {
        this.anchorView = view;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.themesView = new ThemesView(context);
        this.themesView.setPopupThemes(this);
        this.themesView.setLayoutParams(params);

        setHeight(height);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(this.themesView);
    }

    public void show() {
        // Offset (0,0) with TOP|START pins the popup to the start corner of the anchor's window,
        // not to the anchor's own position.
        showAtLocation(this.anchorView, Gravity.TOP | Gravity.START, 0, 0);
    }
}
