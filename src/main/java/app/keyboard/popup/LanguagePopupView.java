/*
 * Shows the keyboard's languages as a vertical popup list and switches the active language.
 * setLanguages rebuilds the rows from a database cursor, with an Add Language row first, and
 * records the locales in display order. highlightTouch tracks the finger vertically, highlights
 * the row under it and, on release, forwards the event to that row, whose touch listener passes
 * the row's tag to selectLanguage. selectLanguage either opens the add-language screen or saves
 * the locale, shows the Sorani guide once and applies the matching keyboard. selectNextLanguage
 * and selectPreviousLanguage cycle through the same locale list.
 */
package app.keyboard.popup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlavio.kurdkey.AddLanguageActivity;
import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.SoraniGuideActivity;

import java.util.ArrayList;
import java.util.TimerTask;

import app.font.FontManager;
import app.keyboard.view.KeyView;
import app.popup.LanguagePopup;
import app.settings.KeyboardSettings;
import app.theme.ThemeManager;
import app.keyboard.ui.CharacterData;

public class LanguagePopupView extends RelativeLayout implements View.OnTouchListener{

    /**
     * Drawable state sets for a row at rest and a highlighted row; highlighting is done by setting
     * these on each row's background.
     */
    private static final int[] CHECKABLE_STATE =  {android.R.attr.state_checkable};
    private static final int[] CHECKED_STATE =  {android.R.attr.state_pressed,
            android.R.attr.state_checkable,
            android.R.attr.state_checked};
    private Drawable addIcon;
    private LanguagePopup popup;
    private KeyView keyView;
    private KurdKeyboardView keyboard;
    public LinearLayout languageList;
    private OnLanguageSelectedListener languageListener;
    /**
     * Rows in on-screen order: the Add Language row at index 0, then one row per locale, so the
     * row at index i + 1 belongs to locales.get(i).
     */
    private ArrayList<TextView> buttons = new ArrayList<>();
    private ThemeManager themeManager;
    /**
     * Row count from the last setLanguages call, including the Add Language row; getItemsCount
     * returns it when the database lookup fails.
     */
    private int minCount = 0;
    private KurdKeyIME ime;
    /**
     * Row height computed in setLanguages, used by getItemHeight when no keyboard view is set.
     */
    private int itemHeight;
    private ArrayList<String> locales = new ArrayList<>();
    /**
     * Locale last chosen here; it stays null until a selection is made or a next/previous step
     * loads it from the database.
     */
    private String selectedLocale;
    private SharedPreferences prefs;

