package com.ixlavio.kurdkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;

import java.time.Duration;
import java.util.HashMap;

import app.keyboard.ui.CharacterData;
import app.keyboard.view.KeyRow;
import app.keyboard.view.KeyView;
import app.theme.ThemeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs the keyboard service as the host does, behind its signature check: the app's package
 * gets a foreign signature, so the check fails as for any re-signed build, and the steps after
 * it are run by this class. Then the keyboard is opened on a text field.
 */
public final class KeyboardHarness {
    public final KurdKeyIME ime;
    public final EditText field;

    private KeyboardHarness(KurdKeyIME ime, EditText field) {
        this.ime = ime;
        this.field = field;
    }

    /** The service, created, with the steps behind the signature check done. */
    public static KurdKeyIME startService() {
        KurdKeyApplication app = (KurdKeyApplication) RuntimeEnvironment.getApplication();
        // The signature is replaced before the service is created, so the check in
        // onInitializeInterface sees the foreign one.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("0badc0de")};
        KurdKeyIME ime = Robolectric.buildService(KurdKeyIME.class).create().get();
        // This returns at the failed check; the steps it skips follow.
        ime.onInitializeInterface();
        behindSignatureCheck(ime);
        return ime;
    }

    /** What onInitializeInterface does once its signature check passed. */
    public static void behindSignatureCheck(KurdKeyIME ime) {
        ThemeManager theme = KurdKeyApplication.getInstance().getThemeManager();
        // Order kept as in the service: keyboards from the database first, then the number and
        // symbol pages in the same map, then receivers, then the language.
        ReflectionHelpers.callInstanceMethod(ime, "loadKeyboardsFromDb");
        HashMap<String, CharacterData> keyboards = ReflectionHelpers.getField(ime, "keyboards");
        keyboards.put("default_number", new CharacterData(theme.requireThemeContext(), theme.getXmlId("kbd_default_nums")));
        keyboards.put("default_symbol", new CharacterData(theme.requireThemeContext(), theme.getXmlId("kbd_default_symbols")));
        ReflectionHelpers.callInstanceMethod(ime, "registerReceivers");
        ReflectionHelpers.callInstanceMethod(ime, "loadLanguage", ClassParameter.from(String.class, ime.getKeyboardLanguage()));
    }

    /** Starts the service and shows its keyboard on a new text field of the given input type. */
    public static KeyboardHarness open(int inputType) {
        return open(startService(), inputType);
    }

    public static KeyboardHarness open(KurdKeyIME ime, int inputType) {
        // A new activity per call; the field must be attached and focused before it gives an input
        // connection.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        // Fills info from the field, including its input type.
        InputConnection connection = field.onCreateInputConnection(info);
        // Starts input as a new field, not as a restart.
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // showWindow needs a window token; one is set only when the window has none.
        if (ime.getWindow().getWindow().getAttributes().token == null) {
            ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        }
        ime.showWindow(true);
        idle();
        return new KeyboardHarness(ime, field);
    }

    public static void idle() {
        // Advances the main looper's clock 400 ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public KurdKeyboardView keyboardView() {
        return ime.getKeyboardView();
    }

    /** The key view that sends the code, or null. */
    public KeyView key(int code) {
        for (KeyRow row : keyboardView().getRows()) {
            for (KeyView key : row.getKeysView()) {
                // Only the first code is compared; the first match in row order wins.
                if (key.getKurdKey().codes[0] == code) {
                    return key;
                }
            }
        }
        // Null when the current page has no such key; press then throws.
        return null;
    }

    /** Touches the key the way a finger does: down, then up after the given time. */
    public void press(int code, long millis) {
        KeyView key = key(code);
        long down = SystemClock.uptimeMillis();
        // The middle of the key, with the up below sharing the down time so both form one gesture.
        key.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, key.getWidth() / 2f, key.getHeight() / 2f, 0));
        // Advancing the clock between down and up is what makes the hold last millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        key.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, key.getWidth() / 2f, key.getHeight() / 2f, 0));
        idle();
    }

    /** Touches the middle of target as a finger on view does, in view's own coordinates. */
    public static void touchOwn(View view, View target, int action) {
        int[] origin = new int[2], at = new int[2];
        view.getLocationOnScreen(origin);
        target.getLocationOnScreen(at);
        // Placed at target's middle in screen coordinates.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
        // Shifts to view's coordinates: view at (0, 600), target at (40, 650) sized 80×100 gives
        // screen (80, 700) and own (80, 100).
        event.offsetLocation(-origin[0], -origin[1]);
        view.dispatchTouchEvent(event);
    }

    public void tap(int code) {
        // 20 ms counts as a tap.
        press(code, 20);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            // Capital letters in text press the key of their lowercase code.
            tap(Character.toLowerCase(c));
        }
    }

    public String text() {
        return field.getText().toString();
    }
}
