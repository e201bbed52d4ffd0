/*
 * Saves each new text clip from the system clipboard into a ClipsDatabase, then notifies an
 * optional external listener. All state is static: init must run first to create the database,
 * fetch the clipboard service and register the listener, and until then nothing is recorded. The
 * listener acts only while the keyboard is enabled, is the default input method and
 * KeyboardSettings.isKeyClips() is true.
 */
package app.clipboard;

import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.ixlavio.kurdkey.KurdKeyApplication;

import app.util.FlagsHelper;
import app.settings.KeyboardSettings;

public class ClipboardMonitor {

    private static ClipsDatabase clipsDatabase;

    private static ClipboardManager clipboardManager;

    private static OnPrimaryClipChangedListener externalListener;

    private static OnPrimaryClipChangedListener primaryClipListener = new OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            if (FlagsHelper.isKeyboardEnabled(KurdKeyApplication.getInstance()) && FlagsHelper.isDefaultInputMethod(KurdKeyApplication.getInstance()))
                if (KeyboardSettings.isKeyClips()) {
                    try {
                        // A clip with no items or no text (getText returning null) makes this
                        // chain throw NullPointerException, which the catch swallows, so the
                        // external listener is not called either.
                        String clip = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        if (clipsDatabase != null) {
                            // Text whose hashCode is already stored is skipped, so copying the
                            // same text twice keeps one row.
                            if (!clipsDatabase.containsHash(clip.hashCode()))
                                clipsDatabase.addClip(clip);
                        }
                        if (externalListener != null)
                            externalListener.onPrimaryClipChanged();
                    } catch (NullPointerException | SQLiteException e) {
                        // No text clip or database unavailable: ignore this change
                    }
                }
        }
    };

    public static ClipsDatabase getDatabase() {
        return clipsDatabase;
    }

    public static void init(Context context) {
        clipsDatabase = new ClipsDatabase(context);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(primaryClipListener);
    }

    public static void setExternalListener(OnPrimaryClipChangedListener l) {
        externalListener = l;
    }
}
