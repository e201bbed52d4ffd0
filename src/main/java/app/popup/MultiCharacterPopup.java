/*
 * Shows a horizontal strip of a key's popup characters above that key, with one cell of the
 * entry's width per character. The strip is centred on the key, or on a cell boundary adjusted by
 * half a cell for even counts. It is then moved by whole cell widths to stay inside the anchor
 * view. The view holds a back-reference to this popup.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.util.Logger;
import app.keyboard.ui.CharacterData;
import app.keyboard.popup.MultiCharactersPopupView;
import app.keyboard.view.KeyView;

public class MultiCharacterPopup extends PopupWindow {
    public MultiCharactersPopupView multiCharView;
    private View anchorView;

    public MultiCharacterPopup(Context context, View view, int width, int height) {
        this.multiCharView = new MultiCharactersPopupView(context);
        this.anchorView = view;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.multiCharView.setLayoutParams(params);
        this.multiCharView.setPopupMultiCharacters(this);

        setHeight(height);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setContentView(this.multiCharView);
        setClippingEnabled(false);
    }

    public void showForCharacters(KeyView keyView, CharacterData.CharacterEntry characterEntry) {
        int xPosition = 0;
        int[] location = new int[2];
        keyView.getLocationInWindow(location);
        // For example, 3 characters with 50 px cells give a 150 px strip.
        int width = characterEntry.width * characterEntry.popupCharacters.length();
        setWidth(width);
        Logger.log("width", String.valueOf(characterEntry.popupCharacters.length() % 2));
        Logger.log("width", String.valueOf(characterEntry.popupCharacters.length()));
        // Centre the strip on the key: a key at x=100 that is 80 px wide has its middle at 140, so
        // a 150 px strip starts at 65.
        int keyMiddleX = location[0] + keyView.getWidth() / 2;
        xPosition = keyMiddleX - width / 2;
        // With an even count, the key's middle would fall on a cell boundary. Moving right by half
        // a cell centres the cell just left of the strip's centre over the key.
        if (characterEntry.popupCharacters.length() % 2 == 0) {
            xPosition += characterEntry.width / 2;
        }
        int widthRight = xPosition + width;
        // Shift by whole key widths until the popup fits inside the anchor view
        if (widthRight > this.anchorView.getWidth()) {
            int extra = widthRight - this.anchorView.getWidth();
            boolean isFound = false;
            int itemWidth = characterEntry.width;
            // Terminates only if the key width is positive; zero or negative loops forever.
            while (!isFound) {
                if (extra > itemWidth) {
                    itemWidth += characterEntry.width;
                } else {
                    isFound = true;
                    xPosition = xPosition - itemWidth;
                }
            }
        } else if (xPosition < 0) {
            int extra = xPosition * -1;
            boolean isFound = false;
            int itemWidth = characterEntry.width;
            while (!isFound) {
                if (extra > itemWidth) {
                    itemWidth += characterEntry.width;
                } else {
                    isFound = true;
                    xPosition = xPosition + itemWidth;
                }
            }
        }
        // The strip's top sits one key height above the key's top, whatever height the popup was
        // given.
        showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT, xPosition, location[1] - keyView.getHeight());
    }
}
