/*
 * Full-width overlay, as tall as the screen, that hosts a KeyboardResizeView over the anchor. The
 * constructor reads the screen height and gives the view drag limits at two thirds and one third
 * of it. showResized aligns the overlay's bottom with the anchor's bottom. When asked, it also
 * re-measures the anchor and places the view's resize layout just above it.
 */
package app.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixlavio.kurdkey.R;

import app.keyboard.popup.KeyboardResizeView;

public class ResizablePopup extends PopupWindow {
    public KeyboardResizeView resizeView;
    private View anchorView;
    private Context context;
    private int screenHeight;

    public ResizablePopup(Context context, View view) {
        this.anchorView = view;
        this.context = context;
        this.resizeView = new KeyboardResizeView(context);

        setClippingEnabled(false);
        this.resizeView.popup = this;
        setContentView(this.resizeView);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without a window manager, screenHeight stays 0, and so do both limits and the popup
        // height.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            this.screenHeight = displayMetrics.heightPixels;
        }

        // A 1800 px screen gives minY 1200 and maxY 600; minY is the larger value, lower on
        // screen.
        this.resizeView.minY = this.screenHeight - (this.screenHeight / 3);
        this.resizeView.maxY = this.screenHeight / 3;

        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(this.screenHeight);
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public void showResized(boolean keyboardResized) {
        int[] location = new int[2];
        this.anchorView.getLocationInWindow(location);
        // This aligns the overlay's bottom with the anchor's bottom: an anchor at y=1200 that is
        // 600 px tall on an 1800 px screen gives y=0.
        int y = (location[1] - this.screenHeight) + this.anchorView.getHeight();
        if (keyboardResized) {
            // The anchor is measured at its current exact width and at most the screen height, so
            // getMeasuredHeight reflects its content before the next layout pass.
            this.anchorView.measure(View.MeasureSpec.makeMeasureSpec(this.anchorView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(this.screenHeight, View.MeasureSpec.AT_MOST));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The resize layout's top sits the resize_button_topMargin dimension above the
            // anchor's measured top: screen 1800, measured height 600 and margin 40 give 1160.
            params.topMargin = (this.screenHeight - this.anchorView.getMeasuredHeight()) - this.context.getResources().getDimensionPixelSize(R.dimen.resize_button_topMargin);
            this.resizeView.resizeLayout.setLayoutParams(params);
        }
        showAtLocation(this.anchorView, Gravity.TOP | Gravity.LEFT, 0, y);
    }
}
