/*
 * Builds keyboard pages from their layout XML with the theme's context and checks the shape a
 * letter page must have: a number row of the digits one to zero, a last row ending with space and
 * the layout changer, and near-key lists led by each letter. It also checks the keys the symbol
 * and number pages need. Later tests open the service to see how the English-number and
 * layout-changer settings change the keys shown, and how an empty page and the key code map lay
 * out.
 */
package com.ixlavio.kurdkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.InputType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.keyboard.ui.CharacterData;
import app.keyboard.ui.CharacterData.CharacterEntry;
import app.layouts.LayoutDatabase;
import app.settings.KeyboardSettings;
import app.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard pages built from their XML with the built-in theme. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPagesTest {
    /**
     * Each call parses a new page, so a test may change the page it gets without touching any
     * other.
     */
    private static CharacterData page(String name) {
        ThemeManager theme = KurdKeyApplication.getInstance().getThemeManager();
        return new CharacterData(theme.requireThemeContext(), theme.getXmlId(name));
    }

    /** Every layout the languages table names, and the Kurdish shift page. */
    private static Map<String, CharacterData> letterPages() {
        LayoutDatabase db = KurdKeyApplication.getInstance().getDatabase();
        Map<String, CharacterData> pages = new LinkedHashMap<>();
        Cursor languages = db.queryAllLanguages();
        // Reads from the cursor's current row until it passes the last one; a layout id named by
        // several languages collapses to one map entry.
        for (; !languages.isAfterLast(); languages.moveToNext()) {
            for (String id : db.getLayoutIds(languages.getString(languages.getColumnIndex("locale")))) {
                pages.put(id, page(id));
            }
        }
        languages.close();
        // No language names the shift page, so it is added here; the LinkedHashMap keeps insertion
        // order for the failure messages.
        pages.put("kbd_kurdish_shift", page("kbd_kurdish_shift"));
        return pages;
    }

    private static List<CharacterEntry> keys(CharacterData page) {
        return page.getKeys();
    }

    /**
     * Collects the first code of every key on the given row, in the page's key order.
     */
    private static List<Integer> firstCodes(List<CharacterEntry> keys, int row) {
        List<Integer> codes = new ArrayList<>();
        for (CharacterEntry key : keys) {
            if (key.row == row) {
                codes.add(key.codes[0]);
            }
        }
        return codes;
    }

    @Test
    public void letterPagesHaveTheirKeysAndEndWithSpaceAndTheLayoutChanger() {
        Map<String, CharacterData> pages = letterPages();
        // Nine is the number of distinct layout ids plus the shift page.
        assertEquals(9, pages.size());
        for (Map.Entry<String, CharacterData> page : pages.entrySet()) {
            List<CharacterEntry> keys = keys(page.getValue());
            int last = keys.get(keys.size() - 1).row;
            assertEquals(page.getKey(), 4, last);
            List<CharacterEntry> row = new ArrayList<>();
            for (CharacterEntry key : keys) {
                if (key.row == last) {
                    row.add(key);
                }
            }
            // Counting back from the end of the last row, the changer is third and space fourth,
            // which puts exactly two keys after the changer on each page.
            CharacterEntry changer = row.get(row.size() - 3), space = row.get(row.size() - 4);
            assertEquals(page.getKey(), -32, changer.codes[0]);
            assertArrayEquals(page.getKey(), new int[]{-33}, changer.hintCodes);
            assertEquals(page.getKey(), 32, space.codes[0]);
            assertTrue(page.getKey(), space.isLanguageKey() && space.hasDynamicLabel());
            List<Integer> codes = new ArrayList<>();
            for (CharacterEntry key : keys) {
                codes.add(key.codes[0]);
                // Any key whose first code is -5 must also be repeatable.
                assertTrue(page.getKey(), key.codes[0] != -5 || key.repeatable);
            }
            assertTrue(page.getKey(), codes.containsAll(List.of(-5, 10, -2, 8790)));
        }
    }

    @Test
    public void numberRowIsTheFirstRowOfDigitsOneToZero() {
        for (Map.Entry<String, CharacterData> page : letterPages().entrySet()) {
            List<CharacterEntry> keys = keys(page.getValue());
            StringBuilder digits = new StringBuilder();
            for (CharacterEntry key : keys) {
                // Row 0 must hold exactly the keys of type Number, no more and no fewer.
                assertEquals(page.getKey(), key.row == 0, "Number".equals(key.type));
                if (key.row == 0) {
                    // Character.digit reads any Unicode decimal digit, so Arabic-script digit keys
                    // give the same string as ASCII ones.
                    digits.append(Character.digit(key.codes[0], 10));
                }
            }
            assertEquals(page.getKey(), "1234567890", digits.toString());
            // A first key above 127 marks a non-ASCII number row, which only the five named pages
            // may have and each of them must have.
            boolean arabicScript = keys.get(0).codes[0] > 127;
            assertEquals(page.getKey(), page.getKey().matches("kbd_(kurdish|kurdish_q|kurdish_shift|arabic|persian)"), arabicScript);
        }
    }

    @Test
    public void nearKeysOfEveryLetterAreLedByItsOwnCode() {
        for (Map.Entry<String, CharacterData> page : letterPages().entrySet()) {
            for (CharacterEntry key : keys(page.getValue())) {
                if (Character.isLetter(key.codes[0])) {
                    assertNotNull(page.getKey() + " " + key.label, key.nearKeyCodes);
                    assertEquals(page.getKey() + " " + key.label, key.codes[0], key.nearKeyCodes[0]);
                }
            }
        }
    }

    @Test
    public void symbolPagesLeadBackToLettersAndToNumbers() {
        // Each symbol page must carry all seven codes somewhere among its keys, including 32 for
        // space and 10 for newline.
        for (String name : new String[]{"kbd_default_symbols", "kbd_kurdish_symbols", "kbd_arabic_symbols"}) {
            List<CharacterEntry> keys = keys(page(name));
            List<Integer> codes = new ArrayList<>();
            for (CharacterEntry key : keys) {
                codes.add(key.codes[0]);
            }
            assertTrue(name, codes.containsAll(List.of(-2, -100, -5, 10, 32, 125, -24)));
        }
        List<CharacterEntry> numbers = keys(page("kbd_default_nums"));
        // The fourth row of the number page must be exactly these four keys in order: -2, then 48
        // for zero, 46 for the point and 10 for newline.
        assertEquals(List.of(-2, 48, 46, 10), firstCodes(numbers, 3));
    }

    @Test
    public void englishNumbersReplaceTheArabicIndicDigitsOfTheKeys() {
        KurdKeyApplication.getInstance().getDatabase().setSelectedLocale("ku");
        // With English numbers on, the Kurdish page has no key coded 1633, and its key coded '1'
        // shows and types 1.
        KeyboardSettings.setKeyEnglishNumber(true);
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        assertNull(k.key(1633));
        assertEquals("1", k.key('1').getKeyLabel());
        k.tap('1');
        assertEquals("1", k.text());
    }

    @Test
    public void hiddenLayoutChangerGivesItsWidthToSpaceOnceAndBack() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        int space = k.key(32).getKurdKey().width, changer = k.key(-32).getKurdKey().width;
        KeyboardSettings.setKeyLayoutChanger(false);
        // Setting the same keyboard twice with the changer hidden checks that the changer's width
        // is added to space only once, and not again on each layout.
        k.keyboardView().setKeyboard(k.ime.getCurrentKeyboard());
        k.keyboardView().setKeyboard(k.ime.getCurrentKeyboard());
        assertNull(k.key(-32));
        // Space's layout width becomes its own key width plus the changer's, and goes back to its
        // own width once the changer is shown again.
        assertEquals(space + changer, k.key(32).getLayoutParams().width);
        KeyboardSettings.setKeyLayoutChanger(true);
        k.keyboardView().setKeyboard(k.ime.getCurrentKeyboard());
        assertNotNull(k.key(-32));
        assertEquals(space, k.key(32).getLayoutParams().width);
    }

    @Test
    public void keyboardWithoutKeysLaysOutNoRows() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        CharacterData empty = page("kbd_english_qwerty");
        // The test relies on getKeys returning the page's own list, so clearing it leaves a page
        // with no keys.
        empty.getKeys().clear();
        k.keyboardView().setKeyboard(empty);
        assertEquals(0, k.keyboardView().getChildCount());
    }

    @Test
    public void keyCodeMapGivesEachLetterItsNearKeys() {
        KeyboardHarness k = KeyboardHarness.open(InputType.TYPE_CLASS_TEXT);
        // The near keys of q are q itself and its neighbours w, a and s on the English QWERTY
        // page.
        assertArrayEquals(new int[]{'q', 'w', 'a', 's'}, k.keyboardView().getKeyboard().getKeyCodeMap().get((int) 'q'));
    }
}
