/*
 * Full-width menu popup of a given height that hosts a KeyboardMenuView and uses the
 * KeyboardMenuAnimation style. show places it at offset (0,0) with TOP|START gravity in the
 * anchor's window.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixlavio.kurdkey.R;

import app.keyboard.popup.KeyboardMenuView;

public class KeyboardMenuPopup extends PopupWindow {
    private View anchorView;
    public KeyboardMenuView menuView;

    /**
     * The popup has the given height; its width fills the parent.
     */
    public KeyboardMenuPopup(Context context, View view, int height) {
        this.anchorView = view;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.menuView = new KeyboardMenuView(context);
        this.menuView.setLayoutParams(params);

        setHeight(height);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(this.menuView);

        setAnimationStyle(R.style.KeyboardMenuAnimation);
    }

    public void show() {
        // Gravity.START follows the layout direction, unlike LEFT, so in right-to-left layouts the
        // menu anchors to the right corner.
        showAtLocation(this.anchorView, Gravity.TOP | Gravity.START, 0, 0);
    }
}
