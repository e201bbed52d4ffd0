/*
 * Robolectric tests of WordEngine over an eight-word English list written before each test. They
 * cover how suggestions rank, which typed words are rejected or tolerated, and empty input. They
 * also cover capitalisation taken from the composer, words learned into and removed from a user
 * dictionary, next words learned into a lexicon kept on file, and the bundled word lists. Letters
 * are typed with their row neighbours as extra codes so near misses can match.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dictionary.UserDictionary;
import app.suggest.WordComposer;

import com.ixlavio.kurdkey.R;

@RunWith(RobolectricTestRunner.class)
public class WordEngineTest {

    /**
     * Neighbours come only from the same row; keys above or below never count.
     */
    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private Context context;
    private WordEngine engine;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        File dict = new File(context.getFilesDir(), "Dict/en_words.dict");
        dict.getParentFile().mkdirs();
        // One word and its frequency per line, tab-separated; "world" and "worlds" share 180, so
        // only length orders them.
        Files.write(dict.toPath(), ("hello\t200\nhelp\t150\nheld\t120\nhelmet\t50\n"
                + "jello\t250\nworld\t180\nworlds\t180\nwater\t160\n").getBytes(StandardCharsets.UTF_8));
        engine = new WordEngine(context);
        engine.setSuggestionCount(5);
        engine.configure(false, true, 2, 2, 1);
        engine.setMainDictionary(context, DictionaryLoader.load("en", context));
    }

    // Types word with each key's left and right neighbours in its QWERTY row as its codes.
    private static WordComposer type(WordComposer composer, String word) {
        for (char c : word.toCharArray()) {
            for (String row : ROWS) {
                int i = row.indexOf(c);
                // Letters in no row are skipped. Typing "h" (index 5 of the middle row) adds codes
                // {h, g, j}. "q", at a row's start, gives {q, -1, w}, with -1 marking no
                // neighbour.
                if (i >= 0)
                    composer.add(c, new int[]{c, i > 0 ? row.charAt(i - 1) : -1,
                            i + 1 < row.length() ? row.charAt(i + 1) : -1});
            }
        }
        return composer;
    }

    private List<CharSequence> suggest(String typed) {
        // Passes false as the second argument, the setting under which a mismatch is tolerated;
        // true gives no result for the same mistyped word.
        return engine.getSuggestions(type(new WordComposer(), typed), false);
    }

    @Test
    public void exactMatchesRankBeforeNeighboursThenByFrequencyThenLength() {
        // "jello" is the most frequent, but its j is only a neighbour of the typed h.
        assertEquals(Arrays.asList("hello", "help", "held", "helmet", "jello"), suggest("hel"));
        // Equal points and frequency: the shorter word first. "water" has a neighbour (t for r)
        // and one tolerated mismatch.
        assertEquals(Arrays.asList("world", "worlds", "water"), suggest("wor"));
        engine.setSuggestionCount(2);
        // The count only cuts the ranked list; the order is unchanged.
        assertEquals(Arrays.asList("hello", "help"), suggest("hel"));
    }

    @Test
    public void rejectsShorterAndMismatchingWordsButToleratesOneMismatchPerThreeLetters() {
        // Words shorter than the five typed letters drop out, leaving "helmet".
        assertEquals(Arrays.asList("helmet"), suggest("helme"));
        // The codes for x are x, z and c, matching neither the o nor the a of the w words, and two
        // letters leave no room for a mismatch.
        assertEquals(Arrays.asList(), suggest("wx"));
        // Five letters allow one mismatch, so x in place of o still gives both "world" words.
        assertEquals(Arrays.asList("world", "worlds"), suggest("wxrld"));
        assertEquals(Arrays.asList(), engine.getSuggestions(type(new WordComposer(), "wxrld"), true));
    }

    @Test
    public void emptyComposerGivesNewEmptyList() {
        List<CharSequence> list = engine.getSuggestions(new WordComposer(), false);
        assertTrue(list.isEmpty());
        // Changing the returned list leaves later calls unaffected, so each call returns its own
        // list.
        list.add("x");
        assertTrue(engine.getSuggestions(new WordComposer(), false).isEmpty());
        assertTrue(engine.getNextWords("", false).isEmpty());
    }

    @Test
    public void appliesComposerCase() {
        engine.setSuggestionCount(2);
        WordComposer composer = new WordComposer();
        composer.setFirstCharCapitalized(true);
        type(composer, "h");
        // Shift is released after the first letter; the word stays capitalised.
        composer.setFirstCharCapitalized(false);
        type(composer, "el");
        assertEquals(Arrays.asList("Hello", "Help"), engine.getSuggestions(composer, false));
        composer.setAllUpperCase(true);
        assertEquals(Arrays.asList("HELLO", "HELP"), engine.getSuggestions(composer, false));
        // Reset clears the typed letters; with all-capitals then turned off, suggestions come back
        // in dictionary case.
        composer.reset();
        type(composer, "hel");
        composer.setAllUpperCase(false);
        assertEquals(Arrays.asList("hello", "help"), engine.getSuggestions(composer, false));
    }

    @Test
    public void learnsAndRemovesAWord() {
        UserDictionary user = engine.getDictionaryFactory().createUserDictionary(context, "en");
        engine.setUserDictionary(user);
        WordComposer composer = new WordComposer();
        composer.setFirstCharCapitalized(true);
        assertTrue(user.addTypedWord(type(composer, "helix"), UserDictionary.Source.Typed, context));
        assertFalse(user.addWord("a1", UserDictionary.Source.Typed, context));
        // Learned in lower case; a learned word counts 2 per use, below the main words.
        assertEquals(Arrays.asList("hello", "help", "held", "helmet", "helix"), suggest("hel"));
        assertTrue(engine.isValidWord("Helix", 1));
        assertFalse(engine.isValidWord("Helix", 0));
        // Learned often enough, it outranks the main words.
        for (int i = 0; i < 120; i++)
            user.addWord("Helix", UserDictionary.Source.Typed, context);
        // 1 + 120 uses at 2 each give 242, above the 200 of "hello", so "helix" now leads.
        assertEquals("helix", suggest("hel").get(0));
        // A fresh dictionary for the same language sees the word, so learning is saved and not
        // only held in memory.
        assertTrue(new UserDictionary(context, "en").contains("helix"));

        // Removed by its capitalised form, yet the lower-case entry goes from the engine and from
        // the saved dictionary.
        engine.removeWord("Helix");
        assertFalse(suggest("hel").contains("helix"));
        assertFalse(engine.isValidWord("helix", 0));
        assertFalse(new UserDictionary(context, "en").contains("helix"));
        // Removing a main word only drops what was learned of it.
        user.addWord("hello", UserDictionary.Source.Typed, context);
        engine.removeWord("hello");
        assertTrue(engine.isValidWord("hello", 0));
    }

    @Test
    public void learnsNextWordsAndKeepsThemInTheFile() {
        engine.setLexicon(engine.getDictionaryFactory().createLexicon(context, "en"));
        for (String sentence : new String[]{"hello world", "hello there", "hello world"}) {
            // Reset between sentences so a sentence's last word is not paired with the next
            // sentence's first.
            engine.reset();
            for (String word : sentence.split(" "))
                engine.getNextWords(word, false);
        }
        engine.reset();
        // "world" followed "hello" twice and "there" once, so "world" ranks first; the capital H
        // still finds the lower-case pair.
        assertEquals(Arrays.asList("world", "there"), engine.getNextWords("Hello", false));

        // A second engine with a new lexicon reads the pairs back from the file.
        WordEngine other = new WordEngine(context);
        other.setSuggestionCount(3);
        other.setLexicon(other.getDictionaryFactory().createLexicon(context, "en"));
        assertEquals(Arrays.asList("WORLD", "THERE"), other.getNextWords("hello", true));
        // Removing a word also drops it as a next word.
        other.removeWord("world");
        other.reset();
        assertEquals(Arrays.asList("there"), other.getNextWords("hello", false));
    }

    @Test
    public void bundledWordListsLoad() throws IOException {
        int[] ids = {R.raw.en_words, R.raw.ku_words};
        String[] langs = {"en", "ku"};
        for (int i = 0; i < ids.length; i++) {
            File file = new File(context.getFilesDir(), "Dict/" + langs[i] + "_words.dict");
            try (InputStream in = context.getResources().openRawResource(ids[i]);
                 FileOutputStream out = new FileOutputStream(file)) {
                // Copies each bundled list to the file that load reads for that language.
                in.transferTo(out);
            }
            DictionaryInfo info = DictionaryLoader.load(langs[i], context);
            assertTrue(info.size() >= 100);
            assertTrue(info.contains(i == 0 ? "hello" : "کوردستان"));
        }
        // A language with no file gives null.
        assertNull(DictionaryLoader.load("xx", context));
    }
}
