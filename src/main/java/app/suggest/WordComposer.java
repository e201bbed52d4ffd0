package app.suggest;

import java.util.ArrayList;

/**
 * The word being typed: its characters, and for each position the codes of the pressed key and
 * of its neighbouring keys. The main thread and the suggestion worker both use it, so every
 * method is synchronized; getTypedWord returns a copy.
 */
public class WordComposer {

    private final StringBuilder typedWord = new StringBuilder();
    private final ArrayList<int[]> codes = new ArrayList<>();
    private boolean allUpperCase;
    // The shift state as last set by the service.
    private boolean shifted;
    // Whether the current word was started with shift on.
    private boolean firstCharCapitalized;

    /**
     * Appends primaryCode to the typed word. keyCodes (the key's code and its neighbours' codes)
     * is copied and kept for this position; null is kept as no neighbours.
     */
    public synchronized void add(int primaryCode, int[] keyCodes) {
        // The cast keeps only the low 16 bits of a code above 0xFFFF.
        typedWord.append((char) primaryCode);
        // There is one entry per character, so codes.size() always equals the word's length.
        codes.add(keyCodes != null ? keyCodes.clone() : new int[0]);
    }

    public synchronized void deleteLast() {
        int length = typedWord.length();
        if (length == 0)
            return;
        typedWord.setLength(length - 1);
        codes.remove(length - 1);
        // Deleting the only character starts the word afresh, so it takes the current shift state
        // as reset() does.
        if (length == 1)
            firstCharCapitalized = shifted;
    }

    /**
     * Clears the word. The case flags follow the shift key, not the word, so they are kept.
     */
    public synchronized void reset() {
        typedWord.setLength(0);
        codes.clear();
        firstCharCapitalized = shifted;
    }

    public synchronized int length() {
        return typedWord.length();
    }

    public synchronized CharSequence getTypedWord() {
        // toString makes a copy, so the returned value does not change as typing goes on.
        return typedWord.toString();
    }

    /**
     * The key codes kept for position i (a copy), or an empty array when i is out of range.
     */
    public synchronized int[] getCodesAt(int i) {
        if (i < 0 || i >= codes.size())
            return new int[0];
        // Cloned so that callers cannot change the stored codes.
        return codes.get(i).clone();
    }

    public synchronized boolean isAllUpperCase() {
        return allUpperCase;
    }

    public synchronized void setAllUpperCase(boolean allUpperCase) {
        this.allUpperCase = allUpperCase;
    }

    /**
     * True when the word was started with shift on, or its first character is upper case (as in
     * a word rebuilt from the text).
     */
    public synchronized boolean isFirstCharCapitalized() {
        if (firstCharCapitalized)
            return true;
        return typedWord.length() > 0 && Character.isUpperCase(typedWord.charAt(0));
    }

    /**
     * The service turns shift off on the main thread right after a shifted letter, before the
     * worker thread adds that letter here. So true, set while no character is typed yet, sticks
     * to the word until reset() or until the word is deleted to empty; false only takes effect
     * from the next word on.
     */
    public synchronized void setFirstCharCapitalized(boolean capitalized) {
        shifted = capitalized;
        if (capitalized && typedWord.length() == 0)
            firstCharCapitalized = true;
    }
}
