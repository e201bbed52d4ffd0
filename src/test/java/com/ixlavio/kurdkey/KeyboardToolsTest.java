/*
 * Exercises the tools of the candidate bar: the options menu and the screens it opens, the resize
 * popup's presets and drag handle, the key-moving overlay, and the text editing panel. Helpers
 * click bar buttons and menu items, then idle the main looper so posted work is done before the
 * checks. Sizes are read back from the app's shared preferences under separate portrait and
 * landscape keys, and key order is read from the letter row of the keyboard view.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.text.InputType;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlavio.kurdkey.Setting.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.keyboard.view.KeyRow;
import app.keyboard.view.KeyView;
import app.popup.ContentViewPopup;
import app.popup.KeyboardOverlayPopup;
import app.popup.ResizablePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardToolsTest {
    /** Clicks tool button i of the candidate bar: 0 options, 1 text editing, 2 text to image. */
    private static void tool(KeyboardHarness k, int i) {
        ((ViewGroup) k.ime.getCandidateView().getChildAt(1)).getChildAt(i).performClick();
        KeyboardHarness.idle();
    }

    /**
     * Opens the options popup, clicks menu entry item, and checks that the click closed the popup.
     */
    private static void menu(KeyboardHarness k, int item) {
        tool(k, 0);
        assertTrue(k.ime.getOptionsPopup().isShowing());
        k.ime.getOptionsPopup().menuView.getChildAt(item).performClick();
        assertFalse(k.ime.getOptionsPopup().isShowing());
        KeyboardHarness.idle();
    }

    /**
     * Takes the next activity started on the application and returns its class name, so each call
     * consumes one start.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void toolButtonOpensMenuWhoseEntriesOpenTheScreens() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        tool(k, 0);
        k.ime.getOptionsPopup().menuView.getChildAt(0).performClick();
        // The first entry starts its screen after a delay: 250 ms in, nothing has started yet, and
        // a further 400 ms idle brings it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        KeyboardHarness.idle();
        assertEquals(SettingsActivity.class.getName(), started());
        menu(k, 1);
        assertEquals(ThemesActivity.class.getName(), started());
    }

    @Test
    public void resizePresetSavesHeightRelaysKeysAndBroadcasts() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        List<String> received = new ArrayList<>();
        // Records every broadcast of the resize action, so the test can check that a preset sends
        // exactly one.
        LocalBroadcastManager.getInstance(k.ime).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("com.ixlavio.kurdkey.kb.resize"));
        int before = k.key('q').getHeight();
        menu(k, 2);
        ResizablePopup resize = ReflectionHelpers.getField(k.ime, "resizePopup");
        assertTrue(resize.isShowing());
        // The 60 preset stores 60 percent of the screen height minus the resize button's top
        // margin and the candidate bar height; a 2000-pixel screen gives 1200 minus those two
        // dimensions.
        resize.resizeView.findViewById(R.id.lasada_60).performClick();
        KeyboardHarness.idle();
        Resources res = k.ime.getResources();
        assertEquals(resize.getScreenHeight() * 60 / 100 - res.getDimensionPixelSize(R.dimen.resize_button_topMargin)
                - res.getDimensionPixelSize(R.dimen.CandidateView_height), prefs().getInt("KeyBoard_Size_portrait", -1));
        assertTrue(k.key('q').getHeight() > before);
        assertEquals(List.of("com.ixlavio.kurdkey.kb.resize"), received);
        // A new harness on a fresh field reads the stored size, so its keys come out as tall as
        // the resized ones.
        assertEquals(k.key('q').getHeight(), KeyboardHarness.open(InputType.TYPE_CLASS_TEXT).key('q').getHeight());
    }

    @Test
    public void dragHandleSavesTheLandscapeHeight() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Turning the display makes the popup save the height under the landscape key.
        shadowOf(((WindowManager) k.ime.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        int inputHeight = k.ime.getInputView().getHeight();
        menu(k, 2);
        ResizablePopup resize = ReflectionHelpers.getField(k.ime, "resizePopup");
        View handle = resize.resizeView.findViewById(R.id.resize_bt);
        int top = resize.resizeView.resizeLayout.getTop();
        // The handle goes down 10 pixels below the layout's top and moves to 20 pixels above it, a
        // rise of 30 pixels.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, top + 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 5, top - 20, 0));
        KeyboardHarness.idle();
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, top - 20, 0));
        KeyboardHarness.idle();
        // The saved landscape height is the input view's height plus the 30-pixel rise minus the
        // candidate bar height, and the portrait key stays unset.
        assertEquals(inputHeight + 30 - k.ime.getResources().getDimensionPixelSize(R.dimen.CandidateView_height),
                prefs().getInt("KeyBoard_Size_landscape", -1));
        assertFalse(prefs().contains("KeyBoard_Size_portrait"));
    }

    private static SharedPreferences prefs() {
        return KurdKeyApplication.getInstance().getPreferences();
    }

    @Test
    public void movedKeyOrderIsSavedWhileCancelAndClosingKeepIt() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // Menu entry 3 shows the move overlay over the keys.
        menu(k, 3);
        KeyboardOverlayPopup move = ReflectionHelpers.getField(k.ime, "movePopup");
        assertTrue(move.isShowing());
        dragFirstBehindSecond(k);
        assertEquals("wqertyuiop", order(k));
        // Button 0 saves the moved order and closes the overlay.
        moveButton(move, 0);
        assertFalse(move.isShowing());
        menu(k, 3);
        dragFirstBehindSecond(k);
        move.dismiss(); // as onStartInputView does for another field
        KeyboardHarness.idle();
        // The second drag would swap w and q back; dismissing drops it, so the saved order still
        // shows.
        assertEquals("wqertyuiop", order(k));
        menu(k, 3);
        dragFirstBehindSecond(k);
        // Button 1 cancels and drops the new drag in the same way.
        moveButton(move, 1);
        assertEquals("wqertyuiop", order(k));
        // A new service reads the saved order, and tapping its first two keys sends w then q, with
        // the first in upper case at the start of the field.
        KeyboardHarness again = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        assertEquals("wqertyuiop", order(again));
        tapRowKey(again, 0);
        tapRowKey(again, 1);
        assertEquals("Wq", again.text());
    }

    private static void moveButton(KeyboardOverlayPopup move, int i) {
        ((ViewGroup) move.moveKeyView.getChildAt(1)).getChildAt(i).performClick();
        KeyboardHarness.idle();
    }

    /** Drags the first key of the letter row onto the third, as the system hands a drag to the keys. */
    private static void dragFirstBehindSecond(KeyboardHarness k) {
        // Row 1 is the letter row, below the number row.
        KeyRow row = k.keyboardView().getRows().get(1);
        View first = row.getChildAt(0);
        // A down on the first key comes before the drag, as a finger does, and the drag events
        // then go to the view's listener with that key as local state, in the order the system
        // sends them.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // Dropping on child 2 leaves the dragged key after the second key, as the order
            // "wqertyuiop" shows.
            k.keyboardView().getMyDragListener().onDrag(row.getChildAt(2), DragEventBuilder.newBuilder().setAction(action).setLocalState(first).build());
        }
    }

    private static void tapRowKey(KeyboardHarness k, int i) {
        View key = k.keyboardView().getRows().get(1).getChildAt(i);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1, 1, 0));
        KeyboardHarness.idle();
    }

    private static String order(KeyboardHarness k) {
        StringBuilder keys = new StringBuilder();
        KeyRow row = k.keyboardView().getRows().get(1);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each key's first code is read as a character, so the row spells its letters in
            // order.
            keys.append((char) ((KeyView) row.getChildAt(i)).getKurdKey().codes[0]);
        }
        return keys.toString();
    }

    @Test
    public void textEditPanelMovesCaretSelectsCopiesAndPastes() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // The field reads "Ab", with the caret after b.
        k.type("ab");
        tool(k, 1);
        ContentViewPopup panel = ReflectionHelpers.getField(k.ime, "layoutPopup");
        assertTrue(panel.isShowing());
        edit(panel, 0);
        // Left puts the caret at 1; select, then right, selects "b" from 1 to 2.
        assertEquals(1, k.field.getSelectionStart());
        edit(panel, 4);
        edit(panel, 3);
        assertEquals(List.of(1, 2), List.of(k.field.getSelectionStart(), k.field.getSelectionEnd()));
        // Copy puts "b" on the clipboard; right then ends the selection at 2, and paste inserts
        // "b" there, giving "Abb".
        edit(panel, 6);
        ClipboardManager clipboard = (ClipboardManager) k.ime.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        edit(panel, 3);
        edit(panel, 8);
        assertEquals("Abb", k.text());
        // Button 9 closes the panel.
        edit(panel, 9);
        assertFalse(panel.isShowing());
    }

    /** Buttons: 0 left, 1 up, 2 down, 3 right, 4 select, 5 select all, 6 copy, 7 cut, 8 paste, 9 close. */
    private static void edit(ContentViewPopup panel, int button) {
        panel.contentView.getChildAt(button).performClick();
        KeyboardHarness.idle();
    }
}
