package com.ixlavio.kurdkey.Language;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixlavio.kurdkey.R;

import app.layouts.LayoutPopup;

/**
 * Background of the layout list: a panel over a bottom part the size of the pressed key, which
 * shows the key's icon, so the list grows out of the key. A tap outside both closes the list.
 */
public class KeyboardLayoutsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bottomPart = new Rect();
    private Drawable bottomDrawable;
    private LayoutPopup popup;

    public KeyboardLayoutsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.LayoutsBackgroundColor, null));
        // Any tap on this view dismisses the popup; before setKeyboardLayoutsPopup is called it
        // does nothing.
        setOnClickListener(v -> {
            if (popup != null) {
                popup.dismiss();
            }
        });
    }

    public void setKeyboardLayoutsPopup(LayoutPopup popup) {
        this.popup = popup;
    }

    public void setSizeOfBottomPart(Rect size) {
        // Only the width and height are used; onDraw pins the part to the bottom-right corner.
        bottomPart.set(size);
        invalidate();
    }

    public void setBottomDrawable(Drawable drawable) {
        bottomDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Example: in a 400x300 view with a 100x60 part, the panel covers 0..400 by 0..240 and the
        // key 300..400 by 240..300; the area left of the key is not drawn.
        canvas.drawRect(0, 0, w, h - bottomPart.height(), paint);
        Rect key = new Rect(w - bottomPart.width(), h - bottomPart.height(), w, h);
        canvas.drawRect(key, paint);
        if (bottomDrawable != null) {
            bottomDrawable.setBounds(key);
            bottomDrawable.draw(canvas);
        }
    }
}
