/*
 * Builds a SQLite database on its first creation from a JSON asset named after the database, then
 * hands out one writable handle. SQLiteOpenHelper calls onCreate when the database does not exist
 * yet. onCreate runs every schema statement in order, then inserts the listed rows table by table.
 * openIfClosed must be called before the handle is used, and it reopens the database if it was
 * closed.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Opens a database whose tables and first rows ship with the app in
 * assets/databases/&lt;name&gt;.json: {"schema": [statements], "rows": {table: [row objects]}}.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;
    /**
     * The open handle, null until openIfClosed first runs.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    /**
     * Opens the database once, or again after it was closed.
     */
    public void openIfClosed() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For a database named words the asset is databases/words.json, and a missing asset or bad
        // JSON ends in the exception below.
        try (InputStream in = context.getAssets().open("databases/" + name + ".json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            JSONArray schema = json.getJSONArray("schema");
            for (int i = 0; i < schema.length(); i++) {
                db.execSQL(schema.getString(i));
            }
            // The rows object is optional: without it only the schema statements run.
            JSONObject tables = json.optJSONObject("rows");
            Iterator<String> names = tables != null ? tables.keys() : null;
            while (names != null && names.hasNext()) {
                String table = names.next();
                JSONArray rows = tables.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                        String column = it.next();
                        // Every value goes in as its JSON text, so 5 and "5" are both stored as
                        // the string 5.
                        values.put(column, row.get(column).toString());
                    }
                    db.insert(table, null, values);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        }
    }

    /**
     * The shipped schema is the first of this build; there is no older one to move from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
