/*
 * Shows a horizontal row of alternative characters for a pressed key and sends the chosen one to
 * the keyboard. bindKey builds one button per character of the entry's popup string. When the
 * popup window becomes visible, the button lying over the pressed key is swapped with the first
 * button and preselected. highlightTouch tracks the finger horizontally across the row; on release
 * it forwards the event to the highlighted button, whose listener sends that button's character,
 * and then dismisses the popup.
 */
package app.keyboard.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.KurdKeyApplication;

import java.util.ArrayList;

import app.keyboard.view.KeyView;
import app.util.Logger;
import app.popup.MultiCharacterPopup;
import app.theme.ThemeManager;
import app.keyboard.ui.CharacterData.CharacterEntry;

public class MultiCharactersPopupView extends RelativeLayout {

    public LinearLayout charList;
    private OnTouchListener touchListener;
    private ThemeManager themeManager;
    private ArrayList<TextView> buttons = new ArrayList<>();
    private KurdKeyboardView keyboard;
    private CharacterEntry popupInfo;
    private MultiCharacterPopup popup;

    public MultiCharactersPopupView(Context context) {
        super(context);
        init(context);
    }

    private static final int[] CHECKABLE_STATE =  {android.R.attr.state_checkable};
    private static final int[] CHECKED_STATE =  {android.R.attr.state_pressed,
            android.R.attr.state_checkable,
            android.R.attr.state_checked};

    /**
     * Button that a release will activate; it is set by highlightTouch or by the preselection in
     * onWindowVisibilityChanged.
     */
    TextView highlighted;

    void highlightTouch(MotionEvent event){
        int action = event.getActionMasked();

        int[] loc = new int[2];
        for (int i = 0; i < buttons.size(); i++){
            TextView v = buttons.get(i);
            v.getLocationOnScreen(loc);
            // Buttons are matched by the finger's horizontal screen position; a finger exactly on
            // an edge matches none and keeps the current highlight.
            if (event.getRawX() > loc[0] && event.getRawX() < loc[0] + v.getWidth()){
                if (highlighted != null){
                    highlighted.getBackground().setState(CHECKABLE_STATE);
                }
                highlighted = v;
                v.getBackground().setState(CHECKED_STATE);
            }
        }

        if (action == MotionEvent.ACTION_UP){
            if (highlighted != null){
                highlighted.getBackground().setState(CHECKABLE_STATE);
                highlighted.dispatchTouchEvent(event);
            }
            // popup must be set through setPopupMultiCharacters before a release reaches this
            // point.
            if (popup.isShowing()){
                popup.dismiss();
            }
        }
    }

    void init(Context context){
        themeManager = KurdKeyApplication.getInstance().getThemeManager();
        themeManager.inflateLayout("popup_multi_characters_view", this, true);
        charList = findViewById(themeManager.getViewId("linearLayout"));
        // Consuming every event on the row keeps the whole gesture flowing to highlightTouch.
        charList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                highlightTouch(event);
                return true;
            }
        });

        // The keyboard view is fetched once, at construction, so the service must already hold it
        // then.
        keyboard = KurdKeyApplication.getInstance().getKeyboardService().getKeyboardView();

        // Shared by all buttons: on release it sends the first character of the button's text as
        // the key code, with null for the other two arguments.
        touchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (keyboard.getOnKeyboardActionListener() != null){
                        keyboard.getOnKeyboardActionListener().onKey(((TextView) view).getText().charAt(0),
                                null, null);
                    }
                }
                return false;
            }
        };

    }

    private KeyView keyView;
    /**
     * Replaces the row with one button per character of entry.popupCharacters, each entry.width
     * pixels wide; all buttons share the single LayoutParams object.
     */
    public void bindKey(KeyView keyView, final CharacterEntry entry){
        buttons.clear();
        charList.removeAllViews();
        this.keyView = keyView;

        popupInfo = entry;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(entry.width, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < entry.popupCharacters.length(); i++){
            TextView v = (TextView) LayoutInflater.from(themeManager.requireThemeContext()).inflate(themeManager.getLayoutId("popup_multi_characters_button"), null);
            if (keyboard.getFont() != null){
                v.setTypeface(keyboard.getFont());
            }
            v.setText(String.format("%s", entry.popupCharacters.charAt(i)));
            v.setLayoutParams(layoutParams);
            v.setOnTouchListener(touchListener);
            charList.addView(v);
            buttons.add(v);
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE){
            if (popupInfo != null && keyView != null){

                int[] loc = new int[2];
                keyView.getLocationOnScreen(loc);
                Logger.log("key_loc", String.valueOf(loc[0]));
                // Swap the button lying over the pressed key with the first one and preselect it
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the buttons have screen positions. A button matches when its
                        // left edge plus half the key's width lies strictly inside the key; for a
                        // key at x 300 that is 100 wide, a button at x 260 gives 310 and matches.
                        for (TextView button : buttons) {
                            int[] buttonLoc = new int[2];
                            button.getLocationOnScreen(buttonLoc);

                            if (buttonLoc[0] + keyView.getWidth() / 2 > loc[0] && buttonLoc[0] + keyView.getWidth() / 2 < loc[0] + keyView.getWidth()){
                                // The first button takes the matched text and the matched button
                                // shows the entry's first character, so releasing without moving
                                // chooses that character.
                                buttons.get(0).setText(button.getText());
                                button.setText(String.format("%s", popupInfo.popupCharacters.charAt(0)));
                                button.getBackground().setState(CHECKED_STATE);
                                highlighted = button;
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    public void setPopupMultiCharacters(MultiCharacterPopup multiCharacterPopup){
        popup = multiCharacterPopup;
    }
}
