/*
 * Stores clips in the clips table of Clipboard.db, each row holding an optional shortcut, the
 * content, the insert time in milliseconds and the content's String.hashCode. Rows are read newest
 * first by _id and removed by _id.
 */
package app.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

public class ClipsDatabase extends DatabaseHelper {

    public ClipsDatabase(Context context) {
        super(context, "Clipboard.db", null, 1);
    }


    public Cursor getClips() {
        final Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM clips ORDER BY _id DESC", null);
        // The cursor is returned already on its first row and left open; the caller owns it and
        // must close it.
        cursor.moveToFirst();
        return cursor;
    }

    public void addClip(String content) {
        insertClip(null, content);
    }

    public void insertClip(String quickText, String content) {
        final SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();

        if (quickText != null) {
            values.put("shortcut", quickText);
        }
        values.put("content", content);
        values.put("date", System.currentTimeMillis());
        values.put("hash", content.hashCode());

        db.insert("clips", null, values);
    }

    public boolean containsHash(int hash) {
        // The hash is matched as quoted text, for example "a" is stored and looked up as 97;
        // try-with-resources closes the cursor on return.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT hash FROM clips where hash = '" + hash + "'", null)) {
            return cursor.getCount() > 0;
        }
    }

    public boolean deleteClip(long id) {
        return getReadableDatabase().delete("clips", android.provider.BaseColumns._ID + " = " + id, null) > 0;
    }
}
