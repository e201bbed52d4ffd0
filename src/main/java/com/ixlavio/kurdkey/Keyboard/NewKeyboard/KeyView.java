/*
 * Draws one on-screen keyboard key as a custom Android View: a main label, a hint character, a
 * primary icon and an optional secondary icon, styled from the theme holder and the key model.
 * Construction builds layout params from the key's size and fills text, icons, colours, shadows,
 * font and listeners from either XML attributes or the KurdKey. Each touch event first goes to the
 * keyboard view's swipe listener, and while a popup is showing, moves and releases are redirected
 * into it. Drawing recomputes text sizes only when the padded content area changes, then places
 * the text and icons inside that area. setKurdKeyboardView must be called before touches, shift
 * changes or popup requests arrive, because those paths dereference the keyboard view.
 */
package com.ixlavio.kurdkey.Keyboard.NewKeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.popup.LanguagePopup;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.theme.ThemeHolder;
import com.ixlavio.kurdkey.Keyboard.key.KurdKey;
import com.ixlavio.kurdkey.resources.DrawableProvider;
import com.ixlavio.kurdkey.utils.DisplayUtils;

public class KeyView extends View {

    private int mainColor = Color.WHITE;
    private int hintColor = Color.WHITE;
    private int iconColor = Color.WHITE;
    private int secondaryIconColor = Color.WHITE;
    /**
     * Stay -1 until updateTextSizes first runs during a draw. onDraw uses these values to place
     * baselines.
     */
    private float hintTextSize = -1;
    private float mainTextSize = -1;

    private String hintText;
    /**
     * Public and changed in place by setShifted, which rewrites its case on every call.
     */
    public String mainText;
    public Drawable icon;
    private Drawable secondaryIcon;

    public TextPaint mainPaint;
    private TextPaint hintPaint;
    /**
     * Content size seen at the last draw, used to skip recomputing text sizes. Both start at 0, so
     * the first draw recomputes unless the content area is also 0 by 0.
     */
    private int lastWidth;
    private int lastHeight;

    private KurdKey kurdKey;
    private KeyRow row;
    private KurdKeyboardView keyboardView;
    private LanguagePopup popup;


    /**
     * With null attrs, every visual value comes from the key model and the theme holder. Otherwise
     * the text, icons and colours come from the styled attributes.
     */
    public KeyView(Context context, @Nullable AttributeSet attrs, KurdKey kurdKey) {
        super(context, attrs);
        this.kurdKey = kurdKey;

        applyAttributes(attrs, 0);
    }

    /**
     * Set in applyAttributes. setShifted later uses it to load the shift key drawables.
     */
    private DrawableProvider drawableProvider;

    private void applyAttributes(@Nullable AttributeSet attrs, int defStyle) {
        drawableProvider = KurdKeyApplication.getInstance().getDrawableProvider();

        LinearLayout.LayoutParams params;

        // Runs from the constructor, so kurdKey must already be set at that point or this
        // dereference fails. The delete key always gets plain wrap-content params with no layout
        // weight, so it keeps its own width even in a weighted row.
        if (!KeyUtils.isWeightedLayout() || kurdKey.codes[0] == Keyboard.KEYCODE_DELETE)
            params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);

        // Both branches take the height from the key. Only a key with a keyType is also centred
        // horizontally within its row.
        if (kurdKey.keyType != null){
            params.height = kurdKey.height;
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }else{
            params.height = kurdKey.height;
        }
        params.width = kurdKey.width;
        this.setLayoutParams(params);

