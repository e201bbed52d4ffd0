/*
 * Builds the hint text with Save and Cancel buttons for key-moving mode. Save reads the current
 * key order from the keyboard view's rows and turns it into indexes into the layout's key list. It
 * stores them under the layout's name before leaving move mode. Both buttons dismiss popupWindow,
 * so it must be set before either one is tapped.
 */
package app.keyboard.popup;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import java.util.List;

import app.keyboard.ui.CharacterData;
import app.keyboard.view.KeyRow;
import app.keyboard.view.KeyUtils;
import app.keyboard.view.KeyView;
import storage.KeyboardStore;

/**
 * Shown above the keyboard while keys are moved. Save keeps the new order for this layout;
 * Cancel closes without saving and the popup puts the old order back.
 */
public class MoveKeyView extends LinearLayout {
    /**
     * Set by the code that shows this view, and dismissed by both Cancel and save().
     */
    public PopupWindow popupWindow;
    /**
     * True only after save() has stored an order; Cancel sets it back to false.
     */
    public boolean saved;

    public MoveKeyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        TextView hint = new TextView(context);
        hint.setText(R.string.move_keys_hint);
        hint.setTextColor(getResources().getColor(R.color.MenuTextColor, null));
        hint.setBackgroundResource(R.color.MenuBackgroundColor);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setBackgroundResource(R.color.MenuBackgroundColor);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button save = new Button(context);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> {
            saved = false;
            popupWindow.dismiss();
        });
        // Zero width with weight 1 gives each button half of the row.
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Saves the order the keys now have in the rows: the index of each key in the layout.
     */
    private void save() {
        KurdKeyboardView view = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView();
        List<CharacterData.CharacterEntry> layoutKeys = view.getKeyboard().getKeys();
        // The first pass sizes the array with the number of keys across all rows.
        int count = 0;
        for (KeyRow row : view.getRows()) {
            count += row.getChildCount();
        }
        int[] order = new int[count];
        int i = 0;
        for (KeyRow row : view.getRows()) {
            for (int k = 0; k < row.getChildCount(); k++) {
                // For rows holding the layout's keys 2, 0, 1, the array starts 2, 0, 1. A key not
                // found in the layout's list gives -1.
                order[i++] = layoutKeys.indexOf(((KeyView) row.getChildAt(k)).getKurdKey());
            }
        }
        KeyboardStore.saveKeyboard(getContext(), view.getKeyboardNameForUserKeyboard(), order);
        saved = true;
        // Move mode ends before dismissal, so the flag is already true when the popup closes.
        KeyUtils.setMoveMode(false, view);
        popupWindow.dismiss();
    }
}
