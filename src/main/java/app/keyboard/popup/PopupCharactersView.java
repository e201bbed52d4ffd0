/*
 * Preview bubble for a key press, showing the key's character in a themed label and a small
 * more-characters icon in the bottom-right corner. init builds the icon in code and tints it once
 * with the label's text color. showCharacter updates the label and the icon for each press and
 * needs setKurdKeyboardView to have been called first.
 */
package app.keyboard.popup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import app.settings.KeyboardSettings;
import app.theme.ThemeManager;
import app.util.Logger;
import app.util.DensityUtils;

public class PopupCharactersView extends RelativeLayout {

    private TextView label;
    private ImageView icon;
    private KurdKeyboardView keyboardView;

    public PopupCharactersView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        ThemeManager themeManager = KurdKeyApplication.getInstance().getThemeManager();
        themeManager.inflateLayout("popup_characters_view", this, true);
        label = findViewById(themeManager.getViewId("popupCharacters"));
        icon = new ImageView(themeManager.getAppContext());
        // The icon is a 20dp square with 2dp margins and padding, converted to pixels for this
        // display.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(((int) DensityUtils.dpToPx(context,20)), ((int) DensityUtils.dpToPx(context,20)));
        // Pins the icon to the bottom-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins((int) DensityUtils.dpToPx(context,2), (int) DensityUtils.dpToPx(context,2), (int) DensityUtils.dpToPx(context,2), (int) DensityUtils.dpToPx(context,2));
        icon.setLayoutParams(layoutParams);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setPadding((int) DensityUtils.dpToPx(context,2), (int) DensityUtils.dpToPx(context,2), (int) DensityUtils.dpToPx(context,2), (int) DensityUtils.dpToPx(context,2));
        addView(icon);
        icon.setImageDrawable(ContextCompat.getDrawable(themeManager.getAppContext(),
                R.drawable.ic_more_horiz_black_18dp));

        // SRC_IN paints the icon's shape in the label's color as it is at init; later changes to
        // the label's color do not re-tint it.
        icon.setColorFilter(label.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
    }

    public void showCharacter(String character, boolean isMoreChar) {
        if (keyboardView.getFont() != null && label != null) {
            // The font is set only when the label's typeface is a different object, which skips
            // redundant updates.
            if (label.getTypeface() != keyboardView.getFont()) {
                label.setTypeface(keyboardView.getFont());
            }
        }
        if (label != null)
            label.setText(character);

        Logger.log("isMoreChar", String.valueOf(isMoreChar));
        // The icon shows only when the key has more characters and the popup-characters setting is
        // off.
        icon.setVisibility(!KeyboardSettings.isKeyPopupCharacters() && isMoreChar ? VISIBLE : GONE);
    }

    public void setKurdKeyboardView(KurdKeyboardView view) {
        keyboardView = view;
    }
}
