/*
 * Wraps the "kbd_layouts.db" SQLite database, schema version 14, and reads and writes its
 * languages table. Each row is a locale with comma-separated layout ids and layout names, an
 * active flag, a selected flag, the selected layout and a version code. Methods that return a
 * Cursor leave it on its first row for the caller to read and close. Methods that return strings
 * or lists close their own cursor.
 */
package app.layouts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import app.database.DatabaseHelper;

public class LayoutDatabase extends DatabaseHelper {

    public LayoutDatabase(Context context) {
        super(context, "kbd_layouts.db", null, 14);
        openIfClosed();
    }

    public Cursor queryAllLanguages() {
        // The inner query sorts by display_name and the outer query puts active languages
        // (active_kbd 1) ahead of the others.
        Cursor cursor = getReadableDatabase().rawQuery("select * from " +
                        "(SELECT * FROM languages order by display_name) " +
                        "order by active_kbd DESC"
                , null);
        cursor.moveToFirst();
        return cursor;
    }

    public ArrayList<String> getLayoutNames(String locale) {
        ArrayList<String> layouts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT kbd_layout_names FROM languages WHERE locale = ?", new String[]{locale});
        cursor.moveToFirst();

        // The stored text is split on commas: "a,b" gives [a, b]. A locale with no row gives an
        // empty list.
        if (cursor.getCount() > 0)
            Collections.addAll(layouts, cursor.getString(0).split(","));
        cursor.close();
        return layouts;
    }

    public ArrayList<String> getLayoutIds(String locale) {
        ArrayList<String> layouts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT kbd_layouts FROM languages WHERE locale = ?", new String[]{locale});
        cursor.moveToFirst();

        // Ids are split the same way as names, so index i in both lists refers to the same layout;
        // both dialogs index the two lists together.
        if (cursor.getCount() > 0)
            Collections.addAll(layouts, cursor.getString(0).split(","));
        cursor.close();
        return layouts;
    }

    public String getSelectedLocale() {
        // Falls back to "en" when no row has selected_kbd = 1.
        String language = "en";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT locale FROM languages WHERE selected_kbd = 1", null);
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            language = cursor.getString(0);
        }
        cursor.close();
        return language;
    }

    public Cursor getSelectedLanguage() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM languages WHERE selected_kbd=1", null);
        cursor.moveToFirst();
        return cursor;
    }

    public String getSelectedLayout(String locale) {
        // Returns an empty string when the locale has no row.
        String layout = "";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT selected_kbd_layout FROM languages WHERE locale = ?", new String[]{locale});
        cursor.moveToFirst();

        if (cursor.getCount() > 0)
            layout = cursor.getString(cursor.getColumnIndex("selected_kbd_layout"));
        cursor.close();
        return layout;
    }

    public void setActiveLayout(int id, int active) {
        getReadableDatabase().execSQL("UPDATE languages SET active_kbd=" + active + " WHERE _id=" + id);
    }

    public void setSelectedLayout(String locale, String layoutName) {
        getReadableDatabase().execSQL("UPDATE languages SET selected_kbd_layout=? WHERE locale=?", new Object[]{layoutName, locale});
    }

    public void setSelectedLayoutDisplayName(String locale, String displayName) {
        getReadableDatabase().execSQL("UPDATE languages SET selected_layout_display_name=? WHERE locale=?", new Object[]{displayName, locale});
    }

    /**
     * Clears the selected flag on the first selected row found, then sets it on the requested
     * locale, so at most that one row stays selected when the table had a single selected row.
     */
    public void setSelectedLocale(String locale) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM languages WHERE selected_kbd=1", null);
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            // Takes the first column of the selected row as its _id.
            db.execSQL("UPDATE languages SET selected_kbd=0 WHERE _id=" + cursor.getInt(0));
        }
        cursor.close();
        db.execSQL("UPDATE languages SET selected_kbd=1 WHERE locale=?", new Object[]{locale});
    }

    public void setVersionCode(String locale, int versionCode) {
        // The version number is written inside quotes, as a string literal.
        getReadableDatabase().execSQL("UPDATE languages SET version_code ='" + versionCode + "' WHERE locale=?", new Object[]{locale});
    }

    /**
     * The version of the language that has the layout, 0 when no language has it.
     */
    public int getKeyboardVersion(String layoutName) {
        // Wrapping both sides in commas matches whole ids only. For example, "qw" matches
        // ",qw,az," but not ",qwerty,".
        Cursor cursor = getReadableDatabase().rawQuery("SELECT version_code FROM languages WHERE ',' || kbd_layouts || ',' LIKE ?",
                new String[]{"%," + layoutName + ",%"});
        // When several languages list the layout, the first row returned wins.
        int version = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return version;
    }

    public Cursor getActiveLanguages() {
        // Only active languages, sorted by display name.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM languages WHERE active_kbd = 1 order by display_name", null);
        cursor.moveToFirst();
        return cursor;
    }
}