        // Even on this path, kurdKey still supplies the layout size, the background and the
        // listeners below.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.KeyView, defStyle, 0
            );

            hintText = a.getString(6);
            mainText = a.getString(4);

            if (a.hasValue(2)){
                icon = a.getDrawable(2);
                // The callback lets an animated or changing drawable invalidate this view so that
                // it redraws.
                icon.setCallback(this);
            }

            if (a.hasValue(3)){
                secondaryIcon = a.getDrawable(3);
                secondaryIcon.setCallback(this);
            }

            mainColor = a.getColor(5, mainColor);
            hintColor = a.getColor(7, hintColor);

            iconColor = a.getColor(0, iconColor);
            secondaryIconColor = a.getColor(1, secondaryIconColor);

            // The TypedArray must be recycled after use. It is not read after this line.
            a.recycle();
        } else {

            // A shortcut key reads its text from column 1 of the shortcut store's cursor, at
            // whatever row that cursor currently points to.
            if (!kurdKey.isAppShortcut()) {
                mainText = kurdKey.label == null? null: kurdKey.label.toString();
            } else
                mainText = KurdKeyApplication.getInstance().getShortcutStore().getShortcutCursor().getString(1);

            // Only the first popup character is shown as the hint. For example, popupCharacters
            // "abc" gives the hint "a".
            hintText = kurdKey.popupCharacters == null? null: String.valueOf(kurdKey.popupCharacters.charAt(0));

            secondaryIcon = kurdKey.secondaryIcon;
            icon = kurdKey.icon;

            // A textColor of 0 means use the theme's main text colour, so 0 cannot be used as a
            // per-key colour.
            mainColor = kurdKey.textColor == 0? ThemeHolder.getInstance().getMainTextStyle().getTextColor():kurdKey.textColor;

            hintColor = ThemeHolder.getInstance().getHintTextStyle().getTextColor();
            iconColor = ThemeHolder.getInstance().getIconStyle().getColor();
            secondaryIconColor = ThemeHolder.getInstance().getSecondaryIconStyle().getColor();

            if (secondaryIcon != null){
                secondaryIcon.setCallback(this);
                // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the
                // theme colour.
                secondaryIcon.setColorFilter(secondaryIconColor, PorterDuff.Mode.SRC_IN);
            }

            if (icon != null){
                icon.setCallback(this);
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
        // The background comes from the key model on both the attribute path and the model path.
        ViewCompat.setBackground(this, kurdKey.background);

        hintPaint = new TextPaint();
        hintPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setColor(this.hintColor);

        mainPaint = new TextPaint();
        mainPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setTextAlign(Paint.Align.CENTER);
        mainPaint.setColor(this.mainColor);

        // A shadow layer is added only when the theme gives a nonzero radius. With a radius of 0
        // the text is drawn flat.
        if (ThemeHolder.getInstance().getMainTextStyle().getShadowRadius() != 0)
            mainPaint.setShadowLayer(ThemeHolder.getInstance().getMainTextStyle().getShadowRadius(),ThemeHolder.getInstance().getMainTextStyle().getShadowDx(),ThemeHolder.getInstance().getMainTextStyle().getShadowDy(), ThemeHolder.getInstance().getMainTextStyle().getShadowColor());

        if (ThemeHolder.getInstance().getHintTextStyle().getShadowRadius() != 0)
            hintPaint.setShadowLayer(ThemeHolder.getInstance().getHintTextStyle().getShadowRadius(),ThemeHolder.getInstance().getHintTextStyle().getShadowDx(),ThemeHolder.getInstance().getHintTextStyle().getShadowDy(), ThemeHolder.getInstance().getHintTextStyle().getShadowColor());

        // Both paints share the keyboard container's current font.
        mainPaint.setTypeface(KurdKeyApplication.getInstance().getKeyboardManager().getKeyboardContainer().getFont());
        hintPaint.setTypeface(KurdKeyApplication.getInstance().getKeyboardManager().getKeyboardContainer().getFont());

        // A drag listener is attached only to keys that KeyUtils reports as draggable.
        if (KeyUtils.isDraggable(kurdKey, false))
            this.setOnDragListener(KurdKeyApplication.getInstance().getKeyboardManager().getKeyboardContainer().getMyDragListener());

        setOnTouchListener(new KeyTouchListener(this));

        this.setClickable(true);
        this.setFocusable(true);
    }


    /**
     * Recomputed on every dispatched event. It records whether the swipe listener handled the
     * latest one.
     */
    private boolean swipeConsumed;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swipes are checked only for keys with popup characters or the delete code. This must run before
        // the popup checks so the swipe listener sees every event, including those forwarded to a
        // popup.
        swipeConsumed = (kurdKey.popupCharacters != null || (kurdKey.codes != null && kurdKey.codes[0] == Keyboard.KEYCODE_DELETE)) && keyboardView.getOnSwipeTouchListener().onTouch(this, ev);

        // The multi-character popup is checked first and takes priority over this key's language
        // popup.
        if (keyboardView.getPopupMultiCharacters().isShowing() || popup != null && popup.isShowing()){

            // forward the finger movement to the open popup as a fresh down event
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                long now = SystemClock.uptimeMillis();
                // Raw screen coordinates are used because the popup's layout sits outside this
                // view's coordinate space. The meta state is 0.
                MotionEvent forwardedEvent = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, ev.getRawX(), ev.getRawY(), 0);

                if (keyboardView.getPopupMultiCharacters().isShowing())
                    keyboardView.getPopupMultiCharacters().popupView.keysLayout.dispatchTouchEvent(forwardedEvent);
                else if (popup != null && popup.isShowing())
                    popup.getPopupView().keysLayout.dispatchTouchEvent(forwardedEvent);

                // Consuming the move here keeps this key's own touch listener from reacting while
                // a popup is open.
                return true;
            }


            if (ev.getAction() == MotionEvent.ACTION_UP) {
                long now = SystemClock.uptimeMillis();
                MotionEvent forwardedEvent = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, ev.getRawX(), ev.getRawY(), 0);
                if (keyboardView.getPopupMultiCharacters().isShowing())
                    keyboardView.getPopupMultiCharacters().popupView.keysLayout.dispatchTouchEvent(forwardedEvent);
                else if (popup != null && popup.isShowing())
                    popup.getPopupView().keysLayout.dispatchTouchEvent(forwardedEvent);

                // The release also goes through normal dispatch, so this key's touch listener
                // still sees the finger lift.
                KeyView.super.dispatchTouchEvent(ev);

                return true;
            }

        }

        // Down and cancel events, and every event when no popup is showing, take the normal path.
        return super.dispatchTouchEvent(ev);
    }

    public KurdKey getKurdKey() {
        return kurdKey;
    }

    /**
     * Created on first request with the key's width and then cached, so later calls return the
     * same popup.
     */
    public LanguagePopup getPopupLanguages(){
        if (popup == null){
            popup = new LanguagePopup(getContext(),keyboardView, kurdKey.width);
            popup.getPopupView().setKurdKeyboardView(keyboardView);
        }

        return popup;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int contentWidth = getWidth() - paddingLeft - paddingRight;
        final int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Text sizes must be current before the baselines below are computed from mainTextSize and
        // hintTextSize.
        updateTextSizes(contentWidth, contentHeight);

        if (this.mainText != null) {
            int baselineMain;
            // The && binds before the ||, so shortcut keys always take the centred branch. For a
            // content height of 100 and a text size of 40, the centred baseline is (100 + 40) / 2
            // = 70. Other keys get 100 - 20 = 80, which sits lower and leaves room for the hint
            // above.
            if (kurdKey.keyType != null && kurdKey.keyType.equals("Number") || kurdKey.isAppShortcut())
                baselineMain = (int) (((float)contentHeight + mainTextSize) / 2);
            else
                baselineMain = (int) ((float)contentHeight - mainTextSize/ 2);

            canvas.drawText(this.mainText, paddingLeft + (contentWidth / 2), baselineMain, this.mainPaint);
        }

        if (hintText != null) {

            // The inset is a seventh of the height, for example 140 gives 20. The hint baseline is
            // then 20 plus the hint size, so 20 + 35 = 55.
            final int paddingCustom = (contentHeight / 7);
            final int textXCenter = paddingLeft + contentWidth / 2;
            final int textY = (int) (paddingCustom + hintTextSize);
            final int textXLeft = paddingLeft + paddingCustom;
            final int textXRight = paddingLeft + contentWidth - paddingCustom;

            Log.d("GravityP", ThemeHolder.getInstance().getHintTextStyle().toString() + ":17");
            Log.d("GravityL", ThemeHolder.getInstance().getMainTextStyle().toString() + ":17");

            // A theme gravity other than exactly LEFT, RIGHT or CENTER leaves the hint's x at 0.
            int textX = 0;
            switch (ThemeHolder.getInstance().getHintTextStyle().getGravity()){
                case Gravity.LEFT:
                    textX = textXLeft;
                    break;
                case Gravity.RIGHT:
                    textX = textXRight;
                    break;
                case Gravity.CENTER:
                    textX = textXCenter;
                    break;
            }

            canvas.drawText(hintText , textX , textY, hintPaint);
        }

        if (this.icon != null && !kurdKey.isAppShortcut()){ // app shortcut keys draw no icon
            // set icon position
            int padding = (int) (contentHeight / 2.5);
            int left = contentWidth / 2 - padding / 2;

            int top;
            if (this.secondaryIcon != null)
                top = contentHeight - padding;
            else
                top = contentHeight / 2 - padding / 2;

            int right = left + padding;
            int bottom = top + padding;

            this.icon.setBounds(left, top, right,bottom);
            this.icon.draw(canvas);
        }


        if (this.secondaryIcon != null){
            // The secondary icon's side is a third of the height, and its margin is a quarter of
            // that side. For example, a height of 90 gives a side of 30 and a margin of 7. The
            // theme gravity picks the top-left, top-right or top-centre slot. Any other gravity
            // leaves the bounds empty.
            int padding = contentHeight / 3;
            int margin = padding / 4;
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            switch (ThemeHolder.getInstance().getSecondaryIconStyle().getGravity()){
                case Gravity.LEFT:
                    left = margin;
                    top = margin;
                    right =left + padding;
                    bottom =top + padding;
                    break;
                case Gravity.RIGHT:
                    left = contentWidth - padding - margin;
                    top = margin;
                    right =left + padding;
                    bottom =top + padding;
                    break;
                case Gravity.CENTER:
                    left = contentWidth / 2 - padding / 2;
                    top = margin;
                    right =left + padding;
                    bottom =top + padding;
                    break;
            }

            this.secondaryIcon.setBounds(left, top, right,bottom);
            this.secondaryIcon.draw(canvas);
        }



        // Stored after drawing, so the next draw at the same size skips recomputing text sizes.
        lastHeight = contentHeight;
        lastWidth = contentWidth;
    }

    public void setKurdKeyboardView(KurdKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void setRow(KeyRow row) {
        this.row = row;
        // Applies only to non-weighted layouts, where 1 and 2 match Keyboard.EDGE_LEFT and
        // EDGE_RIGHT. Posting runs the runnable after the row's pending layout pass. The row's
        // touch delegate is set after the runnable is posted.
        if (!KeyUtils.isWeightedLayout() && (kurdKey.edgeFlags == 2 || kurdKey.edgeFlags == 1) ){
            if (kurdKey.edgeFlags == 1){
                row.post(new RowRunnableLeft(this, row));
            }else if (kurdKey.edgeFlags == 2){
                row.post(new RowRunnableRight(this, row));
            }

            row.setTouchDelegate(row.touchDelegate);
        }
    }

    private Drawable shiftOnIcon;
    private Drawable shiftOffIcon;
    /**
     * The case change applies to the current mainText, not to the label. Keys with a null label or
     * with ignoreShift keep their text unchanged.
     */
    public void setShifted(boolean isTextShifted) {
        if (kurdKey.label != null && !kurdKey.ignoreShift)
            this.mainText = isTextShifted ? mainText.toUpperCase() : mainText.toLowerCase();

        // The shift key swaps its icon to match the keyboard's shift state. Both drawables are
        // loaded once and cached, and the icon is tinted again because these are new drawables.
        if(kurdKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
            if (shiftOnIcon == null)
                shiftOnIcon = drawableProvider.getDrawable("sym_keyboard_shift_feedback");

            if (shiftOffIcon == null)
                shiftOffIcon = drawableProvider.getDrawable("sym_keyboard_shift");

            // The icon follows the keyboard view's shift state rather than the isTextShifted
            // argument.
            icon = keyboardView.isShiftOn() ? shiftOnIcon : shiftOffIcon;

            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }



        updateTextBounds();

        // Invalidate schedules a redraw so the new text and icon appear.
        invalidate();
    }

    private void updateTextBounds() {
        if (mainText != null) {

            float w = mainPaint.measureText(mainText);
            Paint.FontMetrics fontMetrics = mainPaint.getFontMetrics();
            Rect bounds = new Rect();
            mainPaint.getTextBounds(mainText, 0,mainText.length(),bounds);
            float textHeight = fontMetrics.bottom;
        }

        if (hintText != null) {
            float w = hintPaint.measureText(hintText);
            Rect bounds = new Rect();
            hintPaint.getTextBounds(hintText, 0,hintText.length(),bounds);

            float textHeight =  bounds.height();
        }
    }

    private  void  updateTextSizes(final int contentWidth, final int contentHeight) {
        // Sizes are recomputed only when the content width or height differs from the last draw.
        boolean textSizeRecalculated = lastWidth != contentWidth || lastHeight != contentHeight;

        if(textSizeRecalculated) {
            // The mode change key sizes its main text from the width rather than the height, at a third of
            // the width in dp. Its hint size stays as it was.
            if (kurdKey.codes != null && kurdKey.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) { // mode change key: only main text, sized from the width
                // For example, a width of 150 dp gives a main text size of 50 dp, converted back
                // to pixels.
                final float pixelsMain = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.pxToDp(getContext(), contentWidth) / 3.0F, getResources().getDisplayMetrics()); // DIP to Pixel
                mainPaint.setTextSize(pixelsMain);
                mainTextSize = pixelsMain;
            } else {
                // The height is converted to dp, divided, then converted back to pixels. For a
                // height of 60 dp, the hint becomes 15 dp and the main text 24 dp, or 30 dp for a
                // Number key.
                final float contentHeightDp = DisplayUtils.pxToDp(getContext(), contentHeight);

                final float pixelsHint = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentHeightDp / 4.0F, getResources().getDisplayMetrics()); // DIP to Pixel
                hintPaint.setTextSize(pixelsHint);
                hintTextSize = pixelsHint;

                float dividerMainTextHeight = kurdKey.keyType != null && kurdKey.keyType.equals("Number")? 2.0F : 2.5F;

                final float pixelsMain = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentHeightDp / dividerMainTextHeight, getResources().getDisplayMetrics());
                mainPaint.setTextSize(pixelsMain);
                mainTextSize = pixelsMain;
            }

            // Measurement runs again because the paint sizes have just changed.
            updateTextBounds();
        }
    }
}
