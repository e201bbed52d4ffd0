package app.engine;

import java.util.Collections;
import java.util.Map;

/**
 * A loaded main dictionary: its language and its words, each with a frequency from 1 to 255
 * (higher is more common). It does not change after it is made, so threads may share it.
 */
public class DictionaryInfo {

    private final String language;
    private final Map<String, Integer> words;

    public DictionaryInfo(String language, Map<String, Integer> words) {
        this.language = language;
        // Wrapped, not copied: the caller must not change the map afterwards. getWords hands out
        // this read-only view.
        this.words = Collections.unmodifiableMap(words);
    }

    public String getLanguage() {
        return language;
    }

    public int size() {
        return words.size();
    }

    /** The words with their frequencies. */
    public Map<String, Integer> getWords() {
        return words;
    }

    /**
     * Exact, case-sensitive lookup.
     */
    public boolean contains(String word) {
        return words.containsKey(word);
    }
}
