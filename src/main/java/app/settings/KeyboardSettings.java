/*
 * Holds the keyboard's user options in static fields shared across the process, starting from
 * built-in defaults and replaced by values from the private "Settings" SharedPreferences when
 * loadSettings runs. The setters change only the in-memory value and nothing here writes to the
 * preferences, so a set value lasts until the next loadSettings call or process restart unless
 * other code stores it. getPrefs and loadSettings share one lazily created SharedPreferences
 * instance. Callers reading before loadSettings get the defaults below.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyboardSettings {
    /**
     * Created on first use by getPrefs or loadSettings from whichever Context arrives first; later
     * Contexts are ignored once it is set.
     */
    private static SharedPreferences prefs;
    private static boolean keyPressSound = true;
    private static boolean numberRow = true;
    private static boolean keyPressVibration = true;
    private static boolean popupPreview = true;
    private static boolean showSuggestions = true;
    private static boolean nextWordSuggestions = true;

    /**
     * These three numeric defaults also act as the fallbacks in loadSettings, because it passes
     * the current field value as the default for a missing key.
     */
    private static float keyPressSoundVolume = 0.3f;
    private static int keyPressVibrationTime = 5;
    private static int longPressDuration = 300;

    /**
     * Unlike the other switches, these three flags start as false.
     */
    private static boolean autoCorrection = false;
    private static boolean keyAutoCap = true;
    private static boolean keyArabicChar = false;
    private static boolean keyEnglishNumber = false;
    private static boolean keyPopupCharacters = true;
    private static boolean keyLayoutChanger = true;
    private static boolean keyClips = true;

    public static void setKeyPressVibration(boolean keyPressVibration) {
        KeyboardSettings.keyPressVibration = keyPressVibration;
    }

    /**
     * Stored as given with no range check; the default is 5.
     */
    public static void setKeyPressVibrationTime(int keyPressVibrationTime) {
        KeyboardSettings.keyPressVibrationTime = keyPressVibrationTime;
    }

    public static void setKeyLayoutChanger(boolean keyLayoutChanger) {
        KeyboardSettings.keyLayoutChanger = keyLayoutChanger;
    }

   public static void setNextWordSuggestions(boolean nextWordSuggestions) {
        KeyboardSettings.nextWordSuggestions = nextWordSuggestions;
    }

    public static void setNumberRow(boolean numberRow) {
        KeyboardSettings.numberRow = numberRow;
    }

    public static void setKeyPopupCharacters(boolean keyPopupCharacters) {
        KeyboardSettings.keyPopupCharacters = keyPopupCharacters;
    }

    public static void setPopupPreview(boolean popupPreview) {
        KeyboardSettings.popupPreview = popupPreview;
    }

    public static void setShowSuggestions(boolean showSuggestions) {
        KeyboardSettings.showSuggestions = showSuggestions;
    }

    public static int getLongPressDuration() {
        return longPressDuration;
    }

    public static float getKeyPressSoundVolume() {
        return keyPressSoundVolume;
    }

    public static int getKeyPressVibrationTime() {
        return keyPressVibrationTime;
    }

    /**
     * Uses the same null check as loadSettings, so whichever of the two runs first creates the
     * instance and both return it afterwards.
     */
    public static SharedPreferences getPrefs(Context con) {
        if (prefs == null)
            prefs = con.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return prefs;
    }

    public static boolean isKeyArabicChar() {
        return keyArabicChar;
    }

    public static boolean isKeyAutoCap() {
        return keyAutoCap;
    }

    public static boolean isAutoCorrection() {
        return autoCorrection;
    }

    public static boolean isKeyClips() {
        return keyClips;
    }

    public static boolean isKeyEnglishNumber() {
        return keyEnglishNumber;
    }

    public static boolean isKeyPressSound() {
        return keyPressSound;
    }

    public static boolean isKeyPressVibration() {
        return keyPressVibration;
    }

    public static boolean isKeyLayoutChanger() {
        return keyLayoutChanger;
    }

    public static boolean isNextWordSuggestions() {
        return nextWordSuggestions;
    }

    public static boolean isNumberRow() {
        return numberRow;
    }

    public static boolean isKeyPopupCharacters() {
        return keyPopupCharacters;
    }

    public static boolean isPopupPreview() {
        return popupPreview;
    }

    public static boolean isShowSuggestions() {
        return showSuggestions;
    }

    /**
     * Re-reads every option from the preferences on each call, overwriting any value set through
     * the setters since the last load.
     */
    public static void loadSettings(Context con) {
        if (prefs == null)
            prefs = con.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Boolean options fall back to fixed literals that match the field initializers, not to
        // the current value. For example, after setKeyClips(false) with no "key_clips" key stored,
        // loading resets keyClips to true.
        KeyboardSettings.keyPressSound = prefs.getBoolean("key_press_sound", true);
        KeyboardSettings.numberRow = prefs.getBoolean("number_row", true);
        KeyboardSettings.keyPressVibration = prefs.getBoolean("key_press_vibration", true);

        // Numeric options fall back to their current values. For example, if
        // setLongPressDuration(500) ran and no "long_press_duration" key is stored, the duration
        // stays 500 rather than returning to 300.
        KeyboardSettings.keyPressSoundVolume = prefs.getFloat("key_press_sound_volume", keyPressSoundVolume);
        KeyboardSettings.keyPressVibrationTime = prefs.getInt("key_press_vibration_time", keyPressVibrationTime);
        KeyboardSettings.longPressDuration = prefs.getInt("long_press_duration", longPressDuration);

        KeyboardSettings.popupPreview = prefs.getBoolean("popup_preview", true);
        KeyboardSettings.showSuggestions = prefs.getBoolean("show_suggestions", true);
        KeyboardSettings.nextWordSuggestions = prefs.getBoolean("next_word_suggestions", true);

        KeyboardSettings.autoCorrection = prefs.getBoolean("auto_correction", false);
        KeyboardSettings.keyAutoCap = prefs.getBoolean("key_auto_cap", true);
        KeyboardSettings.keyArabicChar = prefs.getBoolean("key_arabic_char", false);
        KeyboardSettings.keyEnglishNumber = prefs.getBoolean("key_english_number", false);
        KeyboardSettings.keyPopupCharacters = prefs.getBoolean("key_popup_characters", true);
        KeyboardSettings.keyLayoutChanger = prefs.getBoolean("key_layout_changer", true);
        KeyboardSettings.keyClips = prefs.getBoolean("key_clips", true);

    }
   

    public static void setKeyArabicChar(boolean keyArabicChar) {
        KeyboardSettings.keyArabicChar = keyArabicChar;
    }

    public static void setKeyAutoCap(boolean keyAutoCap) {
        KeyboardSettings.keyAutoCap = keyAutoCap;
    }

    public static void setAutoCorrection(boolean autoCorrection) {
        KeyboardSettings.autoCorrection = autoCorrection;
    }

    public static void setKeyClips(boolean keyClips) {
        KeyboardSettings.keyClips = keyClips;
    }

    public static void setKeyEnglishNumber(boolean keyEnglishNumber) {
        KeyboardSettings.keyEnglishNumber = keyEnglishNumber;
    }

    /**
     * Stored unchecked; loadSettings keeps this value if the preference key is absent.
     */
    public static void setLongPressDuration(int longPressDuration) {
        KeyboardSettings.longPressDuration = longPressDuration;
    }

    public static void setKeyPressSound(boolean keyPressSound) {
        KeyboardSettings.keyPressSound = keyPressSound;
    }

    /**
     * Stored unchecked, so values outside 0 to 1 pass through to whatever reads
     * getKeyPressSoundVolume; the default is 0.3f.
     */
    public static void setKeyPressSoundVolume(float keyPressSoundVolume) {
        KeyboardSettings.keyPressSoundVolume = keyPressSoundVolume;
    }
}
