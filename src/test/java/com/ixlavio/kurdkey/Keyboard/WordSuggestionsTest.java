/*
 * Tests word suggestions on the candidate bar. Each typed character is a key tap, followed by a
 * selection report to the service as the framework would send it, and a wait for the background
 * suggestion thread and the main looper before the bar is read. Picking a candidate is a timed
 * touch: a short one commits and learns the word, and a long one removes a learned word. Learned
 * counts are read back through UserDictionary for the active language.
 */
package com.ixlavio.kurdkey.Keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.KeyboardHarness;
import com.ixlavio.kurdkey.KurdKeyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dictionary.UserDictionary;
import app.layouts.DictionaryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Word suggestions while typing on the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class WordSuggestionsTest {
    /**
     * The harness of the current test, and the last selection reported to the service, which
     * starts at 0 and 0.
     */
    private KeyboardHarness k;
    private int selStart, selEnd;

    @Before
    public void startDictionaries() {
        // Each test has new app files, but DictionaryManager keeps the folder it was first
        // given: start it as a new process does.
        ReflectionHelpers.setStaticField(DictionaryManager.class, "dictDir", null);
        DictionaryManager.initialize(RuntimeEnvironment.getApplication());
    }

    private void open() throws InterruptedException {
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // The dictionaries load in AsyncTasks, which run one after another.
        CountDownLatch loaded = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after the
        // dictionary loads queued before it, and waiting on it waits for them.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }

    // Tells the service the field's new selection, as the host's input method manager does.
    private void report() {
        Editable e = k.field.getText();
        int start = Selection.getSelectionStart(e), end = Selection.getSelectionEnd(e);
        // Only a real change is reported, with the stored pair as the old selection and the
        // field's composing span; the new pair is then kept for the next call.
        if (start != selStart || end != selEnd)
            k.ime.onUpdateSelection(selStart, selEnd, start, end,
                    BaseInputConnection.getComposingSpanStart(e), BaseInputConnection.getComposingSpanEnd(e));
        selStart = start;
        selEnd = end;
    }

    // Waits for the suggestion worker, then for what it posted to the main thread.
    private void settle() {
        HandlerThread worker = ReflectionHelpers.getField(k.ime, "handlerThread");
        // The worker's looper can be null before its thread has started, and then only the main
        // looper is run.
        if (worker.getLooper() != null)
            shadowOf(worker.getLooper()).idle();
        KeyboardHarness.idle();
    }

    private void type(String text) {
        // Each character gets its own tap, report and settle, so any candidate list the test reads
        // matches the text up to that key.
        for (char c : text.toCharArray()) {
            k.tap(c);
            report();
            settle();
        }
    }

    private LinearLayout candidateBar() {
        return (LinearLayout) k.ime.getCandidateView().getChildAt(0);
    }

    private List<String> candidates() {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < candidateBar().getChildCount(); i++)
            words.add(((TextView) candidateBar().getChildAt(i)).getText().toString());
        return words;
    }

    // Touches the candidate for the given time.
    private void pick(String word, long millis) {
        // The index is -1 if the word is not shown; otherwise the touch is held for millis on the
        // main looper before the up.
        View item = candidateBar().getChildAt(candidates().indexOf(word));
        long down = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        KeyboardHarness.idle();
        report();
        settle();
    }

    @Test
    public void pickedSuggestionIsCommittedLearnedAndFollowedByNextWords() throws Exception {
        open();
        type("hello world ");
        type("hel");
        // "hello" was learned from the earlier typing followed by a space, so it leads the
        // candidates for "hel".
        assertEquals(Arrays.asList("hello", "help", "held"), candidates());
        pick("hello", 20);
        assertEquals("Hello world hello ", k.text());
        // Learned when typed before a space and again when picked.
        assertEquals(2, (int) new UserDictionary(k.ime, "en").getWords().get("hello"));
        // After the pick, the bar offers the word that followed "hello" before, and the next
        // letter is typed after the picked word's space.
        assertEquals(Arrays.asList("world"), candidates());
        type("w");
        assertEquals("Hello world hello w", k.text());
    }

    @Test
    public void removedLearnedWordIsNoLongerSuggested() throws Exception {
        open();
        type("helix ");
        type("heli");
        assertTrue(candidates().contains("helix"));
        // An 800 ms hold, unlike the 20 ms tap, removes the word from the user dictionary and
        // commits nothing, so the next "x" turns "heli" into "helix".
        pick("helix", 800);
        assertFalse(new UserDictionary(k.ime, "en").contains("helix"));
        type("x");
        assertEquals("Helix helix", k.text());
        assertFalse(candidates().contains("helix"));
    }

    @Test
    public void kurdishWordIsSuggestedAndLearned() throws Exception {
        KurdKeyApplication.getInstance().getDatabase().setSelectedLocale("ku");
        open();
        assertEquals("kbd_kurdish", k.ime.getCurrentKeyboard().getName());
        // The Kurdish letters are tapped by their own codes on the default Kurdish layout.
        type("سڵا");
        assertTrue(candidates().contains("سڵاو"));
        pick("سڵاو", 20);
        assertEquals("سڵاو ", k.text());
        assertTrue(new UserDictionary(k.ime, "ku").contains("سڵاو"));
    }
}
