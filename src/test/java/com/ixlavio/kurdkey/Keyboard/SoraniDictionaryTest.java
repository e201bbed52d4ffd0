/*
 * Drives the keyboard with Sorani Kurdish selected. Latin letters typed on the Sorani QWERTY
 * layout must become Arabic-script words when space is pressed, and the word bar and lock view
 * must then offer two spellings of the last word. A swipe up on the space key must enter the
 * English-Kurdish dictionary mode, whose panel shows the word before the caret and its meaning.
 * Each test opens the service through KeyboardHarness and reads the field's text after typing.
 */
package com.ixlavio.kurdkey.Keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.KeyboardHarness;
import com.ixlavio.kurdkey.KurdKeyApplication;

import java.time.Duration;
import java.util.Arrays;

import app.util.KurdishTextConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sorani spelling on the Sorani QWERTY layout and the English-Kurdish dictionary mode. */
@RunWith(RobolectricTestRunner.class)
public class SoraniDictionaryTest {
    /**
     * Reads the label of child i of a suggestion or dictionary row; the cast assumes every child
     * is a TextView.
     */
    private static String text(LinearLayout bar, int i) {
        return ((TextView) bar.getChildAt(i)).getText().toString();
    }

    @Test
    public void spaceSpellsTheWordInSoraniAndTheBarOffersBothSpellings() {
        KurdKeyApplication.getInstance().getDatabase().setSelectedLocale("ku");
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // As the layout list does.
        KurdKeyApplication.getInstance().getDatabase().setSelectedLayout("ku", "kbd_kurdish_so_qwerty");
        // Setting the database as well as the live service lets the choice outlast a new input
        // start, as the last step of this test checks.
        k.ime.switchKeyboard("ku", "kbd_kurdish_so_qwerty");
        k.type("shar ");
        assertEquals("شەر ", k.text());
        k.type("hawar ");
        LinearLayout bar = k.ime.getInputView().getSuggestionWordBar();
        View lock = k.ime.getInputView().getSoraniLockView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, lock.getVisibility());
        // After "hawar " the bar holds two spellings of the last word; child 1, the second
        // spelling, is tapped below.
        assertEquals("حەوەر|هەوەر", text(bar, 0) + "|" + text(bar, 1));
        long tap = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at the same point make a tap that replaces the converted
        // word with this spelling and hides both the bar and the lock view.
        bar.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(tap, tap + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        KeyboardHarness.idle();
        assertEquals("شەر هەوەر ", k.text());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, lock.getVisibility());
        // The next field keeps the layout's suggestions off.
        KeyboardHarness.open(k.ime, InputType.TYPE_CLASS_TEXT);
        // Reopening the same service on a new field must leave suggestions off for this layout.
        assertEquals(false, k.ime.getCurrentKeyboard().isSuggestionsSupported());
    }

    @Test
    public void bothSpellingsKeepALeadingLineBreak() {
        // The return value is not used; convert leaves its spellings for getVariants to read, and
        // each one must keep the leading newline.
        KurdishTextConverter.convert("\nhawar");
        assertEquals(Arrays.asList("\nحەوەر", "\nهەوەر"), KurdishTextConverter.getVariants());
    }

    @Test
    public void dictionaryModeShowsTheMeaningOfTheWordBeforeTheCaret() {
        KurdKeyApplication.getInstance().getDatabase().setActiveLayout(6, 1); // English → Kurdî
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Swipe up on the space key: from English to the next language, the dictionary.
        View key = k.key(32);
        long down = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and then moves up 75 pixels every 10 ms, through 225 and
        // 150, lifting at 0: a 300-pixel swipe up that the space key takes as a change of
        // language.
        key.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            key.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, 300 - i * 75, 0));
        }
        KeyboardHarness.idle();
        assertEquals("kbd_dictionary_enku", k.keyboardView().getKeyboard().getName());
        LinearLayout dict = k.ime.getKarzanDictView();
        assertEquals(View.VISIBLE, dict.getVisibility());
        k.type("water");
        // Child 0 echoes the word before the caret and child 1 gives its meaning; a word missing
        // from the dictionary shows the not-found text.
        assertEquals("water|ئاو", text(dict, 0) + "|" + text(dict, 1));
        k.type(" qqq");
        assertEquals("qqq|Nothing found", text(dict, 0) + "|" + text(dict, 1));
    }
}
