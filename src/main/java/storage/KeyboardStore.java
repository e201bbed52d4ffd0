package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The key orders the user saved, one per keyboard name: the indexes of the keyboard's keys in
 * their new order.
 */
public class KeyboardStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("keyboard_store", Context.MODE_PRIVATE);
    }

    public static boolean hasSavedKeyboard(Context context, String name) {
        return prefs(context).contains(name);
    }

    public static void saveKeyboard(Context context, String name, int[] order) {
        StringBuilder value = new StringBuilder();
        for (int index : order) {
            // Indexes are comma-separated: {3, 0, 2} is saved as "3,0,2".
            value.append(value.length() > 0 ? "," : "").append(index);
        }
        prefs(context).edit().putString(name, value.toString()).apply();
    }

    /**
     * The saved order, or null when none is saved under the name.
     */
    public static int[] loadKeyboard(Context context, String name) {
        String value = prefs(context).getString(name, null);
        if (value == null) {
            return null;
        }
        // An empty order is saved as an empty string and loads as an empty array, not null;
        // hasSavedKeyboard is true for it.
        String[] parts = value.isEmpty() ? new String[0] : value.split(",");
        int[] order = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A value that is not comma-separated numbers throws NumberFormatException.
            order[i] = Integer.parseInt(parts[i]);
        }
        return order;
    }
}
