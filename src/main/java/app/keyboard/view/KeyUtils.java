package app.keyboard.view;

import android.content.Context;

import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.keyboard.ui.CharacterData;
import storage.KeyboardStore;

/**
 * Moving keys: while the move-keys overlay is open (drag mode) a pressed key is picked up and
 * dropped elsewhere in its row instead of being typed. A saved order is applied whenever the
 * keyboard is built, and typing works with it as with the default order.
 */
public class KeyUtils {
    /**
     * Shared by all keyboards and read when keys are built, so a change shows only after a
     * rebuild.
     */
    private static boolean dragMode;

    /**
     * Opens or closes move mode and builds the keys again so they take or drop the drag
     * listener.
     */
    public static void setMoveMode(boolean on, KurdKeyboardView view) {
        dragMode = on;
        view.refreshKeyboard();
    }

    /**
     * Closes or opens move mode after the keyboard was rebuilt by the caller.
     */
    public static void update(boolean on, KurdKeyboardView view) {
        // Sets the flag only; keys built earlier keep their drag state until the next rebuild.
        dragMode = on;
    }

    public static boolean isDragMode() {
        return dragMode;
    }

    public static boolean isWeightedLayout() {
        return false;
    }

    /**
     * Keys can be dragged, and keys take drops, only in move mode.
     */
    public static boolean isDraggable(CharacterData.CharacterEntry key, boolean ignored) {
        return dragMode;
    }

    public static boolean canDragKey(CharacterData.CharacterEntry key, boolean ignored) {
        return isDraggable(key, ignored);
    }

    /**
     * The keys in the order saved under the name. The keys it names take the places those keys
     * had, in the saved order; keys it does not name keep their place. Keys stay in their rows.
     */
    public static List<CharacterData.CharacterEntry> loadSavedKeys(Context context, String name, List<CharacterData.CharacterEntry> defaults) {
        ArrayList<CharacterData.CharacterEntry> keys = new ArrayList<>(defaults);
        int[] order = KeyboardStore.loadKeyboard(context, name);
        ArrayList<Integer> named = new ArrayList<>();
        // With no saved order the defaults are returned as they are. Indices outside the list and
        // repeats are skipped; the first occurrence counts.
        for (int index : order != null ? order : new int[0]) {
            if (index >= 0 && index < defaults.size() && !named.contains(index)) {
                named.add(index);
            }
        }
        // Example: saved order [4, 1] gives named [4, 1] and places [1, 4], so default key 4 goes
        // to place 1 and key 1 to place 4. All other keys stay where they were.
        ArrayList<Integer> places = new ArrayList<>(named);
        Collections.sort(places);
        for (int i = 0; i < named.size(); i++) {
            keys.set(places.get(i), defaults.get(named.get(i)));
        }
        // The sort is stable. A key placed among another row's keys goes back to its own row, and
        // the order within each row is kept.
        keys.sort((a, b) -> Integer.compare(a.row, b.row));
        return keys;
    }
}
