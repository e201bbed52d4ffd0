/*
 * Transparent popup that lists languages in a LanguagePopupView and opens above a key. The view
 * holds a back-reference to this popup. Dismissal goes to a listener taken from the keyboard view
 * through the application's keyboard service, so the service and its view must exist when this
 * popup is built. showForKey sets the popup to the key's width and lifts it by the item height
 * times the item count.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixlavio.kurdkey.KurdKeyApplication;

import app.keyboard.popup.LanguagePopupView;
import app.keyboard.view.KeyView;

public class LanguagePopup extends PopupWindow {
    private View anchorView;
    private LanguagePopupView languagesView;

    public LanguagePopup(Context context, View view, int width) {
        this.languagesView = new LanguagePopupView(context);
        this.anchorView = view;

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(width);
        setTouchable(true);
        languagesView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        languagesView.setPopupLanguages(this);

        setContentView(this.languagesView);

        // Each link in this chain is dereferenced without checks; if the service or view is null,
        // construction throws.
        setOnDismissListener(KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getPopupLanguagesOnDismissListener());

        // A background drawable together with outside touchability lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Used with getItemsCount to work out how far above the key the list starts.
     */
    public int getItemHeight() {
        return this.languagesView.getItemHeight();
    }

    public int getItemsCount() {
        return this.languagesView.getItemsCount();
    }

    public LanguagePopupView getLanguagesView() {
        return this.languagesView;
    }

    public void showForKey(KeyView keyView) {
        int[] location = new int[2];
        keyView.getLocationInWindow(location);
        Log.d("location", location[0] + ":" + location[1]);
        // For example, 4 items of 60 px move the popup's top 240 px above the key's top.
        location[1] -= getItemHeight() * getItemsCount();
        setWidth(keyView.getWidth());
        try {
            showAtLocation(keyView, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
        } catch (WindowManager.BadTokenException badTokenException) {
            // window is no longer attached; skip showing
        }
    }
}
