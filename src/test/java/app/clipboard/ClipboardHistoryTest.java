/*
 * Robolectric tests of the clipboard history. Text put on the system clipboard is stored in
 * ClipboardMonitor's database only while this keyboard is enabled and default and clips are on.
 * Stored clips are listed, pasted and deleted from ClipsView, and ClipsAdapter reports its rows
 * removed when its cursor goes. Each copy idles the harness so queued clipboard work runs before
 * anything is checked.
 */
package app.clipboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlavio.kurdkey.KeyboardHarness;
import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.clips.ClipsView;
import app.settings.KeyboardSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The keyboard is enabled and is the default input method, as the user set it up. */
    @Before
    public void keyboardEnabledAndDefault() {
        // The same one-entry list serves as both the installed and the enabled input methods.
        List<InputMethodInfo> methods = Collections.singletonList(
                new InputMethodInfo("com.ixlavio.kurdkey", KurdKeyIME.class.getName(), "KurdKey", null));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(methods);
        shadowOf(imm).setEnabledInputMethodInfoList(methods);
        // The short component form of this package's keyboard service, matching the info above.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.ixlavio.kurdkey/.Keyboard.KurdKeyIME");
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
        KeyboardHarness.idle();
    }

    private static List<String> stored() {
        List<String> texts = new ArrayList<>();
        // Reads from the cursor's current row with no moveToFirst, so it expects getClips to start
        // on the first row; the cursor is closed when done.
        try (Cursor cursor = ClipboardMonitor.getDatabase().getClips()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                texts.add(cursor.getString(cursor.getColumnIndex("content")));
            }
        }
        return texts;
    }

    @Test
    public void copiesAreStoredNewestFirstOnce() {
        copy("first");
        copy("second");
        // The repeat is not stored again and does not move up: "first" stays behind "second".
        copy("first");
        assertEquals(List.of("second", "first"), stored());
    }

    @Test
    public void nothingIsStoredWhileAnotherKeyboardIsDefaultOrClipsAreOff() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.example.other/.OtherIME");
        copy("elsewhere");
        assertEquals(List.of(), stored());
        // Restores this keyboard as default, so only the setting can block the next copy.
        keyboardEnabledAndDefault();
        // the settings' own preferences: KeyboardSettings keeps them from the first start
        KeyboardSettings.getPrefs(app).edit().putBoolean("key_clips", false).commit();
        try {
            // Reloaded so the changed preference takes effect before copying.
            KeyboardSettings.loadSettings(app);
            copy("secret");
            assertEquals(List.of(), stored());
        } finally {
            // Removing the key and reloading brings back the default for later tests, even if an
            // assertion failed.
            KeyboardSettings.getPrefs(app).edit().remove("key_clips").commit();
            KeyboardSettings.loadSettings(app);
        }
    }

    @Test
    public void clipsViewListsClipsTapPastesSwipeDeletes() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        copy("first");
        copy("second");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClipsView clips = new ClipsView(activity);
        activity.setContentView(clips);
        KeyboardHarness.idle();
        RecyclerView list = clips.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("second", ((TextView) newest.findViewById(R.id.content)).getText().toString());

        k.field.setText("a b");
        // Caret after the "a"; the tapped clip goes in there, so the caret lands at 1 + 6 = 7.
        k.field.setSelection(1);
        newest.performClick();
        KeyboardHarness.idle();
        assertEquals("asecond b", k.text());
        assertEquals(7, k.field.getSelectionStart());

        // Deletes the newest clip from both the database and the list.
        swipeRight(list, newest);
        assertEquals(List.of("first"), stored());
        assertEquals(1, list.getChildCount());
        assertEquals("first", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void clipsAdapterRemovesItsRowsWhenTheCursorGoesOrIsDeactivated() {
        // Run once dropping the cursor through swapCursor(null) and once deactivating it in place.
        for (boolean swap : new boolean[]{true, false}) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{1});
            cursor.addRow(new Object[]{2});
            ClipsAdapter adapter = new ClipsAdapter(cursor);
            List<Integer> removed = new ArrayList<>();
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int start, int count) {
                    removed.add(count);
                }
            });
            if (swap) {
                adapter.swapCursor(null);
            } else {
                cursor.deactivate();
            }
            // A single removal event covers both rows, not one event per row.
            assertEquals(List.of(2), removed);
        }
    }

    /** A finger drags the row to the right across the list and lifts. */
    private static void swipeRight(RecyclerView list, View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10 px in from the left edge at the row's middle. Moves then go right in 40 px
        // steps 10 ms apart up to the full width, where the finger lifts.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= list.getWidth(); x += 40) {
            SystemClock.sleep(10);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Several idles let the work queued by the swipe and the deletion run before the caller
        // asserts.
        for (int i = 0; i < 5; i++) {
            KeyboardHarness.idle();
        }
    }
}
