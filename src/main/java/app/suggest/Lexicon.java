package app.suggest;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The next-word memory of one language: which words followed a word, and how often. It lives in
 * files/next_words_LANG.txt, a UTF-8 file with one pair a line: "word<TAB>next<TAB>count".
 * Words are kept in lower case. The file is read on creation and rewritten on every change.
 */
public class Lexicon {

    /**
     * There is one file per language; lang goes into the file name as given.
     */
    private final File file;
    // word -> (next word -> count), followers in the order first seen
    private final HashMap<String, LinkedHashMap<String, Integer>> followers = new HashMap<>();

    public Lexicon(Context context, String lang) {
        file = new File(context.getFilesDir(), "next_words_" + lang + ".txt");
        load();
    }

    /**
     * Records that next followed word once more. Empty words are ignored.
     */
    public synchronized void addPair(String word, String next) {
        // For example, key("  Hello ") is "hello". Null, blank, or text with a tab or line break
        // becomes "", which the check below drops.
        word = key(word);
        next = key(next);
        if (word.isEmpty() || next.isEmpty())
            return;
        LinkedHashMap<String, Integer> map = followers.get(word);
        if (map == null) {
            map = new LinkedHashMap<>();
            followers.put(word, map);
        }
        Integer count = map.get(next);
        // Counts are ints. A count past Integer.MAX_VALUE wraps to a negative value, and load()
        // skips lines whose count is 0 or less.
        map.put(next, count == null ? 1 : count + 1);
        // Every added pair rewrites the whole file, so each call costs more as stored pairs grow.
        save();
    }

    /**
     * The followers of word, most frequent first (ties in the order first seen), at most max.
     */
    public synchronized List<String> getNextWords(String word, int max) {
        ArrayList<String> result = new ArrayList<>();
        // An unknown word, or one that key() turns into "", gives an empty list.
        LinkedHashMap<String, Integer> map = followers.get(key(word));
        if (map == null)
            return result;
        final ArrayList<Map.Entry<String, Integer>> entries = new ArrayList<>(map.entrySet());
        // The sort is stable, so equal counts keep their first-seen order.
        Collections.sort(entries, (a, b) -> Integer.compare(b.getValue(), a.getValue()));
        // A max of 0 or less returns an empty list.
        for (int i = 0; i < entries.size() && result.size() < max; i++) {
            result.add(entries.get(i).getKey());
        }
        return result;
    }

    /**
     * Forgets word, both as a word with followers and as a follower. True if anything changed.
     */
    public synchronized boolean removeWord(String word) {
        word = key(word);
        boolean changed = followers.remove(word) != null;
        for (LinkedHashMap<String, Integer> map : followers.values()) {
            // |= visits every map, not only up to the first one that held the word.
            changed |= map.remove(word) != null;
        }
        // Nothing is written when the word was not stored.
        if (changed)
            save();
        return changed;
    }

    // A word with a tab or line break inside would break the file format, so it counts as empty.
    private static String key(String word) {
        String w = word == null ? "" : word.trim();
        if (w.indexOf('\t') >= 0 || w.indexOf('\n') >= 0 || w.indexOf('\r') >= 0)
            return "";
        return w.toLowerCase(Locale.ROOT);
    }

    private void load() {
        if (!file.isFile())
            return;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines with exactly three fields are used; blank or malformed lines are
                // skipped. Words are not lower-cased here; they are taken as written.
                String[] parts = line.split("\t");
                if (parts.length != 3)
                    continue;
                try {
                    int count = Integer.parseInt(parts[2].trim());
                    if (count <= 0 || parts[0].isEmpty() || parts[1].isEmpty())
                        continue;
                    LinkedHashMap<String, Integer> map = followers.get(parts[0]);
                    if (map == null) {
                        map = new LinkedHashMap<>();
                        followers.put(parts[0], map);
                    }
                    // A pair that appears twice keeps the count of its last line, not the sum.
                    map.put(parts[1], count);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException e) {
            // After a read error the pairs loaded before it are kept.
            e.printStackTrace();
        }
    }

    private void save() {
        // The file is truncated on open and then written whole from the maps.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, LinkedHashMap<String, Integer>> e : followers.entrySet()) {
                for (Map.Entry<String, Integer> next : e.getValue().entrySet()) {
                    // Followers are written in first-seen order, so ties keep that order after a
                    // reload. The order of the words follows the HashMap.
                    writer.write(e.getKey() + "\t" + next.getKey() + "\t" + next.getValue() + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
