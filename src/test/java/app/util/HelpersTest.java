/*
 * Unit tests of small helpers under Robolectric: Latin-to-Arabic-script Kurdish conversion and its
 * alternative spellings, GlyphCandidate equality, literal string replacement, a TouchDelegateGroup
 * passing one touch to several delegates, a message-checking exception, and thread factories that
 * name their threads.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.errors.RequiredMessageException;
import app.glyph.GlyphCandidate;
import app.thread.CountingThreadFactory;
import app.thread.NamedThreadFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void latinSoraniBecomesArabicScript() {
        assertEquals("\u0634\u06d5\u0631", KurdishTextConverter.convert("shar"));
        // getVariants reflects the last convert call, and a word with a single spelling leaves it
        // empty.
        assertTrue(KurdishTextConverter.getVariants().isEmpty());
    }

    @Test
    public void wordStartingWithEHasTwoSpellings() {
        // A word with two spellings comes back unchanged from convert, and both spellings are
        // offered through getVariants instead.
        assertEquals("ew", KurdishTextConverter.convert("ew"));
        assertEquals(List.of("\u0626\u06cc\u0648", "\u0626\u06ce\u0648"), KurdishTextConverter.getVariants());
        assertEquals("\new", KurdishTextConverter.convert("\new"));
        // A leading newline is kept at the front of each variant.
        assertEquals(List.of("\n\u0626\u06cc\u0648", "\n\u0626\u06ce\u0648"), KurdishTextConverter.getVariants());
    }

    @Test
    public void glyphCandidatesWithOtherBaselineOrScaleDiffer() {
        RectF box = new RectF(0, 0, 10, 10);
        GlyphCandidate glyph = new GlyphCandidate(1, 2, null, 3, 1, box, true, 'a');
        // Candidates that differ only in the fourth or the fifth constructor argument must not be
        // equal.
        assertNotEquals(glyph, new GlyphCandidate(1, 2, null, 4, 1, box, true, 'a'));
        assertNotEquals(glyph, new GlyphCandidate(1, 2, null, 3, 2, box, true, 'a'));
    }

    @Test
    public void stringReplacerReplacesLiterallyWithoutOverlap() {
        assertEquals("a-b-c", StringReplacer.replaceAll("a.b.c", ".", "-"));
        // Matching runs left to right without overlap: "aa" matches the first two letters of "aaa"
        // and the third is kept, giving "ba"; the "." above is taken literally, not as a pattern.
        assertEquals("ba", StringReplacer.replaceAll("aaa", "aa", "b"));
    }

    @Test
    public void touchDelegateGroupHandsTheTouchToEveryDelegate() {
        Application app = RuntimeEnvironment.getApplication();
        TouchDelegateGroup group = new TouchDelegateGroup(new View(app));
        List<View> touched = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View target = new View(app);
            // The listener returns the result of add, which is true, so each target reports the
            // touch as consumed.
            target.setOnTouchListener((v, event) -> touched.add(v));
            // each delegate moves the event onto its target's centre; the next must see it unmoved
            group.addDelegate(new TouchDelegate(new Rect(100, 100, 200, 200), target));
        }
        // The down event at (150, 150) lies inside both delegates' bounds; the group must return
        // true and reach both targets.
        assertTrue(group.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0)));
        assertEquals(2, touched.size());
    }

    @Test
    public void requiredMessageExceptionRefusesAnEmptyMessage() {
        assertEquals("lost", new RequiredMessageException("lost").getMessage());
        assertThrows(IllegalArgumentException.class, () -> new RequiredMessageException(""));
    }

    @Test
    public void threadFactoriesNameTheirThreads() throws InterruptedException {
        assertEquals("sync", new NamedThreadFactory("sync").newThread(() -> { }).getName());
        // Numbers the threads from 0 in creation order, for example "pool[0]" and then "pool[1]".
        CountingThreadFactory counting = new CountingThreadFactory("pool");
        AtomicBoolean ran = new AtomicBoolean();
        Thread first = counting.newThread(() -> ran.set(true));
        assertEquals("pool[0]", first.getName());
        assertEquals("pool[1]", counting.newThread(() -> { }).getName());
        first.start();
        first.join();
        assertTrue(ran.get());
        // A null name is rejected when the factory is built, not when a thread is made.
        assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null));
    }
}
