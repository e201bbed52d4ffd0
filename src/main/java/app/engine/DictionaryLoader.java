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
 * line: "word<TAB>frequency", frequency 1-255.
 */
public class DictionaryLoader {

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static DictionaryInfo load(String lang, Context context) {
        File file = new File(context.getFilesDir(), "Dict/" + lang + "_words.dict");
        if (!file.isFile())
            return null;
        // Keeps file order. A word listed twice keeps the later frequency.
        LinkedHashMap<String, Integer> words = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines without exactly one tab are skipped.
                if (parts.length == 2)
                    words.put(parts[0], Integer.parseInt(parts[1].trim()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null, the same as a missing file.
            return null;
        }
        return new DictionaryInfo(lang, words);
    }
}
