/*
 * Lays out ten equal buttons in a four-column grid and acts on the focused field through the
 * keyboard service's current input connection. Left and right move the caret with setSelection,
 * while up and down send arrow key events. setSelecting keeps the select flag and the Select
 * button's look in step. That flag decides whether moves extend the selection, and syncSelection
 * switches it on when the field already has a selection.
 */
package app.keyboard.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

/**
 * Text-editing panel over the keys: moves the caret, selects, copies, cuts and pastes in the
 * field through the keyboard's input connection. With Select on, moving the caret extends the
 * selection.
 */
public class TextEditCursorView extends GridLayout {
    private final TextView selectButton;
    /**
     * Turned on by Select, Select all or syncSelection, and turned off by Copy, Cut and Paste.
     */
    private boolean selecting;

    public TextEditCursorView(Context context) {
        super(context);
        setColumnCount(4);
        setBackgroundResource(R.color.MenuBackgroundColor);
        addButton("◀", () -> moveBy(-1));
        addButton("▲", () -> sendKey(KeyEvent.KEYCODE_DPAD_UP));
        addButton("▼", () -> sendKey(KeyEvent.KEYCODE_DPAD_DOWN));
        addButton("▶", () -> moveBy(1));
        // The only button kept in a field, so its look can follow the select flag.
        selectButton = addButton(context.getString(R.string.edit_select), () -> setSelecting(!selecting));
        addButton(context.getString(R.string.edit_select_all), () -> menuAction(android.R.id.selectAll));
        addButton(context.getString(R.string.edit_copy), () -> menuAction(android.R.id.copy));
        addButton(context.getString(R.string.edit_cut), () -> menuAction(android.R.id.cut));
        addButton(context.getString(R.string.edit_paste), () -> menuAction(android.R.id.paste));
        addButton(context.getString(R.string.edit_close), () -> service().toggleLayoutPopup());
    }

    private TextView addButton(String label, Runnable action) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.MenuTextColor, null));
        button.setOnClickListener(v -> action.run());
        // Weight 1 on both row and column with a zero size makes all cells equal, so the ten
        // buttons fill rows of 4, 4 and 2.
        LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
        params.width = 0;
        params.height = 0;
        addView(button, params);
        return button;
    }

    private static KurdKeyIME service() {
        return KurdKeyApplication.getInstance().getKeyboardService();
    }

    private static InputConnection connection() {
        // Null when there is no keyboard service or no connected field, and callers then do
        // nothing.
        return service() != null ? service().getCurrentInputConnection() : null;
    }

    /**
     * Select turns on when the field already has a selection, so the panel opens in that state.
     */
    public void syncSelection() {
        InputConnection ic = connection();
        ExtractedText text = ic != null ? ic.getExtractedText(new ExtractedTextRequest(), 0) : null;
        setSelecting(text != null && text.selectionStart != text.selectionEnd);
    }

    private void setSelecting(boolean on) {
        selecting = on;
        selectButton.setSelected(on);
        selectButton.setTextColor(getResources().getColor(on ? R.color.MenuSelectedTextColor : R.color.MenuTextColor, null));
    }

    /**
     * Moves the caret, or the selection's end while selecting, by a number of characters.
     */
    private void moveBy(int delta) {
        InputConnection ic = connection();
        ExtractedText text = ic != null ? ic.getExtractedText(new ExtractedTextRequest(), 0) : null;
        if (text == null || text.text == null) {
            return;
        }
        // Clamped to the text: with 5 characters and the caret at 5, moving right keeps it at 5.
        int end = Math.max(0, Math.min(text.text.length(), text.selectionEnd + delta));
        // While selecting, the start stays as the anchor, so a selection from 2 to 4 moved right
        // becomes 2 to 5.
        ic.setSelection(selecting ? text.selectionStart : end, end);
    }

    private void sendKey(int keyCode) {
        if (service() != null) {
            service().sendDownUpKeyEvents(keyCode);
        }
    }

    private void menuAction(int id) {
        InputConnection ic = connection();
        if (ic != null) {
            ic.performContextMenuAction(id);
        }
        // After Select all the select flag stays on, so further moves resize the selection.
        if (id != android.R.id.selectAll) {
            setSelecting(false);
        } else {
            setSelecting(true);
        }
    }
}
