/*
 * Shows an enlarged preview of a key above that key. The theme manager supplies the animation
 * style. showForKey fills the preview with the key's label and a flag for whether the key has
 * popup characters. It then widens the popup to a third more than the key, keeps it horizontally
 * inside the parent view and lifts it above the key.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.KurdKeyApplication;

import app.keyboard.popup.PopupCharactersView;
import app.keyboard.view.KeyView;
import app.theme.ThemeManager;

public class KeyPreviewPopup extends PopupWindow {
    public PopupCharactersView previewView;
    private View parentView;

    public KeyPreviewPopup(Context context, View view, int width, int height) {
        ThemeManager themeManager = KurdKeyApplication.getInstance().getThemeManager();
        this.previewView = new PopupCharactersView(context);
        parentView = view;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.previewView.setLayoutParams(params);

        setHeight(height);
        setWidth(width);
        setContentView(this.previewView);
        // Clipping is off, so the preview may be drawn partly outside the window bounds when a key
        // sits near an edge.
        setClippingEnabled(false);

        setAnimationStyle(themeManager.getStyleId("PopupCharactersAnimationStyle"));

        // The popup itself receives no touch events, so touches go to the window behind it.
        setTouchable(false);
    }

    public void setKeyboardView(KurdKeyboardView keyboardView) {
        this.previewView.setKurdKeyboardView(keyboardView);
    }

    public void showForKey(KeyView keyView) {
        int[] location = new int[2];
        keyView.getLocationInWindow(location);
        int keyXPosition = 0;
        boolean hasPopupCharacters = false;
        // If the key's data is missing, the null pointer is swallowed and the flag stays false.
        try {
            if (keyView.getKurdKey().popupCharacters != null && keyView.getKurdKey().popupCharacters.length() > 0)
                hasPopupCharacters = true;
        } catch (NullPointerException e) {
            // key has no data
        }
        previewView.showCharacter(keyView.getKeyLabel(), hasPopupCharacters);
        // The preview is a third wider than the key: a 90 px key gives a 120 px preview.
        int width = keyView.getWidth() + keyView.getWidth() / 3;
        setWidth(width);
        // Moving left by a sixth of the key width centres the wider preview; a 90 px key at x=200
        // gets a left edge of 185.
        int keyXCenter = location[0] - keyView.getWidth() / 6;
        int keyXCenterRight = keyXCenter + width;
        // Overflow past the parent's right edge is pulled back by the excess. A negative left edge
        // matches neither branch, so keyXPosition stays 0.
        if (keyXCenterRight > parentView.getWidth()) {
            int extra = keyXCenterRight - parentView.getWidth();
            keyXPosition = keyXCenter - extra;
        } else if (keyXCenter >= 0) {
            keyXPosition = keyXCenter;
        }

        // y is the key's top minus the larger of the key height and the popup height.
        int height = Math.max(keyView.getHeight(), getHeight());
        int yPosition = location[1] - height;
        showAtLocation(this.parentView, Gravity.TOP | Gravity.LEFT, keyXPosition, yPosition);
    }
}
