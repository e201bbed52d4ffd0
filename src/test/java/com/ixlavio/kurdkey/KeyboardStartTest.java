/*
 * Checks that the harness brings up a visible English keyboard of five rows with the expected
 * keyboards loaded, and that a service started on a package with a foreign signature loads none.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;

import java.util.HashMap;

import app.keyboard.ui.CharacterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardStartTest {
    @Test
    public void applicationStartsAndServiceShowsItsKeyboard() {
        KeyboardHarness keyboard = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        assertNotNull(KurdKeyApplication.getInstance().getThemeManager());
        assertTrue(keyboard.ime.getInputView().getHeight() > 0);
        assertEquals("kbd_english_qwerty", keyboard.ime.getCurrentKeyboard().getName());
        assertEquals(5, keyboard.keyboardView().getRows().size());
        // Both the keyboards read from the database and the two default pages the harness adds
        // must be present.
        HashMap<String, CharacterData> keyboards = ReflectionHelpers.getField(keyboard.ime, "keyboards");
        assertTrue(keyboards.keySet().containsAll(java.util.Arrays.asList("en", "ku", "ku_symbol", "ku_shift", "default_number", "default_symbol")));
    }

    @Test
    public void foreignSignatureLoadsNoKeyboard() {
        // Called only to give the package its foreign signature; the service it returns is not
        // used.
        KeyboardHarness.startService();
        KurdKeyIME ime = Robolectric.buildService(KurdKeyIME.class).create().get();
        // The signature check fails here and nothing runs the later steps, so the keyboards map
        // stays empty.
        ime.onInitializeInterface();
        HashMap<String, CharacterData> keyboards = ReflectionHelpers.getField(ime, "keyboards");
        assertTrue(keyboards.isEmpty());
    }
}
