/*
 * Checks the languages table through the application's database object: which locale is selected,
 * which languages are active and listed first, the layout ids and names for a locale, and the
 * keyboard version of a layout. Three of the four tests then start the input method service
 * through the harness, so the keyboards it builds are checked against the table they just read or
 * changed. The column helper drains a cursor into a list of strings and closes it, so each call
 * needs a fresh cursor that is not used afterwards.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.keyboard.ui.CharacterData;
import app.layouts.LayoutDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The languages table as the keyboard reads and changes it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutDatabaseTest {
    private final LayoutDatabase db = KurdKeyApplication.getInstance().getDatabase();

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        // Starting with moveToFirst makes the cursor's earlier position irrelevant; an empty
        // cursor is after last at once and gives an empty list.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        // The helper owns the cursor from here on and closes it before returning.
        cursor.close();
        return values;
    }

    @Test
    public void englishIsSelectedFirstAndSelectingAnotherLeavesOneSelected() {
        // Before any change en is the selected locale, and column 1 of its row holds the display
        // name.
        assertEquals("en", db.getSelectedLocale());
        assertEquals("English", db.getSelectedLanguage().getString(1));
        // Selecting ku must clear en: the selected-language cursor then yields exactly one display
        // name, and a newly started service takes ku as its keyboard language.
        db.setSelectedLocale("ku");
        assertEquals("ku", db.getSelectedLocale());
        assertEquals(List.of("کوردی"), column(db.getSelectedLanguage(), "display_name"));
        assertEquals("ku", KeyboardHarness.startService().getKeyboardLanguage());
    }

    @Test
    public void activeLanguagesAreListedFirstAndGetTheirPages() {
        // A fresh table has exactly en and ku active.
        assertEquals(List.of("en", "ku"), column(db.getActiveLanguages(), "locale"));
        List<String> all = column(db.queryAllLanguages(), "locale");
        // Six languages in all, with the active ones first and in the same order as the active
        // list.
        assertEquals(6, all.size());
        assertEquals(List.of("en", "ku"), all.subList(0, 2));
        for (String locale : all) {
            // Each locale's row id is looked up directly with SQL and passed to setActiveLayout
            // with 1, so every language is switched on before the service starts.
            Cursor row = db.getReadableDatabase().rawQuery("SELECT _id FROM languages WHERE locale = ?", new String[]{locale});
            row.moveToFirst();
            db.setActiveLayout(row.getInt(0), 1);
            row.close();
        }
        KurdKeyIME ime = KeyboardHarness.startService();
        // The service keeps its built keyboards in a private map keyed by id, read here by
        // reflection.
        HashMap<String, CharacterData> keyboards = ReflectionHelpers.getField(ime, "keyboards");
        // Besides one keyboard per locale the map holds page keyboards such as ku_symbol and
        // ku_shift and the shared default number and symbol pages.
        assertTrue(keyboards.keySet().containsAll(List.of("en", "ku", "ar", "fa", "la", "kd-enku",
                "ku_symbol", "ku_shift", "ar_symbol", "default_number", "default_symbol")));
        for (String locale : all) {
            // Each locale's keyboard is named after the layout the table selects for it and
            // carries that locale as its language code.
            assertEquals(db.getSelectedLayout(locale), keyboards.get(locale).getName());
            assertEquals(locale, keyboards.get(locale).getLanguageCode());
        }
    }

    @Test
    public void layoutIdsAndNamesListInTheSameOrderAndTheChoiceIsLoaded() {
        // Ids and names come back in matching order, so position i in one list describes position
        // i in the other.
        assertEquals(List.of("kbd_kurdish", "kbd_kurdish_q", "kbd_kurdish_so_qwerty"), db.getLayoutIds("ku"));
        assertEquals(List.of("Kurdish", "Kurdish Q", "Sorani QWERTY"), db.getLayoutNames("ku"));
        assertEquals("kbd_kurdish", db.getSelectedLayout("ku"));
        db.setSelectedLayout("ku", "kbd_kurdish_so_qwerty");
        CharacterData kurdish = KeyboardHarness.startService().getKeyboardById("ku");
        // After choosing a different layout the ku keyboard is built from it, and its language
        // code is so, not the table's locale ku.
        assertEquals("kbd_kurdish_so_qwerty", kurdish.getName());
        assertEquals("so", kurdish.getLanguageCode());
    }

    @Test
    public void keyboardVersionIsThatOfTheLanguageWithTheLayout() {
        assertEquals(1, db.getKeyboardVersion("kbd_kurdish_q"));
        // The version belongs to the language that owns the layout: raising ku to 3 moves both ku
        // layouts and leaves the English layout at 1.
        db.setVersionCode("ku", 3);
        assertEquals(3, db.getKeyboardVersion("kbd_kurdish_q"));
        assertEquals(3, db.getKeyboardVersion("kbd_kurdish"));
        assertEquals(1, db.getKeyboardVersion("kbd_english_qwerty"));
        // An id that only starts like a known layout gives 0, so the lookup matches whole ids.
        assertEquals(0, db.getKeyboardVersion("kbd_kurdish_"));
    }
}
