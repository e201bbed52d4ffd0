/*
 * Full-width, touchable overlay that hosts a MoveKeyView over the keyboard anchor. The view holds
 * a back-reference to this popup and a saved flag. showAboveAnchor clears the flag, and the
 * dismiss listener reads it. A dismissal with the flag still clear refreshes the keyboard view and
 * updates it through KeyUtils.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixlavio.kurdkey.KurdKeyApplication;

import app.keyboard.popup.MoveKeyView;
import app.keyboard.view.KeyUtils;

public class KeyboardOverlayPopup extends PopupWindow {
    public MoveKeyView moveKeyView;
    private View anchorView;
    private int screenHeight;
    private Display display;

    public KeyboardOverlayPopup(Context context, View view) {
        this.anchorView = view;
        this.moveKeyView = new MoveKeyView(context);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        setContentView(this.moveKeyView);
        setTouchable(true);

        // The display size is read only here, so screenHeight keeps the value from construction
        // time.
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Rect rect = new Rect();
        this.display.getRectSize(rect);
        this.screenHeight = rect.height();

        // The back-reference is set in the constructor, so it is always in place before the first
        // show.
        this.moveKeyView.popupWindow = this;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!moveKeyView.saved) {
                    // Dismissed without saving: restore the keyboard view
                    if (KurdKeyApplication.getInstance() != null && KurdKeyApplication.getInstance().getKeyboardService() != null && KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView() != null) {
                        KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().refreshKeyboard();
                        KeyUtils.update(false, KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView());
                    }
                }
            }
        });
    }

    public void showAboveAnchor() {
        // Each opening starts unsaved, so closing it other than by Save rolls the moves back.
        this.moveKeyView.saved = false;
        // height is usually negative: a 700 px anchor on a 2000 px screen gives -1300. The popup
        // becomes 1300 px tall, and its y is -1300 in the window.
        int height = this.anchorView.getHeight() - this.screenHeight;
        // The -1 arguments keep the current position and width and change only the height, which
        // uses the absolute value.
        update(-1, -1, -1, height < 0 ? height * -1 : height);
        showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT, 0, height);
    }
}
