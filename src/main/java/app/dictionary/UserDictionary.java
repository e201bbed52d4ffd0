package app.dictionary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.suggest.WordComposer;

/**
 * The learned words of one language, each with how often it was learned. They live in
 * files/user_words_LANG.txt, a UTF-8 file with one word a line: "word<TAB>count". The file is
 * read on creation and rewritten on every change.
 *
 * Which words are learned: surrounding whitespace and the word-ending marks . , ، are trimmed
 * off; then words shorter than 2 characters and words with a digit or whitespace are ignored.
 * Case that comes from the shift key is not learned: on a soft keyboard a capital only comes
 * from shift, caps lock or a suggestion shown in the composer's case, so a word that is all upper
 * case, or upper case in its first letter only, is stored in lower case ("Hello" and "HELLO"
 * become "hello"). Other mixed case ("iPhone") is kept.
 */
public class UserDictionary {

    /** Where a word came from; every source counts the same. */
    public enum Source { Typed }

    private final File file;
    /**
     * Updating a count keeps a word in its place, so the file and getWords list words in the order
     * they were first learned.
     */
    private final LinkedHashMap<String, Integer> words = new LinkedHashMap<>();

    public UserDictionary(Context context, String lang) {
        file = new File(context.getFilesDir(), "user_words_" + lang + ".txt");
        load();
    }

    /**
     * Learns the composer's typed word. True if it was new or its count grew. The context is
     * not needed (the file was fixed on creation) and is kept for the callers.
     */
    public boolean addTypedWord(WordComposer composer, Source source, Context context) {
        // A null composer learns nothing.
        return composer != null && addWord(composer.getTypedWord().toString(), source, context);
    }

    /**
     * Learns word, see the class comment for which words and in which case. True if it was new
     * or its count grew.
     */
    public synchronized boolean addWord(String word, Source source, Context context) {
        word = storedForm(word);
        if (word == null)
            return false;
        Integer count = words.get(word);
        // Learning "Hello" twice gives "hello" with a count of 2.
        words.put(word, count == null ? 1 : count + 1);
        // The whole file is rewritten after each learned word.
        save();
        return true;
    }

    public synchronized boolean contains(String word) {
        // Exact match on the stored form: "Hello" is not found when "hello" is stored.
        return word != null && words.containsKey(word);
    }

    /**
     * Forgets word as given and in its stored form ("Hello" also removes "hello"). True if
     * anything was removed.
     */
    public synchronized boolean remove(String word) {
        if (word == null)
            return false;
        // Both forms are removed, and the file is rewritten only when something went.
        boolean removed = words.remove(word) != null;
        String stored = storedForm(word);
        if (stored != null)
            removed |= words.remove(stored) != null;
        if (removed)
            save();
        return removed;
    }

    /**
     * A copy of the learned words with their counts, in the order first learned.
     */
    public synchronized Map<String, Integer> getWords() {
        // A copy, so callers can iterate while another thread learns words.
        return new LinkedHashMap<>(words);
    }

    /**
     * word without surrounding whitespace and word-ending marks; "" for null.
     */
    public static String cleanWord(CharSequence word) {
        if (word == null)
            return "";
        int start = 0, end = word.length();
        // Trims from the ends only; marks inside the word stay ("e.g." becomes "e.g").
        while (start < end && isEdge(word.charAt(start)))
            start++;
        while (end > start && isEdge(word.charAt(end - 1)))
            end--;
        return word.subSequence(start, end).toString();
    }

    private static boolean isEdge(char c) {
        // U+060C is the Arabic comma ، from the class comment.
        return Character.isWhitespace(c) || c == '.' || c == ',' || c == '\u060C';
    }

    // The form a word is learned in, or null when it is not learned at all.
    private static String storedForm(String word) {
        String w = cleanWord(word);
        // "a." cleans to "a" and is not learned.
        if (w.length() < 2)
            return null;
        for (int i = 0; i < w.length(); i++) {
            char c = w.charAt(i);
            // This also keeps tabs and line breaks out of stored words, so each entry stays a
            // single "word<TAB>count" line.
            if (Character.isDigit(c) || Character.isWhitespace(c))
                return null;
        }
        String lower = w.toLowerCase(Locale.ROOT);
        String capitalized = lower.substring(0, 1).toUpperCase(Locale.ROOT) + lower.substring(1);
        // "HELLO" and "Hello" match and become "hello"; "iPhone" matches neither and is kept. Text
        // with no case is already equal to lower and comes back unchanged.
        if (w.equals(lower.toUpperCase(Locale.ROOT)) || w.equals(capitalized))
            return lower;
        return w;
    }

    private void load() {
        if (!file.isFile())
            return;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that are not exactly a word and a count, have an empty word, or have a
                // count that is not a positive number are skipped.
                String[] parts = line.split("\t");
                if (parts.length != 2 || parts[0].isEmpty())
                    continue;
                try {
                    int count = Integer.parseInt(parts[1].trim());
                    if (count > 0)
                        words.put(parts[0], count);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException e) {
            // On a read error the words read so far stay.
            e.printStackTrace();
        }
    }

    private void save() {
        // Replaces the file with every entry. A write error is only printed, and the words in
        // memory stay as they are.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Integer> e : words.entrySet()) {
                writer.write(e.getKey() + "\t" + e.getValue() + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
