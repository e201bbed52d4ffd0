/*
 * Renders one keyboard key as a custom View, built from a CharacterData.CharacterEntry: a label, a
 * single hint character, an icon and a corner hint icon, styled by KeyStyleLoader and tinted
 * through ThemeManager. The constructor may reshape the entry or reformat its digits, depending on
 * the current keyboard's name and language code, and then calls setupKey. setupKey builds the
 * layout params, paints and listeners. onDraw recomputes text sizes only when the padded key size
 * changes, then places and draws each part. dispatchTouchEvent sends swipe-capable keys to the
 * keyboard's swipe listener, and while the multi-character or language popup is showing it
 * forwards moves and releases to that popup. setRow widens the touch area of edge keys, and
 * setShifted changes case and swaps the shift icon.
 */
package app.keyboard.view;

import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.keyboard.ui.CharacterData;
import app.keystyle.ArabicTextShaper;
import app.keystyle.KeyStyleLoader;
import app.popup.LanguagePopup;
import app.settings.KeyboardSettings;
import app.theme.ThemeManager;
import app.util.DensityUtils;

import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.KurdKeyApplication;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class KeyView extends View {

    public KeyView(Context context, CharacterData.CharacterEntry kurdKey) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(kurdKey, "kurdKey");
        this.cornerIconTint = -1;
        this.kurdKey = kurdKey;
        try {
            // The entry is passed to shapeLetter only when the active keyboard's name equals
            // "kbd_kurdish_q". A null keyboard or name compares as "" and skips it. A null
            // anywhere in the service chain throws a NullPointerException, which is caught, and
            // the key is then built unchanged.
            if ((Intrinsics.areEqual((KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getKeyboard() != null ? KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getKeyboard().getName() != null ? KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getKeyboard().getName() : "" : ""), "kbd_kurdish_q"))) {
                if (this.kurdKey == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("kurdKey");
                }
                ArabicTextShaper.shapeLetter(this.kurdKey);
            }
        } catch (NullPointerException e) {
        }
        try {
            // When the keyboard or its language code is null, the code falls back to "", so the
            // switch runs with an empty string and matches no case.
            final String kbd_language = (KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getKeyboard() != null ? KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getKeyboard().getLanguageCode() != null ? KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView().getKeyboard().getLanguageCode() : "" : "");
            if (kbd_language != null) {
                // "ar", "fa" and "ku" all make the same digit-formatting call. Any other code,
                // including "", leaves the entry as it is.
                switch (kbd_language) {
                    case "ar" -> {
                        if (this.kurdKey == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("kurdKey");
                        }
                        ArabicTextShaper.formatNumberDigits(this.kurdKey);
                    }

                    case "fa" -> {
                        if (this.kurdKey == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("kurdKey");
                        }
                        ArabicTextShaper.formatNumberDigits(this.kurdKey);
                    }

                    case "ku" -> {
                        if (this.kurdKey == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("kurdKey");
                        }
                        ArabicTextShaper.formatNumberDigits(this.kurdKey);
                    }
                }
            }
        } catch (NullPointerException e) {
        }

        // setupKey runs last so that it reads the label and other fields after any shaping or
        // digit formatting above.
        setupKey(null, 0);
    }

    private void setupKey(AttributeSet attrs, int defStyle) {

        // kb is cached here and used later by dispatchTouchEvent, setShifted and onKeyTouch. Of
        // these, only onKeyTouch checks it for null.
        kb = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView();

        setLayerType(LAYER_TYPE_HARDWARE, null);

        //Get a reference to the drawable manager
        drawableManager = KurdKeyApplication.getInstance().getThemeManager();

        LinearLayout.LayoutParams params;
        // In a weighted layout every key except delete gets weight 1.0, so those keys share the
        // row's leftover width. Delete gets no weight and stays at its set width.
        if (KeyUtils.isWeightedLayout()) {
            if (this.kurdKey.codes[0] != Keyboard.KEYCODE_DELETE)
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            else
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Both branches set the same height. Only keys with a non-null type are also centered
        // horizontally in the row. The width always comes from the entry.
        if (kurdKey.type != null) {
            params.height = kurdKey.height;
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            params.height = kurdKey.height;
        }
        params.width = kurdKey.width;

        setLayoutParams(params);

        // Keys with a dynamic label read column 1 of the database's selected-language cursor. If
        // the cursor has no current row, the exception is printed and keyLabel stays null, so
        // onDraw draws no label.
        if (!kurdKey.hasDynamicLabel()) {
            keyLabel = kurdKey.label != null ? kurdKey.label.toString() : null;
        } else {
            try {
                keyLabel = KurdKeyApplication
                        .getInstance()
                        .getDatabase()
                        .getSelectedLanguage().getString(1);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Only the first character is kept as the visible hint; for example "abc" shows "a". A
        // non-null value must hold at least one character for charAt(0) to succeed.
        popupCharacters = kurdKey.popupCharacters != null ? String.valueOf(kurdKey.popupCharacters.charAt(0)) : null;
        cornerIcon = kurdKey.hintIcon;
        icon = kurdKey.icon;
        // A per-key label color of 0 counts as unset and falls back to the label style's color.
        keyLabelColor = kurdKey.labelColor != 0 ? kurdKey.labelColor : KeyStyleLoader.getInstance()
                .getKeyLabelStyle()
                .getColor();
        popupColor = KeyStyleLoader.getInstance().getPopupCharactersStyle().getColor();
        iconTint = KeyStyleLoader.getInstance().getIconStyle().getTintColor();
        cornerIconTint = KeyStyleLoader.getInstance().getIconHintStyle().getTintColor();

        // Setting the callback lets the drawable invalidate this view when its state changes. The
        // drawable is then tinted with the corner hint tint from the icon-hint style.
        if (cornerIcon != null) {
            cornerIcon.setCallback(this);
            drawableManager.tintDrawable(cornerIcon, cornerIconTint);
        }

        if (icon != null) {
            icon.setCallback(this);
            drawableManager.tintDrawable(icon, iconTint);
        }

        ViewCompat.setElevation(this, kurdKey.elevation);

        popupCharactersPaint = new TextPaint();
        popupCharactersPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        popupCharactersPaint.setTextAlign(Paint.Align.CENTER);
        popupCharactersPaint.setColor(popupColor);

        keyLabelPaint = new TextPaint();
        keyLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        keyLabelPaint.setTextAlign(Paint.Align.CENTER);
        keyLabelPaint.setColor(keyLabelColor);

        // A shadow layer is added only for a non-zero radius, so a radius of 0 leaves the label
        // paint without a shadow.
        if (KeyStyleLoader.getInstance().getKeyLabelStyle().getShadowRadius() != 0f) {
            keyLabelPaint.setShadowLayer(
                    KeyStyleLoader.getInstance().getKeyLabelStyle().getShadowRadius(),
                    KeyStyleLoader.getInstance().getKeyLabelStyle().getShadowDx(),
                    KeyStyleLoader.getInstance().getKeyLabelStyle().getShadowDy(),
                    KeyStyleLoader.getInstance().getKeyLabelStyle().getShadowColor()
            );
        }

        if (KeyStyleLoader.getInstance().getPopupCharactersStyle().getShadowRadius() != 0f) {
            popupCharactersPaint.setShadowLayer(
                    KeyStyleLoader.getInstance().getPopupCharactersStyle().getShadowRadius(),
                    KeyStyleLoader.getInstance().getPopupCharactersStyle().getShadowDx(),
                    KeyStyleLoader.getInstance().getPopupCharactersStyle().getShadowDy(),
                    KeyStyleLoader.getInstance().getPopupCharactersStyle().getShadowColor()
            );
        }

        // Both paints use the keyboard view's font. A null view yields a null typeface, which
        // makes Paint use its default.
        KurdKeyboardView labelFontView = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView();
        keyLabelPaint.setTypeface(labelFontView != null ? labelFontView.getFont() : null);
        KurdKeyboardView popupFontView = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView();
        popupCharactersPaint.setTypeface(popupFontView != null ? popupFontView.getFont() : null);

        // Only keys that KeyUtils reports as draggable get the keyboard view's drag listener. A
        // null view sets a null listener.
        if (KeyUtils.isDraggable(kurdKey, false)){
            KurdKeyboardView dragView = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView();
            setOnDragListener(dragView != null ? dragView.getMyDragListener() : null);
        }

        // Every touch goes to onKeyTouch, which returns false, so View's own click and press
        // handling still runs after the keyboard sees the event.
        setOnTouchListener((view, motionEvent) -> onKeyTouch(this, view, motionEvent));

        setClickable(true);
        setFocusable(true);

        // The same style padding, truncated to int, is applied to all four sides. onDraw subtracts
        // it to get the content area that it lays out and sizes text from.
        setPadding(
                (int) KeyStyleLoader.getInstance().getViewStyle().getPadding(),
                (int) KeyStyleLoader.getInstance().getViewStyle().getPadding(),
                (int) KeyStyleLoader.getInstance().getViewStyle().getPadding(),
                (int) KeyStyleLoader.getInstance().getViewStyle().getPadding()
        );
    }

    /**
     * lastWidth and lastHeight are written at the end of onDraw, so sizes are recomputed only when
     * the content size changes. Both start at 0, so if the first draw also measures 0x0, the early
     * return leaves the paints at their default sizes.
     */
    private void updateTextSize(int keyWidth, int keyHeight) {
        if (lastWidth == keyWidth && lastHeight == keyHeight) return;

        float labelSize;

        // For the mode-change key, the label is a third of the key width in dp; for example, 90 px
        // at density 3 is 30 dp, giving a 10 dp label. This branch and the space branch do not set
        // the hint paint's size.
        if (kurdKey.codes != null && kurdKey.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
            labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.pxToDp(getContext(), keyWidth) / 3, getResources().getDisplayMetrics());
            keyLabelPaint.setTextSize(labelSize);
        } else if (kurdKey.codes != null && kurdKey.codes[0] == 32) {
            labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DensityUtils.pxToDp(getContext(), keyHeight) / 2.5f, getResources().getDisplayMetrics());
            keyLabelPaint.setTextSize(labelSize);
        } else {
            // Other keys size from the smaller of width and height in dp. For 40 dp, the hint is
            // 40/2.3 ≈ 17.4 dp, and the label is 40/1.5 ≈ 26.7 dp for numbers or when hints are
            // enabled. With hints disabled it is 40/1.2 ≈ 33.3 dp, since no room is left for a
            // hint.
            float parentSize = Math.min(DensityUtils.pxToDp(getContext(), keyWidth), DensityUtils.pxToDp(getContext(), keyHeight));

            float popupSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, parentSize / 2.3f, getResources().getDisplayMetrics());
            popupCharactersPaint.setTextSize(popupSize);

            if (kurdKey.type != null && kurdKey.type.equals("Number")) {
                labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, parentSize / 1.5f, getResources().getDisplayMetrics());
            } else {
                if (!KeyboardSettings.isKeyPopupCharacters()) {
                    labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, parentSize / 1.2f, getResources().getDisplayMetrics());
                } else {
                    labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, parentSize / 1.5f, getResources().getDisplayMetrics());
                }
            }

            keyLabelPaint.setTextSize(labelSize);
        }

        measureLabels();
    }

    // The measured values are not stored
    private void measureLabels() {
        if (keyLabel != null) {
            keyLabelPaint.measureText(keyLabel);
            Paint.FontMetrics keyLabelFM = keyLabelPaint.getFontMetrics();
            Rect keyLabelBounds = new Rect();
            keyLabelPaint.getTextBounds(keyLabel, 0, keyLabel.length(), keyLabelBounds);
            float keyLabelBottom = keyLabelFM.bottom;
        }
        if (popupCharacters != null) {
            popupCharactersPaint.measureText(popupCharacters);
            Rect popupCharactersBounds = new Rect();
            popupCharactersPaint.getTextBounds(popupCharacters, 0, popupCharacters.length(), popupCharactersBounds);
            popupCharactersBounds.height();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "ev");

        // The language popup is fetched from the keyboard view on the first touch and cached for
        // every later event.
        if (popupLanguages == null) {
            this.popupLanguages = kb.getPopupLanguages();
        }

        // Only keys with popup characters, delete (codes[0] is KEYCODE_DELETE) and space (code 32)
        // go through the swipe listener. The result is kept in swipeConsumed for isSwipeConsumed,
        // and every other key resets it to false.
        if ((kurdKey.popupCharacters != null) || (kurdKey.codes != null && kurdKey.codes[0] == Keyboard.KEYCODE_DELETE) || (kurdKey.codes != null && kurdKey.codes[0] == 32)) {
            swipeConsumed = kb.getOnSwipeTouchListener().onTouch(this, motionEvent);
        } else {
            swipeConsumed = false;
        }

        // While either popup is showing, each ACTION_MOVE is turned into a fresh ACTION_DOWN and
        // sent to the popup's list. The method then returns true, so this key's own listeners
        // never see the move.
        if (kb.getPopupMultiCharacters().isShowing() || popupLanguages != null && popupLanguages.isShowing()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // The forwarded event gets the current time as its down time and that time plus
                // 100 ms as its event time. It carries the raw screen coordinates with meta state
                // 0.
                final long downEventTime = SystemClock.uptimeMillis() + 100;

                MotionEvent forwardedEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        downEventTime,
                        MotionEvent.ACTION_DOWN,
                        motionEvent.getRawX(),
                        motionEvent.getRawY(),
                        0);

                // If both popups were showing, the multi-character popup would take the event
                // first.
                if (kb.getPopupMultiCharacters().isShowing()) {
                    kb.getPopupMultiCharacters().multiCharView.charList.dispatchTouchEvent(forwardedEvent);
                } else if (popupLanguages != null && popupLanguages.isShowing()) {
                    popupLanguages.getLanguagesView().dispatchTouchEvent(forwardedEvent);
                }
                return true;
            }
        }

        // With no popup showing, dispatch is the normal View path.
        if (!kb.getPopupMultiCharacters().isShowing() && (popupLanguages == null || !popupLanguages.isShowing())) {
            return super.dispatchTouchEvent(motionEvent);
        }

        // A release is forwarded to the popup as ACTION_UP. It is also passed to super so this
        // key's touch listener sees the finger lift.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            final long downEventTime = SystemClock.uptimeMillis() + 100;

            MotionEvent forwardedEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    downEventTime,
                    MotionEvent.ACTION_UP,
                    motionEvent.getRawX(),
                    motionEvent.getRawY(),
                    0);

            if (kb.getPopupMultiCharacters().isShowing()) {
                kb.getPopupMultiCharacters().multiCharView.charList.dispatchTouchEvent(forwardedEvent);
            } else if (popupLanguages != null && popupLanguages.isShowing()) {
                popupLanguages.getLanguagesView().dispatchTouchEvent(forwardedEvent);
            }

            super.dispatchTouchEvent(motionEvent);
            return true;
        } else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * shiftFeedbackIcon and shiftIcon are loaded on the first setShifted call for the shift key
     * and reused afterwards. icon holds whichever of the two is current.
     */
    private Drawable icon, cornerIcon, shiftFeedbackIcon, shiftIcon;
    private ThemeManager drawableManager;
    private KurdKeyboardView kb;
    private LanguagePopup popupLanguages;
    private TextPaint popupCharactersPaint, keyLabelPaint;
    private String popupCharacters, keyLabel;
    /**
     * lastWidth and lastHeight are the padded content size from the previous onDraw, and are 0
     * before the first draw. The color and tint fields start at -1 until setupKey fills them from
     * the style.
     */
    private int lastHeight, lastWidth, keyLabelColor = -1,
    popupColor = -1, iconTint = -1, cornerIconTint = -1;
    private KeyRow mRow;

    /**
     * swipeConsumed holds the swipe listener's result for the most recent dispatched event.
     */
    private boolean swipeConsumed;
    private CharacterData.CharacterEntry kurdKey;

    private static final String TAG = "KeyView";

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // The content size excludes padding. Text sizes, label placement and the corner icon use
        // it, while the main icon sizes from the full view height.
        int keyWidth = getWidth() - paddingLeft - paddingRight;
        int keyHeight = getHeight() - paddingTop - paddingBottom;

        updateTextSize(keyWidth, keyHeight);

        int popupCharactersX = 0, popupCharactersY, keyLabelX, keyLabelY;

        if (popupCharacters != null) {
            // The hint is drawn only when the key-popup-characters setting is on. Its baseline is
            // one text size below the top padding, so it sits in the top band of the key.
            if (KeyboardSettings.isKeyPopupCharacters()) {
                popupCharactersY = (int) (paddingTop + popupCharactersPaint.getTextSize());
                // Keys taller than wide place the hint by style gravity. With center alignment,
                // RIGHT gives keyWidth - paddingLeft; for example, width 100 with padding 5 gives
                // 85. Any other gravity leaves x at 0. Wider keys place it at paddingLeft plus
                // half the text bounds plus half the text size; for example, 4 + 5 + 10 = 19.
                if (getHeight() > getWidth()) {
                    switch (KeyStyleLoader.getInstance().getPopupCharactersStyle().getGravity()) {
                        case Gravity.LEFT -> popupCharactersX = paddingLeft;
                        case Gravity.CENTER -> popupCharactersX = paddingLeft + keyWidth / 2;
                        case Gravity.RIGHT -> popupCharactersX = (keyWidth) - paddingLeft;
                    }
                } else {
                    Rect popupCharactersRect = new Rect();
                    popupCharactersPaint.getTextBounds(popupCharacters, 0, popupCharacters.length(), popupCharactersRect);
                    popupCharactersX = (int) (paddingLeft + ((popupCharactersRect.width() / 2) + popupCharactersPaint.getTextSize() / 2));
                }

                canvas.drawText(popupCharacters, popupCharactersX, popupCharactersY, popupCharactersPaint);
            }
        }

        if (keyLabel != null) {
            // The label is centered vertically for number keys, dynamic labels, center-gravity
            // keys, or when no hint is shown and there is no corner icon. The baseline is
            // keyHeight/2 + textSize/2, ignoring paddingTop; for example, height 80 and size 30
            // give 55.
            if (kurdKey.type != null && kurdKey.type.equals("Number") || kurdKey.hasDynamicLabel() || kurdKey.gravity == Gravity.CENTER || (!KeyboardSettings.isKeyPopupCharacters() && cornerIcon == null)) {
                keyLabelY = (int) (keyHeight / 2 + keyLabelPaint.getTextSize() / 2);
            } else if (kurdKey.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                Rect keyLabelRect = new Rect();
                keyLabelPaint.getTextBounds(keyLabel, 0, keyLabel.length(), keyLabelRect);
                keyLabelY = getHeight() - (keyLabelRect.height() / 2);
            } else {
                keyLabelY = (int) ((getHeight() - paddingBottom) - keyLabelPaint.getTextSize() / 2);
            }
            keyLabelX = (keyWidth / 2) + paddingLeft;

            canvas.drawText(keyLabel, keyLabelX, keyLabelY, keyLabelPaint);
        }

        if (icon != null && !kurdKey.hasDynamicLabel()) {
            // The icon is a square whose side is the full view height / 2.5 (100 px gives 40). It
            // is centered horizontally in the whole view.
            int iconWidth = (int) (getHeight() / 2.5);
            int iconHeight = (int) (getHeight() / 2.5);
            int iconTop;

            int iconLeft = getWidth() / 2 - iconWidth / 2;

            // Without a corner icon the main icon is centered vertically. With one, it sits
            // against the bottom edge so the corner icon keeps the top.
            if (cornerIcon == null) {
                iconTop = (getHeight() / 2) - (iconHeight / 2);
            } else {
                iconTop = getHeight() - iconHeight;
            }

            icon.setBounds(iconLeft, iconTop, iconWidth + iconLeft, iconHeight + iconTop);
            icon.draw(canvas);
        }

        if (cornerIcon != null) {
            // The corner icon's side is a third of the content height and it is inset by a quarter
            // of that; for example, 90 gives a side of 30 and an inset of 7. Dynamic-label keys
            // always place it top-left.
            int cornerIconSize = keyHeight / 3;
            int offset = cornerIconSize / 4;

            int gravity = kurdKey.hasDynamicLabel() ? Gravity.LEFT : KeyStyleLoader.getInstance().getIconHintStyle().getGravity();

            int left = 0, top = 0, right = 0, bottom = 0;

            // A gravity other than LEFT, RIGHT or CENTER leaves the bounds at 0,0,0,0, so the
            // drawable draws nothing visible.
            switch (gravity) {
                case Gravity.LEFT -> {
                    left = paddingLeft + offset;
                    top = paddingTop + offset;
                    right = left + cornerIconSize;
                    bottom = top + cornerIconSize;
                }
                case Gravity.RIGHT -> {
                    left = paddingLeft + keyWidth - cornerIconSize - offset;
                    top = paddingTop + offset;
                    right = left + cornerIconSize;
                    bottom = top + cornerIconSize;
                }
                case Gravity.CENTER -> {
                    left = ((keyWidth / 2) - (cornerIconSize / 2)) + paddingLeft;
                    top = paddingTop + offset;
                    right = left + cornerIconSize;
                    bottom = top + cornerIconSize;
                }
            }

            cornerIcon.setBounds(left, top, right, bottom);
            cornerIcon.draw(canvas);
        }

        // Storing the size after updateTextSize has run lets the next draw skip recomputing while
        // the size is unchanged.
        this.lastWidth = keyWidth;
        this.lastHeight = keyHeight;
    }

    public final String getPopupCharacters() {
        return this.popupCharacters;
    }

    /**
     * The setters here do not invalidate or remeasure, so a new value appears only on the next
     * onDraw. setIcon also neither sets a callback nor tints the drawable.
     */
    public final void setPopupCharacters(String popupCharacters) {
        this.popupCharacters = popupCharacters;
    }

    public final String getKeyLabel() {
        return this.keyLabel;
    }

    public final void setKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * In a non-weighted layout, edge keys get an enlarged touch area through the row's delegate
     * group. A left edge key grows to the left and a right edge key to the right. The work is
     * posted because the hit rect is only valid after layout.
     */
    public final void setRow(KeyRow mRow) {
        Intrinsics.checkNotNullParameter(mRow, "mRow");
        this.mRow = mRow;
        // Edge flags are compared for equality, so a key whose flags combine EDGE_LEFT or
        // EDGE_RIGHT with another flag gets no wider area. Each call adds a new delegate, so
        // calling setRow again for the same key adds a duplicate.
        if (!KeyUtils.isWeightedLayout() && (this.kurdKey.edgeFlags == Keyboard.EDGE_RIGHT || this.kurdKey.edgeFlags == Keyboard.EDGE_LEFT)) {
            if (this.kurdKey.edgeFlags == Keyboard.EDGE_LEFT) {
                mRow.post(() -> {
                    extendTouchAreaLeft(this, mRow);
                });
            } else {
                mRow.post(() -> {
                    extendTouchAreaRight(this, mRow);
                });
            }

            // The delegate group is set on the row right away, while the delegates themselves are
            // added later by the posted runnables. Every edge key sets the same group.
            mRow.setTouchDelegate(mRow.touchDelegateGroup);
        }
    }

    public final CharacterData.CharacterEntry getKurdKey() {
        return this.kurdKey;
    }

    public final boolean isSwipeConsumed() {
        return this.swipeConsumed;
    }

    /**
     * setShifted: keys with a dynamic label keep both their text and their icon.
     */
    public final void setShifted(boolean isShifted) {
        // Shift icon + Uppercase keys
        if (this.kurdKey.hasDynamicLabel()) {
            return;
        }
        // Keys without keepCase are converted using Locale.ROOT rules. Lowering after uppercasing
        // may not restore the original; for example, "ß" becomes "SS" and then "ss".
        if (!this.kurdKey.keepCase) {
            this.keyLabel = isShifted ? (this.keyLabel != null ?
                    this.keyLabel.toUpperCase(Locale.ROOT) : null) :
                    (this.keyLabel != null ?
                            this.keyLabel.toLowerCase(Locale.ROOT) : null);
            this.popupCharacters = isShifted ? ((this.popupCharacters != null ?
                    this.popupCharacters.toUpperCase(Locale.ROOT) : null)) :
                    (this.popupCharacters != null ?
                            this.popupCharacters.toLowerCase(Locale.ROOT) : null);
        }

        // For the shift key, the icon follows kb.isShifted() rather than the isShifted argument.
        // Both drawables are fetched once from the theme manager, and the tint is applied with
        // SRC_IN on every call.
        if (this.kurdKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
            this.shiftFeedbackIcon = this.shiftFeedbackIcon != null ?
                    this.shiftFeedbackIcon :
                    this.drawableManager.getDrawable("sym_keyboard_shift_feedback");

            this.shiftIcon =
                    this.shiftIcon != null ? this.shiftIcon : this.drawableManager.
                            getDrawable("sym_keyboard_shift");

            this.icon = kb.isShifted() ? this.shiftFeedbackIcon : this.shiftIcon;

            this.icon.setColorFilter(this.iconTint, PorterDuff.Mode.SRC_IN);
        }
        // After recasing or swapping the icon, the labels are measured again and the view is
        // invalidated so it redraws.
        measureLabels();

        invalidate();
    }

    private static final boolean onKeyTouch(KeyView keyView, View view,
                                              MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed, so the view's normal click handling
        // continues after the keyboard view handles the touch.
        Intrinsics.checkNotNullParameter(keyView, "this$0");
        KurdKeyboardView kb = keyView.kb;
        if (kb != null) {
            kb.handleKeyTouch(keyView, keyView.kurdKey, motionEvent);
        }
        return false;
    }

    /**
     * For a left edge key, the touch area extends left by twice the key's width and by 10 px on
     * the other sides.
     */
    private static final void extendTouchAreaLeft(KeyView keyView, KeyRow mRow) {
        Intrinsics.checkNotNullParameter(keyView, "this$0");
        Intrinsics.checkNotNullParameter(mRow, "$mRow");
        Rect delegateArea = new Rect();
        // The hit rect is in the row's coordinates, which is what a TouchDelegate on the row
        // expects. For a key spanning 0..60, the left edge becomes -120.
        keyView.getHitRect(delegateArea);
        delegateArea.top -= 10;
        delegateArea.bottom += 10;
        delegateArea.left -= keyView.getWidth() * 2;
        delegateArea.right += 10;
        mRow.touchDelegateGroup.addDelegate(new TouchDelegate(delegateArea, keyView));
    }

    /**
     * For a right edge key, the touch area extends right by twice the key's width and by 10 px on
     * the other sides.
     */
    private static final void extendTouchAreaRight(KeyView keyView, KeyRow mRow) {
        Intrinsics.checkNotNullParameter(keyView, "this$0");
        Intrinsics.checkNotNullParameter(mRow, "$mRow");
        Rect delegateArea = new Rect();
        // For a key spanning 300..360, the right edge becomes 480 and the left edge becomes 290.
        keyView.getHitRect(delegateArea);
        delegateArea.top -= 10;
        delegateArea.bottom += 10;
        delegateArea.left -= 10;
        delegateArea.right += keyView.getWidth() * 2;
        mRow.touchDelegateGroup.addDelegate(new TouchDelegate(delegateArea, keyView));
    }
}
