/*
 * Drives the real settings screen and checks that each change reaches the running keyboard: the
 * number row, the candidate bar, the preview bubble, the number keys of the Kurdish page, two
 * sliders, and a value that must survive a restart. The control helper builds a new settings
 * activity for each lookup and finds a widget by its preference key used as view tag; toggle
 * clicks a check box and runs the main looper so the reactions finish. Two tests call reopen
 * before checking, imitating the window being shown again. KeyboardSettings keeps static state, so
 * after each test its preferences reference is cleared and two values are set back.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixlavio.kurdkey.Setting.SettingsActivity;

import app.keyboard.view.KeyView;
import app.settings.KeyboardSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** The control for a key in a newly opened settings screen. */
    private static <T extends View> T control(String key) {
        // A new screen per lookup, so each control shows the stored value at that moment.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return screen.findViewById(R.id.settings).findViewWithTag(key);
    }

    private static void toggle(String key) {
        // The generic result is cast on assignment, so a key whose control is not a CheckBox fails
        // here with a ClassCastException.
        CheckBox box = control(key);
        box.performClick();
        // Posted work runs now, so the keyboard has reacted before the test checks it.
        KeyboardHarness.idle();
    }

    /** Shows the keyboard window again, as the system does after the service asked for it. */
    private static void reopen(KeyboardHarness k) {
        k.ime.hideWindow();
        k.ime.showWindow(true);
        KeyboardHarness.idle();
    }

    /** A new process starts from the field defaults and opens the preferences again. */
    @After
    public void freshProcessState() {
        // With the static preferences field null the next use must open the preferences again, as
        // a new process would; the setters then give later tests a long-press duration of 300 and
        // a volume of 0.3.
        ReflectionHelpers.setStaticField(KeyboardSettings.class, "prefs", null);
        KeyboardSettings.setLongPressDuration(300);
        KeyboardSettings.setKeyPressSoundVolume(0.3f);
    }

    @Test
    public void numberRowOffRemovesTheNumberRow() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // With the number row the text page has five rows; turning it off leaves four and no key
        // typing '1'.
        assertEquals(5, k.keyboardView().getRows().size());
        toggle("number_row");
        assertEquals(4, k.keyboardView().getRows().size());
        assertNull(k.key('1'));
    }

    @Test
    public void suggestionsOffHidesTheCandidateBar() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // The bar is visible at first and gone only after the window has been shown again.
        assertEquals(View.VISIBLE, k.ime.getCandidateView().getVisibility());
        toggle("show_suggestions");
        reopen(k);
        assertEquals(View.GONE, k.ime.getCandidateView().getVisibility());
    }

    @Test
    public void popupPreviewOffStopsThePreviewBubble() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        assertTrue(previewShownWhilePressed(k));
        toggle("popup_preview");
        assertFalse(previewShownWhilePressed(k));
        // The preview setting does not stop typing: both presses typed q, the first capitalised
        // because the field was empty.
        assertEquals("Qq", k.text());
    }

    private static boolean previewShownWhilePressed(KeyboardHarness k) {
        KeyView key = k.key('q');
        // The bubble is read between DOWN and UP, while the key is held.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        boolean shown = ((PopupWindow) ReflectionHelpers.getField(k.keyboardView(), "popupPreview")).isShowing();
        // The UP comes 20 ms after the down, a short tap rather than a long press.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 5, 0));
        KeyboardHarness.idle();
        return shown;
    }

    @Test
    public void englishNumbersMakeKurdishNumberKeysTypeAsciiDigits() {
        KurdKeyApplication.getInstance().getDatabase().setSelectedLocale("ku");
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // On the Kurdish page the key with code 1633 types ١.
        k.tap(1633);
        assertEquals("١", k.text());
        toggle("key_english_number");
        reopen(k);
        // After the switch and a reopen no key has code 1633, and '1' appends an ASCII digit after
        // the earlier one.
        assertNull(k.key(1633));
        k.tap('1');
        assertEquals("١1", k.text());
    }

    @Test
    public void slidersStoreTheTypesTheKeyboardReads() {
        KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        SeekBar longPress = control("long_press_duration");
        // Progress 500 must reach the keyboard as an int of 500, while volume progress 50 is read
        // back as the float 0.5, a scale of one hundredth.
        longPress.setProgress(500);
        SeekBar volume = control("key_press_sound_volume");
        volume.setProgress(50);
        assertEquals(500, KeyboardSettings.getLongPressDuration());
        assertEquals(0.5f, KeyboardSettings.getKeyPressSoundVolume(), 0.001f);
    }

    @Test
    public void valuesSetInTheScreenHoldAfterARestart() {
        toggle("number_row");
        assertFalse(((CheckBox) control("number_row")).isChecked());
        // Clearing static state and running the application's onCreate again imitates a restart;
        // four rows afterwards show the value was read back from stored preferences.
        freshProcessState();
        KurdKeyApplication.getInstance().onCreate();
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        assertEquals(4, k.keyboardView().getRows().size());
    }
}
