/*
 * Types through the key views' touch handling on a keyboard opened by the harness and checks the
 * field's text and the keyboard's state: letters with a capital at the empty field, enter, delete
 * with repeat and swipe, shift and caps lock, page switching, number fields, long-press
 * alternatives and swipes, the preview bubble, the picker, settings and themes keys, font changes,
 * key sounds, and a saved key order with move mode. Two shadows record whether the input-method
 * picker was shown and which sound effects played; both keep static state that their tests reset
 * before use. touch builds a MotionEvent with a given down time, so touch calls sharing one down
 * time form one gesture, and restartInput makes the service start input again after the field's
 * options change.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixlavio.kurdkey.Setting.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.keyboard.view.KeyUtils;
import app.keyboard.view.KeyView;
import app.popup.KeyPreviewPopup;
import app.popup.MultiCharacterPopup;
import app.settings.KeyboardSettings;
import storage.KeyboardStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Typing through the key views' touch path. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TypingTest.PickerShadow.class, TypingTest.ClickShadow.class})
public class TypingTest {
    /** Records the input-method picker, which Robolectric's shadow does not. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so it keeps its value between tests; the picker test sets it false before
         * pressing.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    /** Records the sound effects played. */
    @Implements(AudioManager.class)
    public static class ClickShadow extends ShadowAudioManager {
        /**
         * Static and shared by all tests; the sound test clears it first.
         */
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            effects.add(effect);
        }
    }

    @Test
    public void lettersAndSpacesAreTypedWithACapitalAtTheEmptyField() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        k.type("hi yo");
        assertEquals("Hi yo", k.text());
    }

    @Test
    public void enterPerformsTheEditorActionOrTypesANewline() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        int[] action = {0};
        // The listener stores the action id and consumes it only when the id is positive.
        k.field.setOnEditorActionListener((v, id, e) -> (action[0] = id) > 0);
        k.field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        restartInput(k);
        // Code 10 is enter; with IME_ACTION_SEARCH it runs the search action rather than typing.
        k.tap(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);

        action[0] = 0;
        k.field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        restartInput(k);
        k.type("a");
        k.tap(10);
        k.type("b");
        // In a multi-line field enter types a newline and runs no action, and b after the newline
        // stays lower case.
        assertEquals("A\nb", k.text());
        assertEquals(0, action[0]);
    }

    @Test
    public void deleteRemovesACharacterAndWholeWordsWhenHeldOrSwipedUp() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // The field's window has the focus, as on a device, so it takes the delete key events.
        ReflectionHelpers.callInstanceMethod(k.field.getViewRootImpl(), "windowFocusChanged", ClassParameter.from(boolean.class, true));
        k.type("one two three fours");
        // Code -5 deletes one character, the s of fours.
        k.tap(-5);
        assertEquals("One two three four", k.text());
        // Repeats every 150 ms after the long press: four characters, then a word.
        k.press(-5, 1000);
        // Holding removes "four" one character at a time and then "three " as a whole word,
        // leaving "One two ".
        assertEquals("One two ", k.text());
        swipeUp(k.key(-5));
        // A swipe up on delete removes the word before the caret, here "two ".
        assertEquals("One ", k.text());
        // The word before the caret goes, not the last word of the field.
        k.field.setText("One two three");
        k.field.setSelection(7);
        swipeUp(k.key(-5));
        // With the caret at 7, just after "two", only "two" goes; both spaces stay around it.
        assertEquals("One  three", k.text());
    }

    private static void swipeUp(KeyView key) {
        long down = SystemClock.uptimeMillis();
        // Down inside the key, then moving to y -20 and lifting at -100: the finger leaves the key
        // upward within one gesture.
        touch(key, down, MotionEvent.ACTION_DOWN, 20, 60);
        touch(key, down, MotionEvent.ACTION_MOVE, 20, -20);
        touch(key, down, MotionEvent.ACTION_UP, 20, -100);
        KeyboardHarness.idle();
    }

    @Test
    public void shiftCapitalisesOneLetterAndADoubleTapLocksCaps() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        KeyView shift = k.key(-1);
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(shift, down, MotionEvent.ACTION_DOWN, 5, 5);
            touch(shift, down, MotionEvent.ACTION_UP, 5, 5);
            // 50 ms between the two taps, so they count as a double tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The shift state the test takes as caps lock.
        assertEquals(3, (int) ReflectionHelpers.getField(k.ime, "shiftState"));
        k.type("ab");
        // The label stays capital after two letters, so the lock outlasts typing.
        assertEquals("B", k.key('b').getKeyLabel());
        k.tap(-1);
        k.type("c");
        k.tap(-1);
        k.type("de");
        // Shift in lock releases it, so c is lower case; the next shift capitalises only D, and e
        // is lower case again.
        assertEquals("ABcDe", k.text());
    }

    @Test
    public void pageKeysSwitchPagesAndBack() {
        KurdKeyApplication.getInstance().getDatabase().setSelectedLocale("ku");
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // assertSame checks the exact keyboard object from the service's map, not an equal copy.
        assertSame(k.ime.getKeyboardById("ku"), k.keyboardView().getKeyboard());
        k.tap(-2);
        assertSame(k.ime.getKeyboardById("ku_symbol"), k.keyboardView().getKeyboard());
        // -2 moved to the symbol page, where 1633 types ١; -100 then opens the shared number page.
        k.tap(1633);
        k.tap(-100);
        assertSame(k.ime.getKeyboardById("default_number"), k.keyboardView().getKeyboard());
        k.tap('2');
        k.tap(-2);
        // -2 on the number page returns to the Kurdish page; -3 goes to ku_shift and a second -3
        // back, and neither page switch types anything.
        assertSame(k.ime.getKeyboardById("ku"), k.keyboardView().getKeyboard());
        k.tap(-3);
        assertSame(k.ime.getKeyboardById("ku_shift"), k.keyboardView().getKeyboard());
        k.tap(-3);
        assertSame(k.ime.getKeyboardById("ku"), k.keyboardView().getKeyboard());
        assertEquals("١2", k.text());
    }

    @Test
    public void numberFieldGetsTheNumberPage() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_NUMBER);
        // A number-class field opens directly on the number page.
        assertSame(k.ime.getKeyboardById("default_number"), k.keyboardView().getKeyboard());
        k.type("42");
        assertEquals("42", k.text());
    }

    @Test
    public void longPressTypesTheAlternativeOrItsRowsChoiceAndARightSwipeTheFirst() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Holding q for 500 ms types its alternative 1 instead of q.
        k.press('q', 500);
        assertEquals("1", k.text());

        KeyView e = k.key('e');
        long down = SystemClock.uptimeMillis();
        touch(e, down, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding e for 500 ms opens its row of alternatives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MultiCharacterPopup row = k.keyboardView().getPopupMultiCharacters();
        assertTrue(row.isShowing());
        // The fifth alternative is ë; its screen position is used so the move and up land on it
        // although they are sent to the e key.
        View last = row.multiCharView.charList.getChildAt(4);
        assertEquals("ë", ((TextView) last).getText().toString());
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        touch(e, down, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5);
        touch(e, down, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        KeyboardHarness.idle();
        assertFalse(row.isShowing());
        assertEquals("1ë", k.text());

        down = SystemClock.uptimeMillis();
        touch(e, down, MotionEvent.ACTION_DOWN, 5, 5);
        // A right swipe from x 5 to 165 on e types its first alternative, 3.
        touch(e, down, MotionEvent.ACTION_MOVE, 85, 5);
        touch(e, down, MotionEvent.ACTION_UP, 165, 5);
        KeyboardHarness.idle();
        assertEquals("1ë3", k.text());

        // A finger on the row itself: the event is the row's own, its raw position the screen's.
        touch(k.key('u'), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        KeyboardHarness.touchOwn(row.multiCharView.charList, row.multiCharView.charList.getChildAt(4), MotionEvent.ACTION_UP);
        KeyboardHarness.idle();
        // On u the fifth alternative is ü.
        assertEquals("1ë3ü", k.text());
    }

    @Test
    public void previewBubbleShowsThePressedKey() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        KeyView w = k.key('w');
        long down = SystemClock.uptimeMillis();
        touch(w, down, MotionEvent.ACTION_DOWN, 5, 5);
        // The preview popup is a private field of the keyboard view, read by reflection.
        KeyPreviewPopup preview = ReflectionHelpers.getField(k.keyboardView(), "popupPreview");
        assertTrue(preview.isShowing());
        // The label's id comes from the theme manager under the name popupCharacters.
        TextView label = preview.previewView.findViewById(KurdKeyApplication.getInstance().getThemeManager().getViewId("popupCharacters"));
        // The bubble shows W because the empty field capitalises.
        assertEquals("W", label.getText().toString());
        touch(w, down, MotionEvent.ACTION_UP, 5, 5);
        KeyboardHarness.idle();
        assertFalse(preview.isShowing());
    }

    @Test
    public void pickerSettingsAndThemesKeys() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        PickerShadow.shown = false;
        // Holding the key with code 8790 for 500 ms shows the input-method picker.
        k.press(8790, 500);
        assertTrue(PickerShadow.shown);
        k.tap(-2);
        k.tap(125);
        // After -2, code 125 starts the settings activity and -24 the themes activity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        k.tap(-24);
        assertEquals(ThemesActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontChangeRedrawsTheKeys() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        Typeface before = k.keyboardView().getFont();
        KurdKeyApplication.getInstance().getFontManager().saveSelectedFont("Rabar_015.ttf", Typeface.BOLD, "assets");
        // Saving a font makes the keyboard redraw through posted work, so the looper runs before
        // the checks.
        KeyboardHarness.idle();
        Typeface font = KurdKeyApplication.getInstance().getFontManager().getTypeface();
        assertNotSame(before, font);
        // The font is checked on each key's private label paint.
        TextPaint paint = ReflectionHelpers.getField(k.key('a'), "keyLabelPaint");
        assertSame(font, paint.getTypeface());
        // The new keys still show the shift of the empty field.
        assertEquals("A", k.key('a').getKeyLabel());
    }

    @Test
    public void keyDownPlaysTheClickWhenKeySoundIsOn() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        ClickShadow.effects.clear();
        k.type("a ");
        k.tap(-5);
        KeyboardSettings.setKeyPressSound(false);
        k.tap('b');
        // "a " plays the standard and spacebar effects and delete its own; with key sound off b
        // plays none, so exactly three effects are recorded.
        assertEquals(List.of(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR, AudioManager.FX_KEYPRESS_DELETE), ClickShadow.effects);
    }

    @Test
    public void savedKeyOrderStillTypesAndKeysMoveOnlyInMoveMode() {
        // q and w swapped for the English layout of version 1.
        KeyboardStore.saveKeyboard(RuntimeEnvironment.getApplication(), "kbd_english_qwerty_1", new int[]{11, 10});
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Row 1 now starts with w, and typing "qw" still gives "Qw", since keys type by code, not
        // position.
        assertSame(k.key('w'), k.keyboardView().getRows().get(1).getKeysView().get(0));
        k.type("qw");
        assertEquals("Qw", k.text());

        KeyUtils.setMoveMode(true, k.keyboardView());
        KeyboardHarness.idle();
        // In move mode a tap picks the key up and hides it instead of typing.
        k.tap('e');
        // Read while move mode is still on.
        boolean picked = k.key('e').getVisibility() == View.GONE;
        KeyUtils.setMoveMode(false, k.keyboardView());
        KeyboardHarness.idle();
        assertTrue(picked);
        k.tap('e');
        // With move mode off e types again after the earlier letters.
        assertEquals("Qwe", k.text());
    }

    private static void restartInput(KeyboardHarness k) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = k.field.onCreateInputConnection(info);
        // The service's private doStartInput runs with restarting true on the field's new
        // connection and EditorInfo.
        ReflectionHelpers.callInstanceMethod(k.ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, true));
        KeyboardHarness.idle();
    }

    private static void touch(View key, long down, int action, float x, float y) {
        // The event time is now and the down time is passed in, so several calls can share one
        // gesture.
        key.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
