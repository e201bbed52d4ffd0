/*
 * Keeps on/off flags for named badges in a static map that is backed by the private preferences
 * file "pref_badge". loadBadges must run first: it opens the preferences and fills the map with
 * eight known keys, most of which default to true. setBadge writes each change to both the file
 * and the map, and clearBadge is setBadge with false. The display methods and onBadgeSet have
 * empty bodies.
 */
package app.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.HashMap;

public class BadgeStore {

    /**
     * Null until loadBadges runs; while it is null, setBadge returns without touching the file or
     * the map.
     */
    static private SharedPreferences prefs = null;
    static private HashMap<String, Boolean> badges = new HashMap<>();

    static public void showBadge(String name, View tabview, int left, int right, int top) {

    }

    static public void showBadgeText(String name, View tabview, int left, int right, String text) {

    }

    static public void clearBadge(String name) {
        setBadge(name, false);
    }

    static public void loadBadges(Context context) {
        prefs = context.getSharedPreferences("pref_badge", Context.MODE_PRIVATE);
        badges.put("new_theme", prefs.getBoolean("new_theme", false));
        badges.put("new_font", prefs.getBoolean("new_font", true));
        badges.put("new_setting", prefs.getBoolean("new_setting", true));
        badges.put("new_setting_arabic_char", prefs.getBoolean("new_setting_arabic_char", true));
        badges.put("new_setting_english_number", prefs.getBoolean("new_setting_english_number", true));
        badges.put("new_setting_popup_char", prefs.getBoolean("new_setting_popup_char", true));
        badges.put("new_setting_clips", prefs.getBoolean("new_setting_clips", true));
        badges.put("new_clips", prefs.getBoolean("new_clips", true));
    }

    static public boolean isNew(String name) {
        // An empty map means loadBadges has not run yet, so every name reads as not new.
        if (badges.size() == 0)
            return false;
        return badges.get(name);
    }

    static public void setBadge(String name, boolean set) {
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, set);
        editor.apply();
        if (badges.containsKey(name)) {
            badges.remove(name);
        }
        badges.put(name, set);

        // Only setting a badge to true reaches onBadgeSet; clearing one does not.
        if (set)
            onBadgeSet(name);
    }

    static public void onBadgeSet(String name) {

    }
}
