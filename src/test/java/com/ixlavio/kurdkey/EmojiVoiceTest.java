/*
 * Tests the emoji and voice keys through KeyboardHarness, which opens the input method on a text
 * field. Tapping key 8790 shows a popup grid: a click on an emoji appends it to the field, and a
 * click on the grid's last child deletes it again. Pressing key 44 starts a screen saying that no
 * recognizer is installed, or, once a recognizer activity is registered, a recognition intent that
 * carries the keyboard's language.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vanniktech.emoji.EmojiImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class EmojiVoiceTest {
    @Test
    public void emojiKeyOpensPanelWhoseEmojiTypesAndBackspaceDeletes() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // the field's window has the focus, as on a device, so the key events of delete reach it
        ((ShadowViewRootImpl) Shadow.extract(k.field.getViewRootImpl())).callWindowFocusChanged(true);
        k.type("ab");
        // The text after typing is captured first, so the assertions hold whatever typing "ab"
        // produced.
        String typed = k.text();
        k.tap(8790);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        ViewGroup grid = (ViewGroup) panel.getContentView();
        // The first emoji is the first child of the grid's first row.
        EmojiImageView first = (EmojiImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        first.performClick();
        KeyboardHarness.idle();
        // The expected text is built from the clicked emoji's own code points, so the test does
        // not depend on which emoji comes first.
        String emoji = first.getEmoji().getUnicode();
        assertEquals(typed + emoji, k.text());
        // The grid's last child deletes the whole emoji, restoring exactly the text typed before.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        KeyboardHarness.idle();
        assertEquals(typed, k.text());
    }

    @Test
    public void voiceKeyWithoutRecognizerOpensNotInstalledScreen() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        k.press(44, 600);
        // With no recognizer registered in the package manager, the key starts the app's
        // VoiceInputNotInstalledActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceInputNotInstalledActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent that was actually started; its message is the
        // first child of the content view.
        TextView message = (TextView) ((ViewGroup) Robolectric.buildActivity(VoiceInputNotInstalledActivity.class, started)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voice_input_not_installed), message.getText().toString());
    }

    @Test
    public void voiceKeyStartsInstalledRecognizerInKeyboardLanguage() {
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognize");
        // A recognizer activity and an ACTION_RECOGNIZE_SPEECH filter are registered so that
        // resolving the recognition intent finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        k.press(44, 600);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        assertEquals(k.ime.getKeyboardLanguage(), started.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The harness opens on the English keyboard, so the language extra is "en".
        assertEquals("en", started.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