    public LanguagePopupView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Logs a select_content analytics event with the locale as both item ID and name; nothing is
     * logged when the service or its analytics object is missing.
     */
    private void setLanguageLog(String locale){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, locale);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, locale);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Language");

        if (ime != null && ime.analytics != null){
            ime.analytics.logEvent("select_content", params);
        }
    }

    /**
     * Stores the guide flag with apply(), which writes in the background; prefs is opened here if
     * it is still null.
     */
    private void setGuideShown(boolean shown){
        if (prefs == null)
            prefs = getContext().getSharedPreferences("sorAni_Guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isShowed", shown);
        editor.apply();
    }

    private boolean isGuideShown(){
        if (prefs == null)
            prefs = getContext().getSharedPreferences("sorAni_Guide", Context.MODE_PRIVATE);
        // A missing flag reads as false, so the guide counts as not shown until
        // setGuideShown(true) is called.
        return prefs.getBoolean("isShowed", false);
    }

    private void selectLanguage(String locale){
        // A row without a tag gives null and is ignored; an empty string skips only the analytics
        // log and carries on.
        if (locale == null)
            return;
        if(locale.length() > 0)
            setLanguageLog(locale);
        if(ime == null){
            ime = KurdKeyApplication.getInstance().getKeyboardService();
        }
        // Nothing changes unless both the service and the keyboard view are present; the shift
        // state is reset before either branch.
        if (ime != null && keyboard != null) {
            ime.setShiftState(0);
            // This is the Add Language row's tag; the flag lets the activity start from a context
            // that is not an Activity.
            if (locale.compareTo("add") == 0) {
                Intent dialogIntent = new Intent(getContext(),
                        AddLanguageActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(dialogIntent);

            } else {
                // The choice is saved before the keyboard switch, so it persists even when no
                // matching keyboard data is found.
                KurdKeyApplication.getInstance().getDatabase().setSelectedLocale(locale);
                selectedLocale = locale;
                CharacterData keyboardData = ime.getKeyboardById(locale);
                // The Sorani guide is shown only the first time Sorani is selected
                if (keyboardData != null && keyboardData.getLanguageCode().compareTo("so") == 0 && !isGuideShown()) {
                    Intent dialogIntent = new Intent(getContext(),
                            SoraniGuideActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(dialogIntent);
                    setGuideShown(true);
                }
                if (keyboardData != null && ime.getCurrentKeyboard() != null) {
                    // Re-selecting the active language changes nothing beyond the shift reset
                    // above.
                    if (!ime.getCurrentKeyboard().equals(keyboardData)) {
                        keyboard.setKeyboard(keyboardData);
                        // Starts shifted only at the very start of the text, on a capitalizable
                        // keyboard, with auto-capitalization on; a cursor at position 5 leaves it
                        // unshifted.
                        boolean isShifted = ime.getCursorPosition() == 0 && keyboardData.isCapitalizable() && KeyboardSettings.isKeyAutoCap();
                        keyboard.setShifted(isShifted);
                        KurdKeyApplication.getInstance().getKeyboardService().applyKeyboard(keyboardData);
                    }
                }
            }
        }
    }



    public int getItemHeight(){
        if (keyboard != null){
            // The keyboard area minus the popup button is split into five rows; a 1000 pixel
            // keyboard with a 100 pixel button gives 180 pixel rows.
            return (keyboard.getHeight() - keyboard.getPopupButtonHeight()) / 5;
        }
        return itemHeight;
    }

    public int getItemsCount(){
        int languageCount;
        try {
            languageCount = KurdKeyApplication.getInstance().getDatabase().getActiveLanguages().getCount();
        } catch (NullPointerException e){
            e.printStackTrace();
            return minCount;
        }
        // one extra item for the "Add Language" button
        return  languageCount + 1;
    }

    public KeyView getKeyView() {
        return keyView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Fires for the ACTION_UP that highlightTouch dispatches to a row, whose tag is "add" or a
        // locale; returning false leaves the event unconsumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP){
            selectLanguage((String) view.getTag());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Highlighting runs before the default handling, whose result is returned unchanged.
        highlightTouch(event);

        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    TextView highlighted = null;

    void highlightTouch(MotionEvent event){
        int action = event.getActionMasked();

        int[] loc = new int[2];
        // Only the row whose vertical span strictly contains the finger becomes highlighted; a
        // finger exactly on a row edge keeps the previous highlight.
        for (int i = 0; i < buttons.size(); i++){
            TextView v = buttons.get(i);
            v.getLocationOnScreen(loc);
            // The finger's screen Y is compared with each button's screen position.
            if (event.getRawY() > loc[1] && event.getRawY() < loc[1] + v.getHeight()){
                if (highlighted != null){
                    highlighted.getBackground().setState(CHECKABLE_STATE);
                }
                highlighted = v;
                v.getBackground().setState(CHECKED_STATE);
            }
        }

        // On release the highlight is cleared and the same event is sent to that row, triggering
        // its onTouch; highlighted still points at the row afterwards.
        if (action == MotionEvent.ACTION_UP){
            if (highlighted != null){
                highlighted.getBackground().setState(CHECKABLE_STATE);
                highlighted.dispatchTouchEvent(event);
            }
        }
    }

    public void setKurdKeyboardView(KurdKeyboardView view){
        keyboard = view;
    }

    public void setLanguages(final Cursor languages){
        // An empty cursor leaves the current rows in place.
        if (languages.getCount() > 0){
            // Deferred to the keyboard view's queue; the cursor is read only inside the task, so
            // it must stay open until the task runs.
            keyboard.post(new TimerTask() {

                @Override
                public void run() {
                    minCount = languages.getCount() + 1;
                    // Old rows are removed first, so calling this again rebuilds the list instead
                    // of appending to it.
                    buttons.clear();
                    languageList.removeAllViews();

                    itemHeight = (keyboard.getHeight() - keyboard.getPopupButtonHeight()) / 5;

                    ArrayList<String> langNames = new ArrayList<>();
                    locales.clear();

                    languages.moveToFirst();

                    while(!languages.isAfterLast()){
                        langNames.add(languages.getString(languages.getColumnIndex("display_name")));
                        locales.add(languages.getString(languages.getColumnIndex("locale")));
                        languages.moveToNext();
                    }

                    // Inflated without a parent, so layout parameters from the XML are not
                    // applied; the row height is set explicitly below.
                    TextView add = (TextView) LayoutInflater.from(themeManager.requireThemeContext()).inflate(themeManager.getLayoutId("popup_languages_button"), null);
                    if (keyboard.getFont() != null){
                        add.setTypeface(keyboard.getFont());
                    }
                    add.setText("Add Language");
                    add.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
                    add.setOnTouchListener(LanguagePopupView.this);
                    add.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null);
                    add.setTag("add");
                    languageList.addView(add);
                    buttons.add(add);

                    for(int i = 0; i < langNames.size(); i++){
                        TextView language = (TextView) LayoutInflater.from(themeManager.requireThemeContext()).inflate(themeManager.getLayoutId("popup_languages_button"), null);
                        if (keyboard.getFont() != null){
                            language.setTypeface(keyboard.getFont());
                        }
                        language.setTag(locales.get(i));
                        language.setText(langNames.get(i));
                        language.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
                        language.setOnTouchListener(LanguagePopupView.this);
                        languageList.addView(language);
                        buttons.add(language);
                    }
                }
            });
        }
    }

    interface OnLanguageSelectedListener {
    }

    public void setOnLanguageSelectedListener(OnLanguageSelectedListener listener){
        languageListener = listener;
    }

    public void setPopupLanguages(LanguagePopup popup){
        this.popup = popup;
    }

    /**
     * Inflates the themed layout into this view and subscribes to font changes, so existing rows
     * pick up a new typeface.
     */
    void init(Context context){
        themeManager = KurdKeyApplication.getInstance().getThemeManager();
        prefs = context.getSharedPreferences("sorAni_Guide", Context.MODE_PRIVATE);
        themeManager.inflateLayout("popup_languages_view", this, true);
        addIcon = themeManager.getDrawable("add_language_drawable");
        if(ime == null){
            ime = KurdKeyApplication.getInstance().getKeyboardService();
        }

        languageList = findViewById(themeManager.getViewId("linearLayout"));

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        languageList.setLayoutParams(params);
        KurdKeyApplication.getInstance().getFontManager().addTypefaceListener(new FontManager.TypefaceListener() {
            @Override
            public void onTypefaceChanged(Typeface typeface) {
                for (TextView button : buttons) {
                   button.setTypeface(typeface);
                }
            }
        });
    }

    // Switches to the locale after the current one, wrapping around to the first
    public void selectNextLanguage(){
        // On the first step, falls back to the locale saved in the database.
        if (selectedLocale == null){
            selectedLocale = KurdKeyApplication.getInstance().getDatabase().getSelectedLocale();
        }
        // Nothing happens if the locale is not in the list or setLanguages has not filled it yet;
        // with locales en, ar, so and so selected, the next is en.
        for (int i = 0; i < locales.size(); i++){
            if (locales.get(i).equals(selectedLocale)){
                if (i < locales.size() - 1){
                    selectedLocale = locales.get(i + 1);
                    selectLanguage(selectedLocale);
                    return;
                } else if (i  == locales.size() - 1){
                    selectedLocale = locales.get(0);
                    selectLanguage(selectedLocale);
                    return;
                }
            }
        }
    }

    // Switches to the locale before the current one, wrapping around to the last
    public void selectPreviousLanguage(){
        if (selectedLocale == null){
            selectedLocale = KurdKeyApplication.getInstance().getDatabase().getSelectedLocale();
        }
        // With locales en, ar, so and en selected, the previous is so.
        for (int i = 0; i < locales.size(); i++){
            if (locales.get(i).equals(selectedLocale)){
                if (i > 0){
                    selectedLocale = locales.get(i - 1);
                    selectLanguage(selectedLocale);
                    return;
                } else if (i  == 0){
                    selectedLocale = locales.get(locales.size() - 1);
                    selectLanguage(selectedLocale);
                    return;
                }
            }
        }
    }
}
