/*
 * Tests the space key's language popup and swipes, adding a language, and the layout list, by
 * sending synthetic touches through KeyboardHarness. Holding the space key (code 32) for 600 ms of
 * main-looper time opens the popup, and choose slides onto a button and lifts there. A vertical
 * swipe steps to the next or previous active language. keyboard() checks that the service and its
 * view hold the same keyboard and returns "locale:name", for example "ku:kbd_kurdish". Several
 * tests change the layout database before opening the harness, so the keyboard is built from that
 * state.
 */
package com.ixlavio.kurdkey.Keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlavio.kurdkey.AddLanguageActivity;
import com.ixlavio.kurdkey.KeyboardHarness;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;
import com.ixlavio.kurdkey.SoraniGuideActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.keyboard.popup.LanguagePopupView;
import app.layouts.LayoutDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language popup and swipes of the space key, adding languages, the layout list. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {
    /**
     * The application's layout database; changes made to it before KeyboardHarness.open decide
     * which languages and layouts the keyboard starts with.
     */
    private final LayoutDatabase db = KurdKeyApplication.getInstance().getDatabase();
    private KeyboardHarness k;

    private static void step(long millis) {
        // The main looper is paused, so delayed work such as the long-press timer runs only when
        // its time is stepped past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // The event time is always now, while every event of one gesture shares the same down
        // time.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Holds the space key until the language popup opens, slides onto the named button (the key
     * forwards the moves to the popup) and lifts there. Returns the popup's labels.
     */
    private List<String> choose(String name) {
        View key = k.key(32);
        long down = SystemClock.uptimeMillis();
        touch(key, MotionEvent.ACTION_DOWN, 10, 10, down);
        // Holding 600 ms of looper time fires the long press that opens the language popup.
        step(600);
        LinearLayout list = k.keyboardView().getPopupLanguages().getLanguagesView().languageList;
        List<String> names = new ArrayList<>();
        // If no button carries the name, the position stays (0, 0) and the finger moves to (1, 0).
        int[] at = new int[2];
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = (TextView) list.getChildAt(i);
            names.add(button.getText().toString());
            if (names.get(i).equals(name)) {
                button.getLocationOnScreen(at);
                // Targets the vertical centre of the matching button; the move below goes one
                // pixel in from its left screen edge.
                at[1] += button.getHeight() / 2;
            }
        }
        // The move is sent to the space key at the button's screen position; the key passes moves
        // on to the open popup, and lifting there selects that button.
        touch(key, MotionEvent.ACTION_MOVE, at[0] + 1, at[1], down);
        step(20);
        touch(key, MotionEvent.ACTION_UP, at[0] + 1, at[1], down);
        KeyboardHarness.idle();
        return names;
    }

    private static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 5, 5, down);
        touch(v, MotionEvent.ACTION_UP, 5, 5, down);
        KeyboardHarness.idle();
    }

    private void swipe(float dy) {
        View key = k.key(32);
        long down = SystemClock.uptimeMillis();
        touch(key, MotionEvent.ACTION_DOWN, 10, 10, down);
        for (int i = 1; i <= 4; i++) {
            step(10);
            // Four moves 10 ms apart, each a quarter of dy: for dy of -300, y goes 10, -65, -140,
            // -215, -290, and the finger lifts at -290.
            touch(key, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 4, down);
        }
        touch(key, MotionEvent.ACTION_UP, 10, 10 + dy, down);
        KeyboardHarness.idle();
    }

    private String keyboard() {
        // Fails if the service and its view disagree on the current keyboard.
        assertEquals(k.ime.getCurrentKeyboard(), k.keyboardView().getKeyboard());
        return db.getSelectedLocale() + ":" + k.ime.getCurrentKeyboard().getName();
    }

    @Test
    public void popupListsActiveLanguagesAndAppliesTheChosenOne() {
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // "Add Language" comes first, followed by the active languages, and choosing a language
        // types nothing into the field.
        assertEquals(Arrays.asList("Add Language", "English", "کوردی"), choose("کوردی"));
        assertEquals("ku:kbd_kurdish", keyboard());
        assertEquals("", k.text());
        // A finger on the popup itself: the event is the popup's own, its raw position the screen's.
        touch(k.key(32), MotionEvent.ACTION_DOWN, 10, 10, SystemClock.uptimeMillis());
        step(600);
        LanguagePopupView popup = k.keyboardView().getPopupLanguages().getLanguagesView();
        View english = popup.languageList.getChildAt(1);
        // touchOwn sends the events to the popup itself, with their raw position at the English
        // button.
        KeyboardHarness.touchOwn(popup, english, MotionEvent.ACTION_DOWN);
        KeyboardHarness.touchOwn(popup, english, MotionEvent.ACTION_UP);
        KeyboardHarness.idle();
        assertEquals("en:kbd_english_qwerty", keyboard());
    }

    @Test
    public void swipesSelectNextAndPreviousLanguage() {
        db.setActiveLayout(3, 1); // Arabic: English, العربية, کوردی
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // An upward swipe moves forward through the list, from English to Arabic.
        swipe(-300);
        assertEquals("ar:kbd_arabic", keyboard());
        // A downward swipe moves back to English.
        swipe(300);
        assertEquals("en:kbd_english_qwerty", keyboard());
        // A swipe goes on from a language chosen in the popup.
        choose("کوردی");
        // From Kurdish, the last in the list, an upward swipe wraps around to English.
        swipe(-300);
        assertEquals("en:kbd_english_qwerty", keyboard());
    }

    @Test
    public void addLanguageEnablesArabicAndTheKeyboardReloads() {
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Choosing "Add Language" starts AddLanguageActivity.
        choose("Add Language");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddLanguageActivity.class.getName(), started.getComponent().getClassName());
        k.ime.hideWindow();
        AddLanguageActivity activity = Robolectric.buildActivity(AddLanguageActivity.class, started).setup().get();
        // The check boxes sit two levels below the activity's content view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        // Kept to show below that the service rebuilt its input view after the change.
        View inputView = k.ime.getInputView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((CheckBox) rows.getChildAt(i)).getText().toString().equals("العربية"))
                tap(rows.getChildAt(i));
        }
        // The service got com.ixlavio.kurdkey.languages.change and built its keyboard again.
        assertNotSame(inputView, k.ime.getInputView());
        KeyboardHarness.behindSignatureCheck(k.ime);
        k.ime.showWindow(true);
        KeyboardHarness.idle();
        // Arabic now appears between English and Kurdish.
        assertEquals(Arrays.asList("Add Language", "English", "العربية", "کوردی"), choose("العربية"));
        assertEquals("ar:kbd_arabic", keyboard());
    }

    @Test
    public void soraniGuideShowsTheFirstTimeSoraniIsChosen() {
        // Kurdish is set to the Sorani layout before the keyboard opens, so choosing Kurdish
        // selects it.
        db.setSelectedLayout("ku", "kbd_kurdish_so_qwerty");
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        choose("کوردی");
        assertEquals("ku:kbd_kurdish_so_qwerty", keyboard());
        // The guide starts on the first choice of Sorani only; choosing Kurdish again starts no
        // activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SoraniGuideActivity.class.getName(), started.getComponent().getClassName());
        choose("English");
        choose("کوردی");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void layoutListStoresAndAppliesTheChosenLayout() {
        db.setSelectedLocale("ku");
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Pressing key -32 opens the list of the current language's layouts in a popup.
        k.press(-32, 600);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Back closes the open list.
        k.ime.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        k.press(-32, 600);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup list = popup.getContentView().findViewById(R.id.radioGroup);
        // Kurdish has three layouts; the first is checked, and the check shows as radio button id
        // 0.
        assertEquals(3, list.getChildCount());
        assertEquals("1-Kurdish", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(0, list.getCheckedRadioButtonId());
        assertEquals("3-Sorani QWERTY", ((TextView) list.getChildAt(2)).getText().toString());
        tap(list.getChildAt(2));
        assertEquals("ku:kbd_kurdish_so_qwerty", keyboard());
        // The choice is stored in the database as well as applied to the keyboard, and the popup
        // closes.
        assertEquals("kbd_kurdish_so_qwerty", db.getSelectedLayout("ku"));
        assertFalse(popup.isShowing());
        KeyboardHarness.behindSignatureCheck(k.ime);
        k.ime.setInputView(k.ime.onCreateInputView());
        // An input view created afresh builds the stored layout.
        assertEquals("kbd_kurdish_so_qwerty", k.ime.getCurrentKeyboard().getName());
    }
}
