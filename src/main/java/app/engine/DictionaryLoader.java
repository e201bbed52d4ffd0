package app.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Reads a main dictionary from files/Dict/LANG_words.dict, a UTF-8 text file with one word a
 * line: "word<TAB>frequency", frequency 1-255. A line with no frequency gets DEFAULT_FREQUENCY,
 * frequencies are clamped to 1-255, blank lines and lines starting with '#' are skipped, and so
 * are words containing whitespace. A word listed twice keeps its higher frequency.
 */
public class DictionaryLoader {

    static final int DEFAULT_FREQUENCY = 128;

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static DictionaryInfo load(String lang, Context context) {
        File file = new File(context.getFilesDir(), "Dict/" + lang + "_words.dict");
        if (!file.isFile())
            return null;
        LinkedHashMap<String, Integer> words = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A byte order mark at the start of the file is not part of the first word.
                if (line.startsWith("\uFEFF"))
                    line = line.substring(1);
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                int tab = line.indexOf('\t');
                String word = (tab < 0 ? line : line.substring(0, tab)).trim();
                if (word.isEmpty() || hasWhitespace(word))
                    continue;
                int frequency = tab < 0 ? DEFAULT_FREQUENCY : parseFrequency(line.substring(tab + 1));
                Integer old = words.get(word);
                if (old == null || old < frequency)
                    words.put(word, frequency);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new DictionaryInfo(lang, words);
    }

    private static int parseFrequency(String text) {
        try {
            int f = Integer.parseInt(text.trim());
            return Math.max(1, Math.min(255, f));
        } catch (NumberFormatException e) {
            return DEFAULT_FREQUENCY;
        }
    }

    private static boolean hasWhitespace(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (Character.isWhitespace(word.charAt(i)))
                return true;
        }
        return false;
    }
}
