/*
 * Exercises the text-to-image panel opened from the candidate bar: the selected text it shows,
 * choosing a background, saving a JPEG into a KurdKey folder in external storage, saving and
 * clearing the field, a save that fails, sharing through a content URI and asking for the storage
 * permission. open grants or withholds the write permission, opens the keyboard on a field holding
 * "hi salam", selects the last word, clicks the tool button and returns the popup's content view,
 * leaving the harness in the field k for later checks. savedJpeg requires exactly one .jpg, passed
 * to the media scanner, and decodes it. Colours are read at pixel (2, 2) with a tolerance of 6 per
 * channel, since JPEG is lossy.
 */
package com.ixlavio.kurdkey.TextToImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlavio.kurdkey.KeyboardHarness;
import com.ixlavio.kurdkey.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToImageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by the tests afterwards, so open must run first.
     */
    private KeyboardHarness k;

    /** Selects "salam" in the field and taps the candidate bar's text-to-image tool button. */
    private TextToImageView open(boolean permission) {
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        k.field.setText("hi salam");
        // Characters 3 to 8 of "hi salam" are "salam", the text the panel must show.
        k.field.setSelection(3, 8);
        KeyboardHarness.idle();
        ((ViewGroup) k.ime.getCandidateView().getChildAt(1)).getChildAt(2).performClick();
        KeyboardHarness.idle();
        // The application's most recent popup window is taken as the panel.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (TextToImageView) popup.getContentView();
    }

    /** The one JPEG that save wrote, decoded. */
    private static Bitmap savedJpeg() throws Exception {
        File[] files = new File(Environment.getExternalStorageDirectory(), "KurdKey").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // The written file must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        try (InputStream in = new FileInputStream(files[0])) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void toolButtonShowsSelectionAndSaveWritesJpegOverChosenBackground() throws Exception {
        TextToImageView view = open(true);
        assertEquals("salam", ((TextView) view.findViewById(R.id.textView)).getText().toString());
        // The guide shows in the panel but is not part of the captured picture.
        assertNull(view.findViewById(R.id.toBitmap).findViewById(R.id.tti_guide));
        RecyclerView grid = view.findViewById(R.id.recyclerView);
        // The grid item at adapter position 1 is clicked through its view holder, which exists
        // only for items the grid has laid out.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_bg).performClick();
        view.findViewById(R.id.iv_save).performClick();
        // just_save writes the file without touching the field, as the last check shows.
        view.findViewById(R.id.just_save).performClick();
        KeyboardHarness.idle();
        int corner = savedJpeg().getPixel(2, 2);
        // tti_bg_2 is plain #8c3e2a
        assertEquals(0x8c, Color.red(corner), 6);
        assertEquals(0x3e, Color.green(corner), 6);
        assertEquals(0x2a, Color.blue(corner), 6);
        assertEquals("hi salam", k.text());
    }

    @Test
    public void saveAndClearAlsoEmptiesTheField() throws Exception {
        TextToImageView view = open(true);
        // Here the background comes from the separate bg_1 control; only its blue channel is
        // checked.
        view.findViewById(R.id.bg_1).performClick();
        view.findViewById(R.id.iv_save).performClick();
        view.findViewById(R.id.save_and_clear).performClick();
        KeyboardHarness.idle();
        int corner = savedJpeg().getPixel(2, 2);
        // tti_bg_19 is plain #2a458c
        assertEquals(0x8c, Color.blue(corner), 6);
        // After a successful save, save_and_clear leaves the field empty.
        assertEquals("", k.text());
    }

    @Test
    public void saveThatCannotWriteSaysSoAndKeepsTheText() throws Exception {
        // A plain file stands where the pictures folder would be made.
        new File(Environment.getExternalStorageDirectory(), "KurdKey").createNewFile();
        TextToImageView view = open(true);
        view.findViewById(R.id.iv_save).performClick();
        view.findViewById(R.id.save_and_clear).performClick();
        KeyboardHarness.idle();
        assertEquals("Could not save to Gallery", ShadowToast.getTextOfLatestToast());
        // The text stays, so the field is cleared only after a write succeeds.
        assertEquals("hi salam", k.text());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        TextToImageView view = open(true);
        view.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image travels as a content URI that the app's own content resolver can open.
        assertEquals("content", image.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertNotNull(shared);
            // Without any choice the shared picture's red channel is near 0x8c, as for the
            // background chosen in the first test.
            assertEquals(0x8c, Color.red(shared.getPixel(2, 2)), 6);
        }
    }

    @Test
    public void withoutPermissionSaveAsksForIt() {
        TextToImageView view = open(false);
        view.findViewById(R.id.iv_save).performClick();
        // Without the permission, save starts a separate activity to request it instead of
        // writing.
        assertEquals(RequestPermissionsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Granted by the time the screen asks: it finishes without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
        // A second of looper time lets the screen's posted work run before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }
}
