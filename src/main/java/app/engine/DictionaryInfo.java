package app.engine;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A loaded main dictionary: its language and its words, each with a frequency from 1 to 255
 * (higher is more common). It does not change after it is made, so threads may share it.
 */
public class DictionaryInfo {

    private final String language;
    private final String[] words;
    private final int[] frequencies;
    private final HashSet<String> index;

    public DictionaryInfo(String language, LinkedHashMap<String, Integer> wordFrequencies) {
        this.language = language;
        this.words = new String[wordFrequencies.size()];
        this.frequencies = new int[wordFrequencies.size()];
        this.index = new HashSet<>(wordFrequencies.keySet());
        int i = 0;
        for (Map.Entry<String, Integer> e : wordFrequencies.entrySet()) {
            words[i] = e.getKey();
            frequencies[i] = e.getValue();
            i++;
        }
    }

    public String getLanguage() {
        return language;
    }

    public int size() {
        return words.length;
    }

    public String getWord(int i) {
        return words[i];
    }

    public int getFrequency(int i) {
        return frequencies[i];
    }

    /**
     * Exact, case-sensitive lookup.
     */
    public boolean contains(String word) {
        return index.contains(word);
    }
}
