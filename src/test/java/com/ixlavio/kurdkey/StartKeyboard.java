/*
 * Uses the same harness as the other tests, in native graphics mode, so drawing the input view
 * into a bitmap gives real pixels for the written PNG.
 */
package com.ixlavio.kurdkey;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import app.keyboard.view.KeyRow;
import app.keyboard.view.KeyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the keyboard in its host (README: mvn -B test -Dtest=StartKeyboard
 * -Dsurefire.failIfNoSpecifiedTests=false): opens it on a text field, prints its key rows and
 * writes a picture of it to target/keyboard.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKeyboard {
    @Test
    public void start() throws Exception {
        KeyboardHarness keyboard = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        System.out.println("Keyboard " + keyboard.ime.getCurrentKeyboard().getName()
                + " (language " + keyboard.ime.getKeyboardLanguage() + ")");
        for (KeyRow row : keyboard.keyboardView().getRows()) {
            StringBuilder labels = new StringBuilder();
            for (KeyView key : row.getKeysView()) {
                // A key without a label prints its first code in brackets, so a key coded -5 shows
                // as [-5].
                labels.append(key.getKeyLabel() != null ? key.getKeyLabel() : "[" + key.getKurdKey().codes[0] + "]").append(' ');
            }
            System.out.println(labels.toString().trim());
        }
        View view = keyboard.ime.getInputView();
        // Sized from the laid-out input view; a width or height of zero would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // A relative path, resolved against the working directory of the Maven run.
        File file = new File("target/keyboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
