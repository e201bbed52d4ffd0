package com.ixlavio.kurdkey.Keyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.CandidateView;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.SuggestionWordBarView;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.View.KarzanDictView;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;
import com.ixlavio.kurdkey.Setting.SettingsActivity;
import com.ixlavio.kurdkey.ThemesActivity;
import com.ixlavio.kurdkey.VoiceInputNotInstalledActivity;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;

import crypto.CryptoUtils;
import app.dialog.PopUpDialog;
import app.dictionary.UserDictionary;
import app.engine.DictionaryInfo;
import app.engine.DictionaryLoader;
import app.engine.WordEngine;
import app.keyboard.ui.CharacterData;
import app.keyboard.ui.KeyboardLayout;
import app.keyboard.popup.KeyboardMenuView;
import app.keyboard.popup.KeyboardResizeView;
import app.keyboard.view.KeyUtils;
import app.keyboard.view.OnKeyboardActionListener;
import app.layouts.DictionaryManager;
import app.popup.ContentViewPopup;
import app.popup.KeyboardMenuPopup;
import app.popup.KeyboardOverlayPopup;
import app.popup.ResizablePopup;
import app.popup.ThemePopup;
import app.settings.KeyboardSettings;
import app.util.KurdishTextConverter;
import app.suggest.Lexicon;
import app.suggest.WordComposer;
import app.theme.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class KurdKeyIME extends InputMethodService
        implements
        OnKeyboardActionListener,
        SharedPreferences.OnSharedPreferenceChangeListener, CandidateView.OnCandidateListener,
        SuggestionWordBarView.OnSuggestionListener {

    /**
     * Set in onCreate; logMenuSelect and logCandidateSelect skip logging while it is null, but the
     * theme logging in onInitializeInterface calls it directly.
     */
    public FirebaseAnalytics analytics;

    /**
     * Holds language layouts under their locale code ("ku", "ar", "en" and so on) and shared pages
     * under fixed names: "ku_symbol", "ku_shift", "ar_symbol", "default_number" and
     * "default_symbol". loadKeyboardsFromDb clears it, so onInitializeInterface has to add the
     * default pages back after that call.
     */
    private HashMap<String, CharacterData> keyboards = new HashMap<>();

    private String logTag = KurdKeyIME.class.getSimpleName();

    /**
     * The layout the keyboard view is meant to show. Inside this class it changes only through
     * setCurrentKeyboard, and onWindowShown pushes it to the view when the two differ.
     */
    public CharacterData currentKeyboard;
    /**
     * Each popup is built on first show and kept; onStartInputView dismisses any that are open,
     * and the back key in onKeyUp closes them one per press.
     */
    private ThemePopup themePopup;
    /**
     * dictPopup and layoutPopup are set to null by the theme receiver so the next show builds them
     * again with the new theme; the package receiver also drops dictPopup.
     */
    private ThemePopup dictPopup;
    private ContentViewPopup layoutPopup;
    private KeyboardOverlayPopup movePopup;
    private KeyboardMenuPopup optionsPopup;
    private ThemePopup themesPopup;
    private ResizablePopup resizePopup;
    private PopUpDialog selectionPopup;
    /**
     * Each receiver is created and registered by registerReceivers only while its field is null,
     * and all four are unregistered in onDestroy.
     */
    private BroadcastReceiver themeReceiver;
    private BroadcastReceiver fontChangeReceiver;
    private BroadcastReceiver languageReceiver;
    private BroadcastReceiver packageReceiver;
    private KeyboardLayout inputView;
    /**
     * Saved by onStartInput; handleKeyPress reads its imeOptions when Enter is pressed, so Enter
     * handling expects onStartInput to have run first.
     */
    private EditorInfo currentEditorInfo;
    private WordEngine wordEngine;
    /**
     * lexicon and dictionary are assigned on the AsyncTask thread in loadLanguage; dictionary is
     * null until the first load finishes, so the word-adding paths test it before use.
     */
    private Lexicon lexicon;
    private UserDictionary dictionary;
    /**
     * Holds the key codes of the word being typed for suggestion lookups; it is reset at word
     * boundaries, on caret jumps, on a cleared composing span and when the field becomes empty.
     */
    private WordComposer wordComposer = new WordComposer();
    /**
     * Mirrors the composing span set in the editor while suggestions are on: appendText grows it,
     * a single delete shrinks it by one, and spaces, Enter and caret moves clear it.
     */
    private final StringBuilder composingText = new StringBuilder();
    /**
     * 0 means unshifted; handleKeyPress drops the shift after one character only while the state
     * is below 2, so states 2 and 3 stay shifted across characters.
     */
    private int shiftState = 0;
    /**
     * suggestionsEnabled decides whether typed text goes through a composing span; onStartInput
     * and setSuggestionVisibility recompute it from the field's input type, the layout's
     * suggestion support and the show-suggestions setting. fullscreenFlag is set for auto-complete
     * fields and read by onDisplayCompletions.
     */
    private boolean suggestionsEnabled, fullscreenFlag, gifSupported = false;
    /**
     * True when the layout popup was never built, was dropped by a theme change, or exists but is
     * not showing.
     */
    public boolean isLayoutPopupHidden() {
        return this.layoutPopup == null || !this.layoutPopup.isShowing();
    }
    /**
     * The worker thread is started by the first onKey, which then creates workerHandler on its
     * looper; onDestroy quits the thread.
     */
    private Handler workerHandler;
    private HandlerThread handlerThread = new HandlerThread("A Handler Thread");
    /**
     * Next-word predictions shown beside the composer's suggestions; they are replaced at word
     * boundaries and after a candidate pick, and cleared on other keys when next-word suggestions
     * are on.
     */
    private List<CharSequence> suggestions = new ArrayList();
    private int lastCursor;
    private VoiceRecognitionTrigger voiceInput;
    EmojiPopup emojiPopup;
    /**
     * initEmojiPopup sets this one day ahead; once that moment passes, isEmojiExpired reports true
     * and the next show rebuilds the popup.
     */
    private long emojiRefreshTime;
    /**
     * Supplies the theme context and XML ids for every CharacterData built here; the theme
     * broadcast replaces it, and onInitializeInterface falls back to the built-in theme when it is
     * no longer usable.
     */
    private ThemeManager currentTheme;

    public native String gad();
    public native String gedk(String name);
    public native String gfkta(String name);
    public native String gtk();
    public native int gkl();
    public native boolean ikece(String name);
    public native boolean iekce(String name);
    public native int s();
    public native String gfk(String path, String token);
    public native boolean isn(String path, String signature);

    /**
     * With suggestions on, the text is added to composingText and the whole buffer is set again as
     * the composing span, so the current word stays open until finishComposingText; otherwise the
     * text is committed at once. Example: typing "a" then "b" sets the composing text to "a" and
     * then "ab". A live input connection is needed; handleKeyPress returns before reaching here
     * when it is null.
     */
    private void appendText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (isSuggestionsEnabled() && KeyboardSettings.isShowSuggestions()) {
            composingText.append(text);
            ic.setComposingText(composingText, 1);
        } else {
            ic.commitText(text, 1);
        }
    }

    /**
     * Builds a new emoji popup rooted at the input view, so it needs that view to exist, and
     * restarts the one-day expiry window that showEmojiPopup and the emoji key check.
     */
    private synchronized void initEmojiPopup() {
        this.emojiRefreshTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        this.emojiPopup = EmojiPopup.Builder.fromRootView(getInputView())
                .setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView emojiImageView, Emoji emoji) {
                InputConnection ic = KurdKeyIME.this.getCurrentInputConnection();
                // Clearing the composing region first means the emoji is committed on its own
                // instead of replacing a word that is still being composed.
                ic.setComposingRegion(0, 0);
                ic.commitText(emoji.getUnicode(), 1);
            }
        }).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View v) {
                // The emoji backspace takes the same handleKeyPress path as the keyboard's delete
                // key, -5 being Keyboard.KEYCODE_DELETE.
                KurdKeyIME.this.handleKeyPress(-5);
            }
        }).build();
        this.emojiPopup.getPopupWindow().setAnimationStyle(R.style.EmojAnimation);
    }

    /**
     * Returns the key codes the current layout maps to a character, used by onUpdateSelection to
     * rebuild the composer from text already in the field. The result is null when there is no
     * view, no keyboard, an empty code map, or no entry for that character.
     */
    private int[] getKeyCodes(int primaryCode) {
        return (getKeyboardView() == null || getKeyboardView().getKeyboard() == null || getKeyboardView().getKeyboard().getKeyCodeMap().size() <= 0) ? null : getKeyboardView().getKeyboard().getKeyCodeMap().get(primaryCode);
    }

    /**
     * Returns the selected text or an empty string; flag 0 asks the editor for the selection
     * without styling, and a missing connection or empty selection yields "".
     */
    private String getSelectedText() {
        CharSequence selectedText = "";
        if (this.getCurrentInputConnection() != null) {
            selectedText = this.getCurrentInputConnection().getSelectedText(0);
        }
        return !TextUtils.isEmpty(selectedText) ? (String) selectedText : ("");
    }

    /**
     * Returns the editor's full text through extracted text; with no connection, or when the
     * editor returns no extracted text and the NullPointerException is caught, the result is an
     * empty string.
     */
    private String getAllText() {
        if (getCurrentInputConnection() != null) {
            try {
                return getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text.toString();
            } catch (NullPointerException e) {
                e.getStackTrace();
            }
        }
        return "";
    }

    /**
     * Takes up to 30 characters before the caret and returns the part after the last space.
     * Because String.split drops trailing empty pieces, a trailing space does not empty the
     * result: "go home " splits to ["go", "home"] and gives "home". Only spaces separate words, so
     * "ab\ncd" comes back whole, and text of only spaces splits to nothing and gives "".
     */
    private String getWordBeforeCursor() {
        CharSequence textBeforeCursor = getCurrentInputConnection().getTextBeforeCursor(30, 1);
        try {
            String[] words = textBeforeCursor.toString().split(" ");
            return words.length > 0 ? words[words.length - 1] : "";
        } catch (NullPointerException e) {
            e.getStackTrace();
        }
        return "";
    }

    /**
     * Called from each onInitializeInterface; the null checks keep repeated calls from registering
     * the same receiver twice. The theme, language and font receivers are registered as not
     * exported, so broadcasts from other apps don't reach them, while the package receiver listens
     * to system package events.
     */
    private void registerReceivers() {
        if (this.themeReceiver == null) {
            this.themeReceiver = new BroadcastReceiver() {
                // Handles a theme change: the popups built with the old theme are dropped, the
                // theme package is loaded, then the keyboard is hidden, layouts are rebuilt from
                // the new theme context and a new input view is handed to the system.
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals("com.ixlavio.kurdkey.themes.change")) {
                        if (KurdKeyIME.this.dictPopup != null) {
                            KurdKeyIME.this.dictPopup.dismiss();
                            KurdKeyIME.this.dictPopup = null;
                        }

                        if (KurdKeyIME.this.layoutPopup != null) {
                            KurdKeyIME.this.layoutPopup.dismiss();
                            KurdKeyIME.this.layoutPopup = null;
                        }
                        String packageName = intent.getStringExtra("PackageName");
                        // The package name arrives encrypted and is decrypted with a key
                        // CryptoUtils generates from a fixed string before the theme is loaded.
                        String key = CryptoUtils.generateKey("1082845650");
                        packageName = CryptoUtils.decrypt(packageName, key);
                        KurdKeyIME.this.currentTheme = KurdKeyApplication.getInstance().loadTheme(packageName);
                        // When requestOpen is true the toast is skipped and the rebuilt keyboard
                        // is shown again right away; otherwise it stays hidden after the rebuild.
                        boolean requestOpen = intent.getBooleanExtra("requestOpen", false);
                        if (!requestOpen) {
                            Toast.makeText(context, "Theme changed to " + KurdKeyIME.this.currentTheme.getThemeLabel(), Toast.LENGTH_LONG).show();
                        }
                        // Hiding comes before the rebuild, and onInitializeInterface has to run
                        // before onCreateInputView because the new view picks its layout from the
                        // freshly filled keyboards map.
                        KurdKeyIME.this.requestHideSelf(0);
                        KurdKeyIME.this.onInitializeInterface();
                        KurdKeyIME.this.setInputView(KurdKeyIME.this.onCreateInputView());
                        if (requestOpen) {
                            KurdKeyIME.this.showSoftInput();
                        }
                    }
                }
            };
            ContextCompat.registerReceiver(this, this.themeReceiver,
                    new IntentFilter("com.ixlavio.kurdkey.themes.change"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (this.languageReceiver == null) {
            this.languageReceiver = new BroadcastReceiver() {
                // A language change reloads the active layouts from the database, then
                // onCreateInputView selects the layout of the newly selected locale.
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals("com.ixlavio.kurdkey.languages.change")) {
                        KurdKeyIME.this.onInitializeInterface();
                        KurdKeyIME.this.setInputView(KurdKeyIME.this.onCreateInputView());
                    }

                }
            };
            ContextCompat.registerReceiver(this, this.languageReceiver,
                    new IntentFilter("com.ixlavio.kurdkey.languages.change"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (this.packageReceiver == null) {
            this.packageReceiver = new BroadcastReceiver() {
                // Any package install drops dictPopup so the next showDictPopup builds it again.
                public void onReceive(Context context, Intent intent) {
                    KurdKeyIME.this.dictPopup = null;
                }
            };
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            localIntentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
            localIntentFilter.addDataScheme("package");
            // The package data scheme is required for PACKAGE_ADDED broadcasts to match this
            // filter, since those intents carry a package: URI.
            this.registerReceiver(this.packageReceiver, localIntentFilter);
        }

        if (fontChangeReceiver == null) {
            fontChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showSoftInput();
                }
            };
            IntentFilter fontFilter = new IntentFilter("com.ixlavio.kurdkey.font.change");
            ContextCompat.registerReceiver(this, fontChangeReceiver, fontFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Builds the CharacterData for one locale from the theme XML named by keyboardId and stores it
     * under the locale, replacing any earlier entry. "ar", "fa" and the default case start with
     * suggestion support, "la" and "kd-enku" without it, and "ku" with it unless the layout is
     * Sorani QWERTY; loadLanguage later overrides this for the current layout. Only "la" and the
     * default case are capitalizable.
     */
    private void loadKeyboard(String locale, String keyboardId) {
        CharacterData keyboard;
        switch (locale) {
            case "ku":
                // The Kurdish symbol and shift pages are built on every call but kept only while
                // no "ku_symbol" entry exists, so the first pages built after a map clear stay in
                // use.
                CharacterData symbols = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId("kbd_kurdish_symbols"));
                CharacterData shift = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId("kbd_kurdish_shift"));
                keyboard = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId(keyboardId));

                // The Sorani QWERTY layout uses the "so" language code, which sends space through
                // KurdishTextConverter in handleKeyPress, and it turns off the regular candidate
                // suggestions.
                boolean issoran = keyboardId.compareTo("kbd_kurdish_so_qwerty") == 0;
                keyboard.setLanguageCode(issoran ? "so" : locale);
                keyboard.setSuggestionsSupported(!issoran);
                keyboard.setLayoutName(keyboardId);
                if (!keyboards.containsKey("ku_symbol")) {
                    keyboards.put("ku_symbol", symbols);
                    keyboards.put("ku_shift", shift);
                }
                keyboards.put(locale, keyboard);
                break;
            // Unlike the Kurdish case, the Arabic symbol page is stored again on every call.
            case "ar":
                CharacterData ar_symbols = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId("kbd_arabic_symbols"));
                keyboard = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId(keyboardId));
                keyboard.setLanguageCode(locale);
                keyboard.setSuggestionsSupported(true);
                keyboard.setLayoutName(keyboardId);
                keyboards.put("ar_symbol", ar_symbols);
                keyboards.put(locale, keyboard);
                break;
            // Dictionary mode makes applyKeyboard show the KarzanDictView instead of the candidate
            // strip, and makes handleKeyPress look up the word before the caret after each key.
            case "kd-enku":
                keyboard = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId(keyboardId));
                keyboard.setLanguageCode(locale);
                keyboard.setSuggestionsSupported(false);
                keyboard.setDictionaryMode(true);
                keyboard.setLayoutName(keyboardId);
                keyboards.put(locale, keyboard);
                break;
            case "fa":
                keyboard = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId(keyboardId));
                keyboard.setLanguageCode(locale);
                keyboard.setSuggestionsSupported(true);
                keyboard.setLayoutName(keyboardId);
                keyboards.put(locale, keyboard);
                break;
            case "la":
                keyboard = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId(keyboardId));
                keyboard.setLanguageCode(locale);
                keyboard.setSuggestionsSupported(false);
                keyboard.setCapitalizable(true);
                keyboard.setLayoutName(keyboardId);
                keyboards.put(locale, keyboard);
                break;
            default:
                keyboard = new CharacterData(currentTheme.requireThemeContext(),
                        currentTheme.getXmlId(keyboardId));
                keyboard.setLanguageCode(locale);
                keyboard.setSuggestionsSupported(true);
                keyboard.setCapitalizable(true);
                keyboard.setLayoutName(keyboardId);
                keyboards.put(locale, keyboard);
                break;
        }
    }

    /**
     * Builds the menu popup at the input view's height. Each item click dismisses the menu, then
     * runs the chosen action 300 ms later on a handler for the current thread's looper: 0 opens
     * settings, 1 the themes activity, 2 the resize popup, 3 the key move overlay, 4 the themes
     * popup.
     */
    private void initOptionsPopup() {
            this.optionsPopup = new KeyboardMenuPopup(this, getInputView(), getInputView().getHeight());
            this.optionsPopup.menuView.setOnItemClickListener(new KeyboardMenuView.OnItemClickListener() {
                @Override
                public void onItemClick(final int item) {

                    optionsPopup.dismiss();
                    // TimerTask is used only as a Runnable here; no Timer ever schedules it.
                    new Handler().postDelayed(new TimerTask() {
                        @Override
                        public void run() {
                            String label = "";
                            switch (item) {
                                case 0:{
                                    Intent settingsIntent = new Intent(KurdKeyIME.this, SettingsActivity.class);
                                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(settingsIntent);
                                    label = "Settings";
                                    logMenuSelect(label);
                                    break;}
                                case 1:
                                    Intent themesIntent = new Intent(KurdKeyIME.this, ThemesActivity.class);
                                    themesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(themesIntent);
                                    label = "Themes";
                                    logMenuSelect(label);
                                    break;
                                case 2:
                                    // initResizePopup always replaces the popup, so the retry
                                    // after BadTokenException builds a second instance and shows
                                    // it once more; a second failure is not caught.
                                    try {
                                        initResizePopup();
                                        resizePopup.showResized(true);
                                    } catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                        resizePopup = null;
                                        initResizePopup();
                                        resizePopup.showResized(true);
                                    }
                                    label = "Resize";
                                    logMenuSelect(label);
                                    break;
                                case 3:
                                    label = "Move Key";
                                    logMenuSelect(label);
                                    // The move overlay is reused between uses and rebuilt only
                                    // when showing it fails; move mode in the keyboard view is
                                    // switched on after the overlay is showing.
                                    if (movePopup == null) {
                                        movePopup = new KeyboardOverlayPopup(KurdKeyIME.this,getInputView());
                                    }
                                    try {
                                        movePopup.showAboveAnchor();
                                    } catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                        movePopup = new KeyboardOverlayPopup(KurdKeyIME.this,getInputView());
                                        movePopup.showAboveAnchor();
                                    }
                                    if (getKeyboardView() != null) {
                                        KeyUtils.setMoveMode(true, getKeyboardView());
                                    }
                                    break;
                                case 4:
                                    showThemesPopup();
                                    break;
                            }
                        }

                    }, 300);

                }
            });

    }

    /**
     * Builds the themes popup with the input view's height at call time; the show path passes the
     * current height again through update before each show.
     */
    private void initThemesPopup() {
        themesPopup = new ThemePopup(this, getInputView(), getInputView().getHeight());
        themesPopup.setAnimationStyle(R.style.PopupThemesAnimation);
    }

    /**
     * Anchored on the keyboard view and sized to its height rather than the whole input view,
     * unlike the other popups.
     */
    private void initLayoutPopup() {
        layoutPopup = new ContentViewPopup(this, getKeyboardView(),
                getKeyboardView().getHeight());
    }

    /**
     * Builds themePopup, which showFirstPopup displays.
     */
    private void initFirstPopup() {
        themePopup = new ThemePopup(this, getInputView(), getInputView().getHeight());
        themePopup.setAnimationStyle(R.style.PopupThemesAnimation);
    }

    /**
     * Builds dictPopup, which showDictPopup displays and which theme and package broadcasts drop.
     */
    private void initDictPopup() {
                dictPopup = new ThemePopup(this, getInputView(), getInputView()
                        .getHeight());
                dictPopup.setAnimationStyle(R.style.PopupThemesAnimation);
    }

    /**
     * Creates a new ResizablePopup on every call, replacing the previous one. If the input view is
     * null the popup exists but is not positioned and gets no resize listener. Otherwise its
     * layout is positioned after the input view is laid out and a listener saves the new height
     * when resizing ends.
     */
    private synchronized void initResizePopup() {
        resizePopup = new ResizablePopup(KurdKeyApplication.getInstance(), getInputView());

        if (getInputView() == null) {
            return;
        }

        // Posted to the input view so its height is read after layout. The top margin is screen
        // height minus input view height minus a button margin; example: a 2000 px screen, a 700
        // px input view and a 40 px margin give a top margin of 1260.
        getInputView().post(new Runnable() {

            @Override
            public void run() {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                int height = 0;
                if (wm != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                    height = displayMetrics.heightPixels;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = height - getInputView().getHeight() - getResources().getDimensionPixelSize(R.dimen.resize_button_topMargin);
                resizePopup.resizeView.resizeLayout.setLayoutParams(layoutParams);
            }

        });
        resizePopup.resizeView.setOnResizeEndListener(new KeyboardResizeView.OnResizeEndListener() {
            @Override
            public void onResizeEnd(int height) {
                // The reported height includes the candidate strip or the dictionary strip, so
                // that strip's height is subtracted before storing; example: a reported 900 with a
                // 120 px candidate strip stores 780. The dictionary strip is subtracted only when
                // the candidate condition is false.
                if (KeyboardSettings.isShowSuggestions() && getCurrentKeyboard().isSuggestionsSupported()) {
                    height -= getResources().getDimensionPixelSize(R.dimen.CandidateView_height);
                } else if (getKarzanDictView() != null && getCurrentKeyboard().isDictionaryMode()) {
                    height -= getResources().getDimensionPixelSize(R.dimen.KarzanDictView_height);
                }
                // The size is stored under a portrait or landscape key chosen by isPortrait, so
                // each orientation keeps its own keyboard height.
                SharedPreferences.Editor edit = KurdKeyApplication.getInstance().getPreferences().edit();
                edit.putInt(isPortrait() ? "KeyBoard_Size_portrait" : "KeyBoard_Size_landscape", height);
                edit.apply();
                refreshKeyboard();
                if (getKeyboardView() != null) {
                    getKeyboardView().setKeyboard(getCurrentKeyboard());
                }
                // The popup is closed and, 300 ms later, shown again through the keyboard view in
                // its non-resizing state.
                if (resizePopup.isShowing()) {
                    resizePopup.dismiss();
                }
                new Handler().postDelayed(new TimerTask() {
                                              @Override
                                              public void run() {
                                                  if (getKeyboardView() != null) {
                                                      getKeyboardView().post(new TimerTask() {
                                                          @Override
                                                          public void run() {
                                                              resizePopup.showResized(false);
                                                          }
                                                      });
                                                  }
                                              }
                                          }
                        , 300);
                Log.d("OnResizeEnded", String.valueOf(height));
                // Sent through LocalBroadcastManager, so only receivers in this process learn that
                // the keyboard size changed.
                LocalBroadcastManager.getInstance(KurdKeyIME.this).sendBroadcast(new Intent("com.ixlavio.kurdkey.kb.resize"));
            }
        });
    }




    /**
     * Prepares the word engine for a language: candidates are cleared, "ku-ar" is treated as "ku",
     * an empty next_words_<lang>.txt file is created in the app files directory if missing, the
     * engine and composer are reset, and the current layout's suggestion support is set from
     * whether DictionaryManager has a dictionary for the language. With a dictionary, an AsyncTask
     * loads it off the main thread; until that finishes, the lexicon and user dictionary fields
     * still hold the previous language's objects, or null.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLanguage(String lang) {
        if (getCandidateView() != null) {
            getCandidateView().clear();
        }
        if (lang.compareTo("ku-ar") == 0) {
            lang = "ku";
        }
        Log.d("Language_name",lang);
            File nextWordsFile = new File(getFilesDir(), "next_words_" + lang + ".txt");
            if (!nextWordsFile.exists()) {
                try {
                    nextWordsFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                getWordEngine().reset();
            } catch (NullPointerException ignored) {

            }
            if (wordComposer != null) {
                wordComposer.reset();
            }
            if (getCurrentKeyboard() != null) {
                getCurrentKeyboard().setSuggestionsSupported(DictionaryManager.hasDictionary(lang));
            }

            if (DictionaryManager.hasDictionary(lang)) {
                new AsyncTask<String, Void, Void>() {

                    @Override
                    protected Void doInBackground(String... params) {
                        // The main dictionary, lexicon and user dictionary are installed in that
                        // order; if the loader returns null, the lexicon and user dictionary are
                        // named after the requested code instead of the dictionary's language.
                        final DictionaryInfo dict = DictionaryLoader.load(params[0], getApplicationContext());
                        getWordEngine().setMainDictionary(getApplicationContext(), dict);
                        String name = dict != null ? dict.getLanguage() : params[0];
                        lexicon = getWordEngine().getDictionaryFactory().createLexicon(
                                getApplicationContext(), name);
                        getWordEngine().setLexicon(lexicon);
                        dictionary = getWordEngine().getDictionaryFactory().createUserDictionary(getApplicationContext(), name);
                        getWordEngine().setUserDictionary(dictionary);
                        return null;
                    }
                }.execute(lang);

        }
    }

    /**
     * True from one day after the last initEmojiPopup; before the first build emojiRefreshTime is
     * 0, so it is already true.
     */
    private boolean isEmojiExpired() {
        return System.currentTimeMillis() >= emojiRefreshTime;
    }

    /**
     * Rotation 0 or 180 counts as portrait and 90 or 270 as landscape; if the window manager
     * cannot be reached the NullPointerException is caught and portrait is assumed.
     */
    public boolean isPortrait() {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Uses getPackageInfo only as an existence check: a NameNotFoundException means the package is
     * not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Clears the map, then builds one layout per active-language row from its locale and selected
     * layout id. With no active rows only an English QWERTY layout under "en" is built. The caller
     * must add the shared number and symbol pages afterwards, because the clear removes them.
     */
    private void loadKeyboardsFromDb() {
        keyboards.clear();
        Cursor cursor = KurdKeyApplication.getInstance().getDatabase()
                .getActiveLanguages();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String locale = cursor.getString(cursor
                        .getColumnIndex("locale"));
                String kbd = cursor.getString(cursor.getColumnIndex("selected_kbd_layout"));
                loadKeyboard(locale, kbd);
                cursor.moveToNext();
            }
        } else {
            // Load default keyboard
            loadKeyboard("en", "kbd_english_qwerty");
        }
        cursor.close();
    }

    /**
     * Switches to the layout of the database's selected locale, keeping the current one if that
     * locale has no entry, and asks for the candidate strip to be hidden on the "kd-enku"
     * dictionary layout or when no layout is current. Example: with "ku" selected, VISIBLE is
     * requested, but setSuggestionVisibility still shows the strip only if suggestions are enabled
     * for the field.
     */
    private void refreshKeyboard() {
        setCurrentKeyboard(getKeyboardById(getKeyboardLanguage()));
        setSuggestionVisibility((getCurrentKeyboard() == null || getCurrentKeyboard() == getKeyboardById("kd-enku")) ? View.GONE : View.VISIBLE);
    }

    /**
     * Logs a SELECT_CONTENT event with the menu label as both item id and item name, or nothing
     * while analytics is null.
     */
    private void logMenuSelect(String item) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Menu");
        if (analytics != null) {
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Rebuilds the emoji popup when it is missing or older than a day, sizes it to cover the input
     * view exactly, and shows it unless it is already showing; a BadTokenException is printed and
     * the popup stays hidden.
     */
    public void showEmojiPopup() {
        if (emojiPopup == null || isEmojiExpired()) {
            initEmojiPopup();
        }
        if (emojiPopup == null || !emojiPopup.isShowing()) {
            try {
                emojiPopup.getPopupWindow().setWidth(getInputView().getWidth());
                emojiPopup.getPopupWindow().setHeight(getInputView().getHeight());
                emojiPopup.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns if the menu is already showing. update(-1, -1, -1, h) leaves position and width
     * unchanged and only sets the height to the input view's current height, which can differ
     * after a resize. On BadTokenException the popup is built again and shown once more.
     */
    public void showOptionsPopup() {
        if (optionsPopup == null) {
            initOptionsPopup();
        } else {
            if (optionsPopup.isShowing()) {
                return;
            }
        }
        try {
            optionsPopup.update(-1, -1, -1, getInputView().getHeight());
            optionsPopup.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            initOptionsPopup();
            optionsPopup.update(-1, -1, -1, getInputView().getHeight());
            optionsPopup.show();
        }

    }

    public boolean isWordValid(String word, int checkFirstLetter) {
        return getWordEngine().isValidWord(word, checkFirstLetter);
    }

    /**
     * Same show flow as showOptionsPopup for the themes popup; an IllegalArgumentException from
     * showing is printed and the popup stays hidden.
     */
    public void showThemesPopup() {
        if (themesPopup == null) {
            initThemesPopup();
        } else {
            if (themesPopup.isShowing()) {
                return;
            }
        }
        try {
            themesPopup.update(-1, -1, -1, getInputView().getHeight());
            themesPopup.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            initThemesPopup();
            themesPopup.update(-1, -1, -1, getInputView().getHeight());
            themesPopup.show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the layout for locale from the given layout id, makes it current and applies it,
     * which sets suggestion state and loads the language; the view then shows it, shifted only
     * when the layout is capitalizable and auto-cap is on. It needs the keyboard view to exist,
     * since the last two calls do not check for null.
     */
    public void switchKeyboard(String locale, String keyboard) {
        if (keyboards.containsKey(locale)) {
            keyboards.remove(locale);
        }
        loadKeyboard(locale, keyboard);
        setCurrentKeyboard(getKeyboardById(locale));
        applyKeyboard(getCurrentKeyboard());
        getKeyboardView().setKeyboard(getCurrentKeyboard());
        getKeyboardView().setShifted(getCurrentKeyboard().isCapitalizable()
                && KeyboardSettings.isKeyAutoCap());
    }

    /**
     * Shows the layout popup when hidden and dismisses it when showing, at the keyboard view's
     * current height. The dismiss listener, attached when the popup is first built here, makes the
     * keyboard view visible again if it was left invisible.
     */
    public void toggleLayoutPopup() {
        if (layoutPopup == null) {
            initLayoutPopup();
            layoutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (getKeyboardView() != null && getKeyboardView().getVisibility() == View.INVISIBLE) {
                        getKeyboardView().setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        try {
            if (!layoutPopup.isShowing()) {
                layoutPopup.update(-1, -1, -1, getKeyboardView()
                        .getHeight());
                layoutPopup.show();
            } else {
                layoutPopup.dismiss();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            initLayoutPopup();

            if (!layoutPopup.isShowing()) {
                layoutPopup.update(-1, -1, -1, getKeyboardView()
                        .getHeight());
                layoutPopup.show();
            } else {
                layoutPopup.dismiss();
            }

        }

    }

    /**
     * Deletes everything around the caret: the full text length bounds both sides, so each read
     * returns all text on its side. Example: "hello world" with the caret after "hello" deletes 5
     * characters before and 6 after. Committing "" then ends any composing span and the composer
     * is reset. With no connection or no extracted text the NullPointerException is caught before
     * anything is deleted.
     */
    public void clearText() {
        try {
            InputConnection ic = getCurrentInputConnection();
            CharSequence allText = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
            CharSequence leftText = ic.getTextBeforeCursor(allText.length(), 0);
            CharSequence rightText = ic.getTextAfterCursor(allText.length(), 0);
            ic.deleteSurroundingText(leftText.length(), rightText.length());
            ic.commitText("", 0);
            this.wordComposer.reset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same show flow as showThemesPopup, for themePopup.
     */
    public void showFirstPopup() {
        if (themePopup == null) {
            initFirstPopup();
        } else {
            if (themePopup.isShowing()) {
                return;
            }
        }
        try {
            themePopup.update(-1, -1, -1, getInputView().getHeight());
            themePopup.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            initFirstPopup();
            themePopup.update(-1, -1, -1, getInputView().getHeight());
            themePopup.show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes size characters from the end of the composer, or resets it when size is at least its
     * length. Example: with "house" in the composer, size 2 leaves "hou" while size 5 or 9 empties
     * it. Size 0, a negative size and an empty composer change nothing. It holds the same lock as
     * the worker thread's composer updates.
     */
    public synchronized void trimComposer(int size) {
        if (size == 0)
            return;
        int len = this.wordComposer.length();
        if (len > 0) {
            if (len > size) {
                while (size > 0) {
                    this.wordComposer.deleteLast();
                    size--;
                }
            } else
                this.wordComposer.reset();
        }
    }

    /**
     * Same show flow as showOptionsPopup, for dictPopup; unlike the themes popups, an
     * IllegalArgumentException is not caught here.
     */
    public void showDictPopup() {
        if (dictPopup == null) {
            initDictPopup();
        } else {
            if (dictPopup.isShowing()) {
                return;
            }
        }
        try {
            dictPopup.update(-1, -1, -1, getInputView().getHeight());
            dictPopup.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            initDictPopup();
            dictPopup.update(-1, -1, -1, getInputView().getHeight());
            dictPopup.show();
        }

    }

    /**
     * Trailing spaces are deleted first, the composing span is finished, and then the word before
     * the caret is deleted. The return value is the number of characters in that word, or 0 if the
     * connection is missing.
     */
    public int deleteCurrentWord() {
        // A missing connection, or a null text read, ends in the caught NullPointerException and
        // the method returns 0.
        try {
            while (getCurrentInputConnection().getTextBeforeCursor(1, 0).toString().equals(" ")) {
                getCurrentInputConnection().deleteSurroundingText(1, 0);
            }
            getCurrentInputConnection().finishComposingText();
            // Since trailing spaces are gone, the word is whatever follows the last space in the
            // 30 characters before the caret, so a longer word is deleted only up to those 30
            // characters.
            String word = getWordBeforeCursor();
            int count = word.length();
            getCurrentInputConnection().deleteSurroundingText(count, 0);
            // Keeps the composer in step with the characters just removed from the editor.
            trimComposer(count);
            return count;
        } catch (NullPointerException e) {
            e.getStackTrace();
        }
        return 0;
    }

    /**
     * Null until onCreateInputView has built the input view; the dictionary view and keyboard view
     * getters below behave the same way.
     */
    public synchronized CandidateView getCandidateView() {
        return getInputView() != null ? getInputView()
                .getCandidateView() : null;
    }

    /**
     * Treats the selection end as the caret: with a collapsed selection start and end are equal,
     * and with a range the end is used, so a selection from 3 to 8 gives 8. It returns 0 without a
     * connection or without extracted text, the same value a caret at the start gives. Each call
     * queries the editor again, so an expression that calls it twice reads the position twice.
     */
    public int getCursorPosition() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return 0;
        }
        ExtractedText etext = ic.getExtractedText(
                new ExtractedTextRequest(), 0);
        int start, end;
        try {
            start = etext.selectionStart;
            end = etext.selectionEnd;
        } catch (NullPointerException e) {
            e.getStackTrace();
            return 0;
        }
        return (start == end) ? start : end;
    }

    /**
     * Set only by onCreateInputView; every view getter in this class returns null while it is
     * null.
     */
    public KeyboardLayout getInputView() {
        return inputView;
    }

    public KarzanDictView getKarzanDictView() {
        return getInputView() != null ? getInputView()
                .getKarzanDictView() : null;
    }

    /**
     * Returns null for unknown ids and whenever the map is empty.
     */
    public CharacterData getKeyboardById(String iso) {
        if (keyboards.size() > 0) {
            return keyboards.get(iso);
        }
        return null;
    }

    public CharacterData getCurrentKeyboard() {
        return currentKeyboard;
    }

    public KurdKeyboardView getKeyboardView() {
        return getInputView() != null ? getInputView()
                .getKurdKeyboardView() : null;
    }

    /**
     * Swiping up on delete removes the word before the caret, as a held delete does.
     */
    public void handleDeleteSwipe() {
        // handleKeyPress chooses between deleting one character and deleting a whole word by the
        // keyboard view's repeatCount, not by how the delete was triggered.
        handleKeyPress(Keyboard.KEYCODE_DELETE);
    }

    public KeyboardMenuPopup getOptionsPopup() {
        return optionsPopup;
    }

    /**
     * Reads the selected locale from the app database on every call; it picks the language layout,
     * the symbol page and the voice recognition language.
     */
    public synchronized String getKeyboardLanguage() {
        return KurdKeyApplication.getInstance().getDatabase().getSelectedLocale();
    }

    /**
     * Creates the engine on first use with a suggestion count of 3 and a fixed configuration, then
     * keeps returning that instance. It is not synchronized; onCreate calls it first so later
     * calls, including those from the worker thread, find it already built.
     */
    public WordEngine getWordEngine() {
        if (this.wordEngine != null)
            return this.wordEngine;
        this.wordEngine = new WordEngine(this);
        this.wordEngine.setSuggestionCount(3);
        this.wordEngine.configure(false, true, 2, 2, 1);
        return this.wordEngine;
    }

    /**
     * Hides the keyboard through the input method manager using this window's token; any failure
     * is caught and printed.
     */
    public void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromInputMethod(getWindow().getWindow().getAttributes().token, 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Key handling runs first on the calling thread, so the edit is sent to the editor before the
     * suggestion update is queued on the worker thread.
     */
    @Override
    public void onKey(final int primaryCode, final int[] keyCodes, final int[] suggestionCodes) {
        handleKeyCode(primaryCode, suggestionCodes);
        // Starting the same HandlerThread twice would throw, so it is started only while
        // workerHandler is null, and workerHandler stays set afterwards.
        if (workerHandler == null) {
            handlerThread.start();
            handlerThread.setPriority(Thread.MIN_PRIORITY);
            workerHandler = new Handler(handlerThread.getLooper());
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The composer and the suggestion list are also changed by selection updates and
                // candidate picks on the main thread, which hold the same lock.
                synchronized (KurdKeyIME.this) {
                    if (isSuggestionsEnabled()
                            && KeyboardSettings.isShowSuggestions()
                            && getCandidateView() != null && getCurrentKeyboard().isSuggestionsSupported()) {
                        // Only keys that come with suggestion codes enter the composer; the switch
                        // still runs for the other keys.
                        if (suggestionCodes != null)
                            wordComposer.add(primaryCode, suggestionCodes);
                        switch (primaryCode) {
                            // Enter (10), space (32), period (46) and comma (44) end the word: a
                            // non-empty word is added to the user dictionary when one is loaded,
                            // next-word predictions are taken for it when that setting is on, and
                            // the composer is reset.
                            case 10:
                            case 32:
                            case 46:
                            case 44:
                                if (wordComposer.getTypedWord().length() > 0) {
                                    boolean inserted = dictionary != null && dictionary.addTypedWord(wordComposer,
                                            UserDictionary.Source.Typed, KurdKeyIME.this);
                                    if (inserted) {
                                        Log.d(logTag, wordComposer.getTypedWord().toString());
                                    }
                                }
                                try {
                                    if (KeyboardSettings.isNextWordSuggestions()) {
                                        suggestions = getWordEngine()
                                                .getNextWords(wordComposer.getTypedWord(),
                                                        wordComposer.isAllUpperCase());
                                    }
                                } catch (StringIndexOutOfBoundsException e) {
                                }
                                wordComposer.reset();
                                break;
                            // Any other key means the word is still being typed, so next-word
                            // predictions no longer apply and are cleared when that feature is on.
                            default:
                                if (KeyboardSettings.isNextWordSuggestions()) {
                                    suggestions.clear();
                                }
                                break;
                        }
                        try {
                            // The strip is updated when either list has entries; example: right
                            // after a space the composer is empty, so suggests may be empty while
                            // the next-word list is not, and the strip still updates.
                            final List<CharSequence> suggests = getWordEngine().getSuggestions(
                                    wordComposer, false);
                            if (suggests.size() > 0 || suggestions.size() > 0) {
                                // View changes are posted to the main looper because this code
                                // runs on the worker thread.
                                if (getCandidateView().getVisibility() == View.GONE) {
                                    if (isSuggestionsEnabled()) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getCandidateView().setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                                // The posted runnable reads the suggestions field when it runs on
                                // the main thread, not when it is posted, so a later replacement
                                // of that field is what the view receives.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getCandidateView().setSuggestions(suggests, suggestions);
                                    }
                                });
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * A normal pick commits the word with a trailing space, adds it to the user dictionary,
     * computes next-word predictions and shows them. A removable candidate is instead removed from
     * the engine, the engine is reset and a toast is shown, with nothing written to the editor.
     * Holds the same lock as the worker thread.
     */
    @Override
    public synchronized void onCandidatePicked(String word, final boolean isRemovableCandidate, boolean isErrorCollect) {
        if (!isRemovableCandidate) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null && word != null) {
                if (word.length() > 0) {
                    String beforeWord = getWordBeforeCursor();
                    StringBuilder builder = new StringBuilder();
                    builder.append(word).append(" ");
                    // A newCursorPosition of 0 leaves the caret before the committed text, so the
                    // next line moves it past the word and space; example: committing "go " with
                    // the caret then reported at 10 moves it to 13.
                    ic.commitText(builder, 0);
                    Log.d("tow", word + ":" + beforeWord);
                    ic.setSelection(getCursorPosition() + builder.length(), getCursorPosition() + builder.length());
                    // The word is added only when a user dictionary has been loaded; otherwise
                    // inserted stays false.
                    boolean inserted = word.length() > 0 && dictionary != null && dictionary.addWord(word, UserDictionary.Source.Typed, this);
                    if (inserted) {
                        Log.d(logTag, wordComposer.getTypedWord().toString());
                    }
                    if (KeyboardSettings.isNextWordSuggestions()) {
                        suggestions = getWordEngine().getNextWords(word,
                                wordComposer.isAllUpperCase());
                    }
                    // The composer is cleared so the next keystroke starts a new word, and the
                    // bar shows the next words instead of the picked word's suggestions.
                    wordComposer.reset();
                    wordComposer.deleteLast();
                    List<CharSequence> suggests = getWordEngine()
                            .getSuggestions(wordComposer, false);
                    // The strip is made visible if it was gone, as long as either list has
                    // entries.
                    if (suggests.size() > 0 || suggestions.size() > 0) {
                        if (getCandidateView().getVisibility() == View.GONE) {
                            getCandidateView().setVisibility(View.VISIBLE);
                        }
                        getCandidateView().setSuggestions(suggests, suggestions);
                    }
                    Log.d("words_suggest", suggestions.toString());
                    Log.d("words", suggests.toString());
                    suggestions.clear();
                }
            }
        } else {
           // Removal needs a non-empty word; after it the engine is reset so removed entries no
           // longer appear among suggestions.
           if (word != null && word.length() > 0) {
                removeWord(word);
                getWordEngine().reset();
                if (KeyboardSettings.isNextWordSuggestions()) {
                    suggestions = getWordEngine().getNextWords(word,
                            wordComposer.isAllUpperCase());
                }
                Toast.makeText(this, word + " Removed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles a pick from the suggestion word bar that the Sorani space handling fills: the word
     * and a space are set as composing text with the caret before them, the composing span is then
     * cleared, and the caret is moved past the word and space. Example: a 4-letter word with the
     * caret reported at 20 moves it to 25. The Sorani lock view is hidden once a variant is
     * chosen.
     */
    @Override
    public void onSuggestionPicked(String word) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(word + " ", 0);
            ic.setComposingRegion(0, 0);
            ic.setSelection(getCursorPosition() + word.length() + 1, getCursorPosition() + word.length() + 1);
            if (getInputView().getSoraniLockView().getVisibility() == View.VISIBLE) {
                getInputView().getSoraniLockView().setVisibility(View.GONE);
            }

        }
    }

    public boolean isSuggestionsEnabled() {
        return suggestionsEnabled;
    }

    /**
     * Dispatches special key codes (shift, symbol and number pages, the Kurdish shift page, voice,
     * resize, themes, emoji, the input method picker and settings) and passes Enter, delete and
     * ordinary characters to handleKeyPress. The page and shift cases call the keyboard view
     * without a null check, so they expect the input view to exist. suggestionCodes is not read
     * here.
     */
    public void handleKeyCode(int primaryKey, int[] suggestionCodes) {
        if (getCurrentInputConnection() == null) {
            Log.d("InputConnection_null", "key pressed");

        } else {
            Log.d("InputConnection", "key pressed");
        }
        switch (primaryKey) {
            // Shift only flips the view's shifted flag; shiftState and the composer's
            // capitalization are left as they are.
            case Keyboard.KEYCODE_SHIFT:
                getKeyboardView().setShifted(
                        !getKeyboardView().isShifted());
                break;
            // The symbols key toggles. From any symbol or number page it returns to the
            // language layout. Otherwise it opens the symbol page for Arabic, Kurdish or the
            // default.
            case Keyboard.KEYCODE_MODE_CHANGE: {
                final CharacterData default_symbol = keyboards.get("default_symbol"),
                        arabic_symbol = keyboards.get("ar_symbol"),
                        kurdish_symbol = keyboards.get("ku_symbol");
                // Example: with "ku" selected, the key on the Kurdish layout opens "ku_symbol",
                // and pressing it there returns through refreshKeyboard to the selected locale's
                // layout.
                if (getCurrentKeyboard() == default_symbol
                        || getCurrentKeyboard() == arabic_symbol
                        || getCurrentKeyboard() == kurdish_symbol
                        || getCurrentKeyboard() == keyboards.get("default_number")) {
                    refreshKeyboard();
                } else {
                    String keyboardLanguage = getKeyboardLanguage();
                    switch (keyboardLanguage) {
                        case "ar":
                            setCurrentKeyboard(keyboards.get("ar_symbol"));
                            break;
                        case "ku":
                            setCurrentKeyboard(keyboards.get("ku_symbol"));
                            break;
                        default:
                            setCurrentKeyboard(keyboards.get("default_symbol"));
                            break;
                    }
                }
                // Both directions clear the shift state and reload the view with the new page.
                setShiftState(0);
                getKeyboardView().setKeyboard(getCurrentKeyboard());
            }
            break;
            // Switches to the number page only from one of the three symbol pages; on any other
            // layout the key does nothing.
            case -100: {
                CharacterData default_symbol = keyboards.get("default_symbol"),
                        arabic_symbol = keyboards.get("ar_symbol"),
                        kurdish_symbol = keyboards.get("ku_symbol");
                if (getCurrentKeyboard() == default_symbol || getCurrentKeyboard() == arabic_symbol
                        || getCurrentKeyboard() == kurdish_symbol) {
                    setCurrentKeyboard(keyboards.get("default_number"));
                    setShiftState(0);
                    getKeyboardView().setKeyboard(getCurrentKeyboard());
                }
            }
            break;
            // From the Kurdish layout this opens its shift page; from any other layout it goes to
            // the Kurdish layout, and if no "ku" entry exists setCurrentKeyboard ignores the null
            // and the view reloads the current one.
            case -3:
                setCurrentKeyboard(getCurrentKeyboard() == keyboards.get("ku")
                        ? keyboards.get("ku_shift") : keyboards.get("ku"));
                getKeyboardView().setKeyboard(getCurrentKeyboard());
                break;
            case -4:
                // Voice recognition uses the selected locale; when the recognizer is not
                // installed, VoiceInputNotInstalledActivity is opened as a new task instead.
                if (voiceInput.isInstalled()) {
                    voiceInput.startVoiceRecognition(getKeyboardLanguage());
                } else {
                    Intent intent = new Intent(getApplicationContext(), VoiceInputNotInstalledActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case Keyboard.KEYCODE_DELETE:
                handleKeyPress(primaryKey);
                // After the delete, an empty field also resets the composer so the next word
                // starts from nothing.
                if (getAllText().length() == 0) {
                    this.wordComposer.reset();
                }
                break;
            // Builds a new resize popup and shows it in resizing mode; unlike the menu path, a
            // BadTokenException is not caught here.
            case -23:
                initResizePopup();
                resizePopup.showResized(true);
                break;
            case -24: {
                Intent themesIntent = new Intent(KurdKeyIME.this, ThemesActivity.class);
                themesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(themesIntent);
                break;
            }
            // Rebuilds the emoji popup when it is missing or older than a day, then shows it.
            case 8790: {
                if (emojiPopup == null || isEmojiExpired()) {
                    initEmojiPopup();
                }
                emojiPopup.show();
                break;
            }
            case 10: {
                handleKeyPress(primaryKey);
                break;
            }
            // Opens the system input method picker when the manager is available.
            case 9087: {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showInputMethodPicker();
                }
                break;
            }
            case 125: {
                Intent settingsIntent = new Intent(KurdKeyIME.this, SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
                break;
            }
            case -32:
                // The layout key types a space itself before the hint is considered.
                handleKeyPress(32);
                // hint shown for the first few taps of the layout key
                int spacePressed = KurdKeyApplication.getInstance().getPreferences().getInt("ch_ly_count_clicked", 0);
                // Stored counts 0, 1 and 2 show the toast and increase the count; once it reaches
                // 3 the key only types a space.
                if (spacePressed < 3) {
                    Toast.makeText(this, "Long press to change layout.", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor e = KurdKeyApplication.getInstance().getPreferences().edit();
                    e.putInt("ch_ly_count_clicked", spacePressed + 1);
                    e.apply();
                }
                break;
            default:
                handleKeyPress(primaryKey);
                break;
        }

    }

    /**
     * When the keyboard is showing, a posted task hides it, sleeps 300 ms on the main thread and
     * shows it again, so the window is shown afresh after the configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isInputViewShown()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    showSoftInput();
                }
            });
        }
    }

    /**
     * Builds the word engine first, registers this service with the application object, sets up
     * analytics, the theme and voice input, and listens to the "Settings" preferences, whose
     * changes arrive in onSharedPreferenceChanged. currentTheme must be set here because
     * loadKeyboard and onInitializeInterface build every layout from it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getWordEngine();
        KurdKeyApplication.getInstance().setKeyboardService(this);
        analytics = FirebaseAnalytics.getInstance(this);
        currentTheme = KurdKeyApplication.getInstance().getThemeManager();
        voiceInput = new VoiceRecognitionTrigger(this);
        getSharedPreferences("Settings", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Clears the shift state and selects the stored locale's layout before building a new
     * KeyboardLayout; callers that rebuild the interface pass the result to setInputView.
     */
    @Override
    public View onCreateInputView() {
        setShiftState(0);
        refreshKeyboard();
        inputView = new KeyboardLayout(this);
        return inputView;
    }

    /**
     * Closes the dictionaries, quits the worker thread and unregisters the receivers in this
     * order; if one of them was never registered, the IllegalArgumentException skips the ones
     * after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getWordEngine().closeDictionaries();
        handlerThread.quit();
        try {
            unregisterReceiver(packageReceiver);
            unregisterReceiver(languageReceiver);
            unregisterReceiver(themeReceiver);
            unregisterReceiver(fontChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when onStartInput set fullscreenFlag for an auto-complete field in fullscreen
     * mode; it collects each non-null completion's text into a local list and logs it.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (fullscreenFlag) {
            if (completions == null) {
                return;
            }
            List<CharSequence> stringList = new ArrayList<CharSequence>();
            for (int i = 0; i < completions.length; i++) {
                CompletionInfo ci = completions[i];
                if (ci != null) {
                    Log.d("onDisplayCompletions", ci.getText().toString());
                    stringList.add(ci.getText().toString());
                }
            }
        }
    }

    /**
     * Closes the emoji and resize popups, closes the dictionaries and resets the composer on a new
     * thread, and stops the keyboard view's sensor updater, which onStartInputView restarts.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        if (emojiPopup != null) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
        }
        if (resizePopup != null) {
            if (resizePopup.isShowing()) {
                resizePopup.dismiss();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wordEngine != null) {
                    getWordEngine().closeDictionaries();
                }
                wordComposer.reset();
            }
        }).start();
        if (getKeyboardView() != null && getKeyboardView().getSensorTranslationUpdater() != null) {
            getKeyboardView().getSensorTranslationUpdater().stop();
        }
    }

    /**
     * Runs when the system sets up the interface and again whenever this class rebuilds it for
     * theme, language and several settings changes. After the signature check it validates the
     * theme, reloads the layouts, adds the shared number and symbol pages, registers receivers and
     * loads the selected language.
     */
    @Override
    public synchronized void onInitializeInterface() {
        // Anti repackage check: switch away when the signing certificate differs
        try {
            // Only the hashCode of the first signature is compared; on a mismatch the system is
            // asked to switch to the previous input method and none of the setup below runs.
            if (getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].hashCode() != -1177106831) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.switchToLastInputMethod(getWindow().getWindow().getAttributes().token);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (currentTheme != null) {
            try {
                // Falls back to the built-in theme when the theme package is gone or its
                // Theme_Version_Code string differs from this app's; a Resources.NotFoundException
                // during that check keeps the current theme.
                if (!isPackageInstalled(currentTheme.readThemePackage())
                        || (currentTheme.getString("Theme_Version_Code").compareTo(getString(R.string.Theme_Version_Code)) != 0)) {
                    currentTheme = KurdKeyApplication.getInstance().loadTheme("com.ixlavio.kurdkey");
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // Log Theme
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentTheme.getThemeLabel());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentTheme.getThemeLabel());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Themes");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        // Must come before the puts below, because it clears the map that holds the default number
        // and symbol pages.
        loadKeyboardsFromDb();
        CharacterData nums = new CharacterData(currentTheme.requireThemeContext(),
                currentTheme.getXmlId("kbd_default_nums"));
        CharacterData symbols = new CharacterData(currentTheme.requireThemeContext(),
                currentTheme.getXmlId("kbd_default_symbols"));
        keyboards.put("default_number", nums);
        keyboards.put("default_symbol", symbols);
        registerReceivers();
        loadLanguage(getKeyboardLanguage());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back dismisses the first open popup in the order checked here and returns; with none open it
     * hides the keyboard. Every back branch returns false, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resizePopup != null && resizePopup.isShowing()) {
                resizePopup.dismiss();
                return false;
            }
            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                return false;
            }
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
                return false;
            }
            if (movePopup != null && movePopup.isShowing()) {
                movePopup.dismiss();
                return false;
            }
            if (dictPopup != null && dictPopup.isShowing()) {
                dictPopup.dismiss();
                return false;
            }
            if (selectionPopup != null && selectionPopup.isShowing()) {
                selectionPopup.dismiss();
                return false;
            }
            if (themePopup != null && themePopup.isShowing()) {
                themePopup.dismiss();
                return false;
            }
            if (themesPopup != null && themesPopup.isShowing()) {
                themesPopup.dismiss();
                return false;
            }
            if (layoutPopup != null && layoutPopup.isShowing()) {
                layoutPopup.dismiss();
                return false;
            }
            if (getKeyboardView() != null) {
                if (getKeyboardView().getKeyboardLayoutsPopup() != null) {
                    if (getKeyboardView().getKeyboardLayoutsPopup().isShowing()) {
                        getKeyboardView().getKeyboardLayoutsPopup().dismiss();
                        return false;
                    }
                }
            }

            requestHideSelf(0);
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Copies each changed setting into KeyboardSettings; keys not listed are ignored. Changes that
     * alter keys or suggestions also rebuild the view or the whole interface, posted to a handler
     * so the rebuild runs after this callback returns.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (key) {
            case "long_press_duration":
                KeyboardSettings.setLongPressDuration(prefs.getInt(key, KeyboardSettings.getLongPressDuration()));
                break;
            case "auto_correction":
                KeyboardSettings.setAutoCorrection(prefs.getBoolean(key, true));
                break;
            case "next_word_suggestions":
                KeyboardSettings.setNextWordSuggestions(prefs.getBoolean(key, true));
                break;
            case "key_auto_cap":
                KeyboardSettings.setKeyAutoCap(prefs.getBoolean(key, true));
                break;
            // Redrawing needs only setKeyboard; if the view is missing, the NullPointerException
            // path rebuilds the interface and input view instead.
            case "key_popup_characters":
                KeyboardSettings.setKeyPopupCharacters(prefs.getBoolean(key, false));
                new Handler().post(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            getKeyboardView().setKeyboard(getCurrentKeyboard());
                        } catch (NullPointerException e) {
                            onInitializeInterface();
                            setInputView(onCreateInputView());
                        }
                    }
                });
                break;
            // These two options rebuild the interface and input view, hiding the keyboard during
            // the rebuild when it was showing and showing it again afterwards.
            case "key_arabic_char":
                KeyboardSettings.setKeyArabicChar(prefs.getBoolean(key, false));
                new Handler().post(new TimerTask() {
                    @Override
                    public void run() {
                        boolean showingFlag = isInputViewShown();
                        if (showingFlag) {
                            hideSoftInput();
                        }
                        onInitializeInterface();
                        setInputView(onCreateInputView());
                        if (showingFlag) {
                            showSoftInput();
                        }
                    }
                });
                break;
            case "key_english_number":
                KeyboardSettings.setKeyEnglishNumber(prefs.getBoolean(key, false));
                new Handler().post(new TimerTask() {
                    @Override
                    public void run() {
                        boolean showingFlag = isInputViewShown();
                        if (showingFlag) {
                            hideSoftInput();
                        }
                        onInitializeInterface();
                        setInputView(onCreateInputView());
                        if (showingFlag) {
                            showSoftInput();
                        }
                    }
                });
                break;
            // Stored only; nothing is rebuilt for this key.
            case "key_clips":
                KeyboardSettings.setKeyClips(prefs.getBoolean(key, false));
                break;
            // Rebuilds the interface and input view without hiding the keyboard first.
            case "show_suggestions":
                KeyboardSettings.setShowSuggestions(prefs.getBoolean(key, true));
                new Handler().post(new TimerTask() {
                    @Override
                    public void run() {
                        onInitializeInterface();
                        setInputView(onCreateInputView());
                    }
                });
                break;
            case "key_press_sound":
                KeyboardSettings.setKeyPressSound(prefs.getBoolean(key, true));
                break;
            case "key_press_sound_volume":
                KeyboardSettings.setKeyPressSoundVolume(prefs.getFloat(key,
                        KeyboardSettings.getKeyPressSoundVolume()));
                break;
            case "key_press_vibration":
                KeyboardSettings.setKeyPressVibration(prefs.getBoolean(key, true));
                break;
            case "key_press_vibration_time":
                KeyboardSettings.setKeyPressVibrationTime(prefs.getInt(key,
                        KeyboardSettings.getKeyPressVibrationTime()));
                break;
            case "popup_preview":
                KeyboardSettings.setPopupPreview(prefs.getBoolean(key, true));
                break;
            // Same redraw-or-rebuild handling as key_popup_characters.
            case "key_layout_changer":
                KeyboardSettings.setKeyLayoutChanger(prefs.getBoolean(key, false));
                new Handler().post(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            getKeyboardView().setKeyboard(getCurrentKeyboard());
                        } catch (NullPointerException e) {
                            onInitializeInterface();
                            setInputView(onCreateInputView());
                        }
                    }
                });
                break;
            // The keyboard view is refreshed at once and the resize popup rebuilt, so the popup's
            // position is worked out again from the new keyboard height.
            case "number_row":
                KeyboardSettings.setNumberRow(prefs.getBoolean(key, true));
                if (getKeyboardView() != null) {
                    getKeyboardView().refreshKeyboard();
                }
                initResizePopup();
                break;
        }
    }

    /**
     * Resets per-field state, then picks the layout by input class: text fields use the selected
     * locale's layout with suggestions decided by the variation, number, date/time and phone
     * fields use the default number page, and other classes refresh from the selected locale. The
     * language of the chosen layout is loaded last. onStartInputView calls this again, so it runs
     * twice when the view is shown.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        Log.d(logTag, "onStartInput");
        // Reset the state
        suggestionsEnabled = false;
        fullscreenFlag = false;
        currentEditorInfo = attribute;
        composingText.setLength(0);
        // Example: an email field is TYPE_CLASS_TEXT with the EMAIL_ADDRESS variation, so it keeps
        // the selected layout but turns suggestions off.
        switch (currentEditorInfo.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_TEXT:
                suggestionsEnabled = getCurrentKeyboard() != null && getCurrentKeyboard().isSuggestionsSupported()
                        && KeyboardSettings.isShowSuggestions();
                int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
                // disable suggestions for password variations
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    suggestionsEnabled = false;
                // disable suggestions for e-mail addresses
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    suggestionsEnabled = false;
                // URI and filter fields follow the keyboard setting
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_URI
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER)
                    suggestionsEnabled = getCurrentKeyboard() != null && getCurrentKeyboard().isSuggestionsSupported()
                            && KeyboardSettings.isShowSuggestions();
                // Auto-complete fields turn suggestions off, and fullscreenFlag records
                // isFullscreenMode so onDisplayCompletions knows whether to act.
                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    suggestionsEnabled = false;
                    fullscreenFlag = isFullscreenMode();
                }
                // Only the current-keyboard field changes here; the view receives the layout
                // later, in onWindowShown, which calls setKeyboard when the two differ.
                if (getKeyboardView() != null)
                    setCurrentKeyboard(keyboards.get(getKeyboardLanguage()));
                break;
            case EditorInfo.TYPE_CLASS_NUMBER:
                if (getKeyboardView() != null) {
                    setCurrentKeyboard(keyboards.get("default_number"));
                    getKeyboardView().setKeyboard(getCurrentKeyboard());
                }
                break;
            case EditorInfo.TYPE_CLASS_DATETIME:
                if (getKeyboardView() != null) {
                    setCurrentKeyboard(keyboards.get("default_number"));
                    getKeyboardView().setKeyboard(getCurrentKeyboard());
                }
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
                if (getKeyboardView() != null) {
                    setCurrentKeyboard(keyboards.get("default_number"));
                    getKeyboardView().setKeyboard(getCurrentKeyboard());
                }
                break;
            default:
                refreshKeyboard();
                break;
        }
        loadLanguage(getCurrentKeyboard() != null ? getCurrentKeyboard().getLanguageCode() : getKeyboardLanguage());
    }

    /**
     * Runs onStartInput again, sets shift from the layout and the auto-cap setting, restarts the
     * sensor updater, closes any popup left open from the previous field, and records whether the
     * editor accepts GIF content.
     */
    @Override
    public void onStartInputView(final EditorInfo attribute, final boolean restarting) {
        super.onStartInputView(attribute, restarting);
        if (voiceInput != null) {
            voiceInput.onStartInputView();
        }
        onStartInput(attribute, restarting);
        // State 1 here is the one-shot shift, so handleKeyPress drops it after the first
        // character.
        if (getKeyboardView() != null && getCurrentKeyboard() != null) {
            getKeyboardView().setShifted(getCurrentKeyboard().isCapitalizable()
                    && KeyboardSettings.isKeyAutoCap());
            setShiftState(getCurrentKeyboard().isCapitalizable() && KeyboardSettings.isKeyAutoCap()
                    ? 1 : 0);
        }

        if (getKeyboardView() != null && getKeyboardView().getSensorTranslationUpdater() != null) {
            getKeyboardView().getSensorTranslationUpdater().reset();
            getKeyboardView().getSensorTranslationUpdater().start();
        }

        if (emojiPopup != null) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
        }
        if (optionsPopup != null) {
            if (optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
        }
        if (dictPopup != null) {
            if (dictPopup.isShowing()) {
                dictPopup.dismiss();
            }
        }
        if (themePopup != null) {
            if (themePopup.isShowing()) {
                themePopup.dismiss();
            }
        }
        if (themesPopup != null) {
            if (themesPopup.isShowing()) {
                themesPopup.dismiss();
            }
        }
        if (selectionPopup != null) {
            if (selectionPopup.isShowing()) {
                selectionPopup.dismiss();
            }
        }
        if (layoutPopup != null) {
            if (layoutPopup.isShowing()) {
                layoutPopup.dismiss();
            }
        }
        if (movePopup != null) {
            if (movePopup.isShowing()) {
                movePopup.dismiss();
            }
        }

        // EditorInfoCompat returns an empty array when the editor lists no content types, so the
        // loop then does nothing.
        String[] mimeList = EditorInfoCompat.getContentMimeTypes(attribute);
        for (int i = 0; i < mimeList.length; i++) {
            if (ClipDescription.compareMimeTypes(mimeList[i], "image/gif"))
                this.gifSupported = true;
        }
    }

    /**
     * Adding IME_FLAG_NO_EXTRACT_UI before the superclass runs keeps the keyboard from switching
     * to the fullscreen extract editor.
     */
    @Override
    public void onUpdateExtractingVisibility(final EditorInfo ei) {
        ei.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        super.onUpdateExtractingVisibility(ei);
    }

    /**
     * Holds the same lock as the worker thread's suggestion update. An empty field resets all word
     * state and re-enables auto-cap; while the layout popup shows a range selection, processing
     * stops early. A caret move not caused by composing, or a cleared composing span, finishes the
     * open composing text. With suggestions on, landing right after a non-space character rebuilds
     * the composer from the word before the caret and shows its suggestions.
     */
    @Override
    public synchronized void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                               int newSelStart, int newSelEnd,
                                               int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        // A selection end of 0 with no text means the field is empty; auto-cap turns shift on only
        // when shiftState is 0, so a locked shift is left as it is.
        if (newSelEnd == 0 && getAllText().length() == 0) {
            wordComposer.reset();
            composingText.setLength(0);
            suggestions.clear();
            if (getCandidateView() != null) {
                getCandidateView().clear();
            }
            if (KeyboardSettings.isKeyAutoCap() && getKeyboardView() != null
                    && getCurrentKeyboard() != null && getCurrentKeyboard().isCapitalizable() && shiftState == 0) {
                getKeyboardView().setShifted(true);
                setShiftState(1);
            }
            Log.d("WordComposer_Reset", newSelStart + ":" + newSelEnd);
        }
        // While the layout popup is open and text is selected, the method returns before the
        // composing and suggestion steps.
        if (layoutPopup != null && layoutPopup.isShowing()) {
            ExtractedText et = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
            if (et != null && et.selectionStart != et.selectionEnd) {
                return;
            }
        }
        boolean caretMoved = false;
        boolean candidateCleared = false;
        InputConnection ic;
        Log.d("oldSel", oldSelStart + ":" + oldSelEnd);
        Log.d("newSel", newSelStart + ":" + newSelEnd);
        Log.d("candidate", candidatesStart + ":" + candidatesEnd);
        // Example: composing "ab" reports candidates 0 to 2 with the caret at 2, so nothing moved;
        // a tap to position 7 differs from the candidate end 2 and from lastCursor 2, so it counts
        // as a caret move.
        if (((newSelStart != candidatesEnd || newSelEnd != candidatesEnd) && (lastCursor != newSelStart))) {
            caretMoved = true;
        }
        if (candidatesStart == -1 && candidatesEnd == -1) {
            candidateCleared = true;
        }
        ic = getCurrentInputConnection();
        // Ending the composing span here keeps later keys from extending a word the caret has
        // left.
        if (composingText.length() > 0 && (caretMoved || candidateCleared)) {
            composingText.setLength(0);
            wordComposer.reset();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
        boolean show = false;
        if (emojiPopup == null || !emojiPopup.isShowing()) {
            show = true;
        }
        // A repeatCount of 5 or more, the threshold at which delete removes whole words, skips
        // this block, as does an open emoji popup.
        if (KeyboardSettings.isShowSuggestions() && getCandidateView() != null && isSuggestionsEnabled()
                && getKeyboardView().repeatCount < 5 && show && getCurrentKeyboard().isSuggestionsSupported()) {
            // One character before the caret decides whether the caret sits right after a word.
            final CharSequence before = ic != null ? ic.getTextBeforeCursor(1, 1) : null;
            if (oldSelEnd != newSelEnd && (caretMoved || candidateCleared) && ic != null && before != null
                    && before.length() > 0 && before.charAt(0) != ' ' && before.charAt(0) != '\n') {
                wordComposer.reset();
                suggestions.clear();
                composingText.setLength(0);
                String wordBeforeCursor = getWordBeforeCursor();
                composingText.append(wordBeforeCursor);
                // Marks the word before the caret as the composing region so the next keys extend
                // it; example: the caret at 12 after "home" marks 8 to 12.
                ic.setComposingRegion(getCursorPosition(), getCursorPosition() - wordBeforeCursor.length());
                // Characters the layout has no key codes for are skipped, so the composer can hold
                // fewer characters than the word.
                for (int x = 0; x < wordBeforeCursor.length(); x++) {
                    try {
                        int[] codes = getKeyCodes(wordBeforeCursor.charAt(x));
                        if (codes != null)
                            wordComposer.add(wordBeforeCursor.charAt(x), codes);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                List<CharSequence> suggests = getWordEngine().getSuggestions(wordComposer, false);
                if (suggests.size() > 0) {
                    getCandidateView().setSuggestions(suggests, suggestions);
                }
                Log.d("Selection", wordBeforeCursor);
            } else if (ic != null && before != null && before.length() > 0
                    && (before.charAt(0) == ' ' || before.charAt(0) == '\n') && before.charAt(0) != ' '
                    && !KeyboardSettings.isShowSuggestions() && !KeyboardSettings.isAutoCorrection()) {
                ic.finishComposingText();
                composingText.setLength(0);
                if (KeyboardSettings.isNextWordSuggestions()) {
                    suggestions = getWordEngine().getNextWords(
                            wordComposer.getTypedWord(),
                            wordComposer.isAllUpperCase());
                }
                List<CharSequence> suggests = getWordEngine().getSuggestions(wordComposer, false);
                if (suggests.size() > 0 || suggestions.size() > 0) {
                    if (getCandidateView() != null)
                        getCandidateView().setSuggestions(suggests, suggestions);
                }
                wordComposer.reset();
            }
        }
        // This is recorded on every update, because the caretMoved test above compares against
        // it.
        lastCursor = newSelStart;
    }

    /**
     * Stops the sensor updater and closes the keyboard view's layouts popup when the keyboard
     * window hides.
     */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        Log.d("onWindowHidden", "hide");
        if (getKeyboardView() != null && getKeyboardView().getSensorTranslationUpdater() != null) {
            getKeyboardView().getSensorTranslationUpdater().stop();
        }
        if (getKeyboardView() != null) {
            if (getKeyboardView().getKeyboardLayoutsPopup() != null)
                if (getKeyboardView().getKeyboardLayoutsPopup().isShowing()) {
                    getKeyboardView().getKeyboardLayoutsPopup().dismiss();
                }
        }
    }

    /**
     * Pushes the current layout to the view if it differs, loads the dictionary view for a
     * dictionary layout, makes the keyboard view visible again, and turns shift on only when the
     * caret is at 0 on a capitalizable layout with auto-cap on. getCursorPosition also returns 0
     * without a connection, which counts as the start here.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        try {
            if (getKeyboardView() != null) {
                if (getCurrentKeyboard() != getKeyboardView().getKeyboard()) {
                    getKeyboardView().setKeyboard(getCurrentKeyboard());
                }
            }
            if (getCurrentKeyboard() != null) {
                if (getCurrentKeyboard().isDictionaryMode() && getKarzanDictView() != null && !getKarzanDictView().isLoaded()) {
                    getKarzanDictView().load();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (getKeyboardView() != null && getKeyboardView().getVisibility() == View.INVISIBLE) {
            getKeyboardView().setVisibility(View.VISIBLE);
        }
        if (getKeyboardView() != null) {
            if (getCurrentKeyboard() != null) {
                getKeyboardView().setShifted(getCursorPosition() == 0
                        && getCurrentKeyboard().isCapitalizable()
                        && KeyboardSettings.isKeyAutoCap());
            }
        }
    }

    /**
     * Makes the layout current, then sets suggestion state: with suggestion support it follows the
     * show-suggestions setting and loads the layout's language, otherwise suggestions are off. A
     * dictionary layout hides the candidate strip and shows the KarzanDictView, loading it the
     * first time and clearing its word and meaning after that; any other layout hides that view,
     * asks for the candidate strip and clears it. The non-dictionary branch expects the input view
     * to exist.
     */
    public void applyKeyboard(CharacterData keyboard) {
        setCurrentKeyboard(keyboard);
        if (getCurrentKeyboard().isSuggestionsSupported()) {
            suggestionsEnabled = KeyboardSettings.isShowSuggestions();
            String currentLanguage = getCurrentKeyboard().getLanguageCode();
            loadLanguage(currentLanguage);
        } else {
            suggestionsEnabled = false;
        }
        if (getCurrentKeyboard().isDictionaryMode()) {
            setSuggestionVisibility(View.GONE);
            if (getKarzanDictView() != null) {
                getKarzanDictView().setVisibility(View.VISIBLE);
                if (getKarzanDictView().isLoaded()) {
                    getKarzanDictView().setMean("");
                    getKarzanDictView().setWord("");
                } else {
                    getKarzanDictView().load();
                }
            }
        } else {
            if (getKarzanDictView().getVisibility() == View.VISIBLE)
                getKarzanDictView().setVisibility(View.GONE);
            setSuggestionVisibility(View.VISIBLE);
            getCandidateView().clear();
        }
    }

    public void removeWord(String word) {
        getWordEngine().removeWord(word);
    }

    /**
     * Writes one key to the editor: delete removes a character, or a whole word once repeatCount
     * reaches 5; Enter runs the editor's action for GO, SEARCH, SEND, NEXT and DONE and otherwise
     * commits a newline; any other code is typed as its character. Afterwards the dictionary
     * layout looks up the word before the caret, and on the Sorani QWERTY layout a space runs the
     * word through KurdishTextConverter. Without an input connection nothing happens.
     */
    @TargetApi(9)
    public void handleKeyPress(int primaryCode) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (getKeyboardView().repeatCount < 5) {
                try {
                    // The editor deletes the character itself through a DEL key event;
                    // composingText and the composer are then shortened by one to stay in step.
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                    trimComposer(1);
                    int length = composingText.length();
                    if (length > 0) {
                        composingText.delete(length - 1, length);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // a long held delete removes whole words
                trimComposer(deleteCurrentWord());
            }
        } else if (primaryCode == 10) {
            // IME_FLAG_NO_ENTER_ACTION stays in the masked value, so a field with that flag never
            // matches the action cases and gets a newline. Example: imeOptions of
            // IME_ACTION_SEARCH alone runs search, while SEARCH combined with
            // IME_FLAG_NO_ENTER_ACTION commits "\n".
            int action = currentEditorInfo.imeOptions
                    & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            switch (action) {
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                    ic.performEditorAction(action);
                    break;
                default:
                    if (isSuggestionsEnabled()) {
                        ic.finishComposingText();
                    }
                    composingText.setLength(0);
                    ic.commitText("\n", 1);
                    break;
            }
        } else {
            // While shifted, a shiftState below 2 is a one-shot shift and is cleared before the
            // character is typed; the character is upper-cased with the default locale's rules.
            if (getKeyboardView() != null && getKeyboardView().isShifted()) {
                if (shiftState < 2) {
                    getKeyboardView().setShifted(false);
                    setShiftState(0);
                }
                appendText(String.valueOf((char) primaryCode).toUpperCase());
                if (primaryCode == 32 && isSuggestionsEnabled()) {
                    ic.finishComposingText();
                    composingText.setLength(0);
                }
            } else if (primaryCode == 32 && composingText.length() <= 0) {
                appendText(String.valueOf((char) primaryCode));
                if (isSuggestionsEnabled()) {
                    ic.finishComposingText();
                }
            } else {
                appendText(String.valueOf((char) primaryCode));
            }
            // Every space typed with suggestions on ends the composing word, whichever branch
            // above typed it.
            if (primaryCode == 32 && isSuggestionsEnabled()) {
                ic.finishComposingText();
                composingText.setLength(0);
            }
        }
        // Runs only on the "kd-enku" dictionary layout with its view loaded and the emoji popup
        // closed; the lookup is posted so it runs after the current key event has been handled.
        if (getCurrentKeyboard() != null && getCurrentKeyboard().getLanguageCode().compareTo("kd-enku") == 0
                && getKarzanDictView() != null && getKarzanDictView().isLoaded()) {
            if (emojiPopup == null || !emojiPopup.isShowing()) {
                new Handler().post(new TimerTask() {
                    @Override
                    public void run() {
                        // Trailing digits, ASCII punctuation and newlines are stripped before
                        // lowercasing, so "Hello!," is looked up as "hello".
                        String word = getWordBeforeCursor()
                                .replaceAll("[0-9\\!\\\"\\#\\$\\%\\&\\'\\(\\)\\*\\+\\,\\-\\.\\/\\:\\;\\<\\>\\=\\?\\@\\[\\]\\{\\}\\\\\\^\\_\\`\\~\\n]+$",
                                "").toLowerCase();
                        getKarzanDictView().setWordMean(word);
                    }
                });
            }
        } else if (primaryCode == 32 && getCurrentKeyboard().getLanguageCode().compareTo("so") == 0) {
            CharSequence before = ic.getTextBeforeCursor(1, 1);
            String word = getWordBeforeCursor();
            String corrected = KurdishTextConverter.convert(word);
            // Nothing more happens when the character before the caret is a space, the converter
            // leaves the word unchanged and it offers no variants.
            if (before != null && before.length() > 0 && before.charAt(0) == ' '
                    && word != null && word.compareTo(corrected) == 0 && KurdishTextConverter.getVariants().size() == 0) {
                return;
            }
            StringBuilder builder = new StringBuilder().append(corrected).append(" ");
            // Selects the word and its space and replaces them with the converted word and a
            // space; example: "abcd " with the caret at 20 selects 15 to 20, the caret lands at 15
            // after the commit, and a 5-letter result then moves it to 21.
            ic.setSelection(getCursorPosition() - (word.length() + 1), getCursorPosition());
            ic.commitText(builder, 0);
            ic.setComposingRegion(0, 0);
            ic.setSelection(getCursorPosition() + (corrected.length() + 1), getCursorPosition() + (corrected.length() + 1));
            // With variants, the text before the caret is selected again using the original word's
            // length, and the first two variants go to the suggestion bar while the Sorani lock
            // view is shown; a pick in that bar arrives in onSuggestionPicked.
            if (KurdishTextConverter.getVariants().size() > 0) {
                ic.setSelection(getCursorPosition() - (word.length() + 1), getCursorPosition());
                if (getInputView().getSuggestionWordBar() != null) {
                    getInputView().getSuggestionWordBar().setVisibility(View.VISIBLE);
                    getInputView().getSuggestionWordBar().setFirstSuggestion(KurdishTextConverter.getVariants().get(0));
                    getInputView().getSuggestionWordBar().setSecondSuggestion(KurdishTextConverter.getVariants().get(1));
                }
                if (getInputView().getSoraniLockView() != null && getInputView().getSoraniLockView().getVisibility() == View.GONE) {
                    getInputView().getSoraniLockView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Logs the candidate label the same way as logMenuSelect, with content type "CandidateMenu",
     * or nothing while analytics is null.
     */
    public void logCandidateSelect(String item) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CandidateMenu");
        if (analytics != null) {
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * For text fields, recomputes suggestionsEnabled with the same variation rules as
     * onStartInput; other input classes keep the previous value. The candidate strip is touched
     * only when its visibility differs from the requested one: it is then made visible only if
     * VISIBLE was requested and suggestions are enabled, and hidden with GONE otherwise. Example:
     * a GONE strip in a password field stays GONE even when VISIBLE is requested.
     */
    public void setSuggestionVisibility(int visibility) {
        if (getCurrentInputEditorInfo() != null) {
            switch (getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_MASK_CLASS) {
                case EditorInfo.TYPE_CLASS_TEXT:
                    suggestionsEnabled = getCurrentKeyboard() != null && getCurrentKeyboard().isSuggestionsSupported()
                            && KeyboardSettings.isShowSuggestions();
                    int variation = getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_MASK_VARIATION;
                    // disable suggestions for password variations
                    if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                            || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        suggestionsEnabled = false;
                    // disable suggestions for e-mail addresses
                    if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        suggestionsEnabled = false;
                    // URI and filter fields follow the keyboard setting
                    if (variation == EditorInfo.TYPE_TEXT_VARIATION_URI
                            || variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER)
                        suggestionsEnabled = getCurrentKeyboard() != null && getCurrentKeyboard().isSuggestionsSupported()
                                && KeyboardSettings.isShowSuggestions();
                    if ((getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                        suggestionsEnabled = false;
                        fullscreenFlag = isFullscreenMode();
                    }
                    break;
            }
        }
        if (getCandidateView() != null) {
            if (getCandidateView().getVisibility() != visibility) {
                if (suggestionsEnabled && visibility == View.VISIBLE)
                    getCandidateView().setVisibility(View.VISIBLE);
                else
                    getCandidateView().setVisibility(View.GONE);

            }
        }

    }

    /**
     * Null is ignored, so a lookup that misses in the keyboards map leaves the current layout in
     * place.
     */
    public void setCurrentKeyboard(CharacterData currentKeyboard) {
        if (currentKeyboard != null)
            this.currentKeyboard = currentKeyboard;
    }

    /**
     * Maps the state onto the composer's capitalization: 3 sets all upper case, 1 or 2 capitalizes
     * only the first letter, and 0 or below clears both.
     */
    public void setShiftState(int state) {
        shiftState = state;
        if (state == 3) {
            wordComposer.setAllUpperCase(true);
        } else if (state > 0) {
            wordComposer.setAllUpperCase(false);
            wordComposer.setFirstCharCapitalized(true);
        } else {
            wordComposer.setAllUpperCase(false);
            wordComposer.setFirstCharCapitalized(false);
        }
    }

    /**
     * Commits text with the caret after it; a missing connection ends in a caught and printed
     * NullPointerException instead of an exception reaching the caller.
     */
    public void commitTextSafe(String text) {
        try {
            getCurrentInputConnection().commitText(text, 1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the keyboard through the input method manager using this window's token; any failure
     * is caught and printed.
     */
    public void showSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(getWindow().getWindow().getAttributes().token, 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Shows the selection dialog filled with the selected text, or with the whole field text when
     * nothing is selected. It returns if the dialog is already showing, and on BadTokenException
     * builds a new dialog and tries once more.
     */
    public void showSelectionPopup() {
        if (selectionPopup == null) {
            selectionPopup = new PopUpDialog(this, getInputView());
            selectionPopup.setAnimationStyle(R.style.PopupThemesAnimation);

        } else {
            if (selectionPopup.isShowing()) {
                return;
            }
        }
        try {
            selectionPopup.show();
            selectionPopup.setText(getSelectedText().length() > 0 ? getSelectedText() : getAllText());
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            selectionPopup = new PopUpDialog(this, getInputView());
            selectionPopup.setAnimationStyle(R.style.PopupThemesAnimation);
            selectionPopup.show();
            selectionPopup.setText(getSelectedText().length() > 0 ? getSelectedText() : getAllText());
        }

    }
}
