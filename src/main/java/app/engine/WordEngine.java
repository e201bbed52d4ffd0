package app.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.dictionary.UserDictionary;
import app.suggest.Lexicon;
import app.suggest.WordComposer;

/**
 * Suggests words for the word being typed, from the main dictionary and the learned words, and
 * next words from the lexicon.
 *
 * The dictionaries are set from an AsyncTask while suggestions are asked for on a worker thread,
 * so they and the settings are volatile, and each query works on the references it read once.
 */
public class WordEngine {

    private final DictionaryFactory dictionaryFactory = new DictionaryFactory();

    /**
     * Defaults until configure() runs: three results, no typed word, learned words on, no
     * mismatches, bonus 1, suggestions from the first character.
     */
    private volatile int suggestionCount = 3;
    private volatile boolean offerTypedWord = false;
    private volatile boolean offerLearnedWords = true;
    private volatile int maxMismatches = 0;
    private volatile int learnedWordBonus = 1;
    private volatile int minTypedLength = 1;

    private volatile DictionaryInfo mainDictionary;
    private volatile Lexicon lexicon;
    private volatile UserDictionary userDictionary;

    // The last word given to getNextWords since reset(), guarded by this.
    private String previousWord;

    /**
     * The context is not needed: the dictionaries come in through the setters.
     */
    public WordEngine(Context context) {
    }

    /**
     * Creates the per-language lexicon and learned-word store.
     */
    public static class DictionaryFactory {
        public Lexicon createLexicon(Context context, String lang) {
            return new Lexicon(context, lang);
        }

        public UserDictionary createUserDictionary(Context context, String lang) {
            return new UserDictionary(context, lang);
        }
    }

    public DictionaryFactory getDictionaryFactory() {
        return dictionaryFactory;
    }

    /**
     * The most suggestions and next words one query returns.
     */
    public void setSuggestionCount(int count) {
        // A negative count becomes 0, which turns suggestions and next words off.
        suggestionCount = Math.max(0, count);
    }

    /**
     * @param offerTypedWord    put the typed word itself (in the composer's case) first
     * @param offerLearnedWords suggest learned words too, not only main-dictionary words
     * @param maxMismatches     typed positions a candidate may match neither by the typed
     *                          character nor by a neighbour code and still be offered; never more
     *                          than one per three typed characters, so short words stay strict
     * @param learnedWordBonus  frequency points a learned word gains each time it was learned,
     *                          added to its main-dictionary frequency (0 if it has none)
     * @param minTypedLength    no suggestions until at least this many characters are typed
     */
    public void configure(boolean offerTypedWord, boolean offerLearnedWords, int maxMismatches,
                          int learnedWordBonus, int minTypedLength) {
        this.offerTypedWord = offerTypedWord;
        this.offerLearnedWords = offerLearnedWords;
        this.maxMismatches = Math.max(0, maxMismatches);
        this.learnedWordBonus = Math.max(0, learnedWordBonus);
        // At least 1, so an empty composer never gets suggestions.
        this.minTypedLength = Math.max(1, minTypedLength);
    }

    /**
     * Forgets the previous word, so the next word given to getNextWords starts a new sentence.
     */
    public synchronized void reset() {
        previousWord = null;
    }

    /**
     * null when the language has no main dictionary. The context is not needed.
     */
    public void setMainDictionary(Context context, DictionaryInfo dictionary) {
        mainDictionary = dictionary;
    }

    public void setLexicon(Lexicon lexicon) {
        this.lexicon = lexicon;
    }

    public void setUserDictionary(UserDictionary userDictionary) {
        this.userDictionary = userDictionary;
    }

    /**
     * True if word is a main-dictionary or learned word. With checkFirstLetter != 0 the word
     * with its first letter lower-cased counts too ("Hello" for "hello").
     */
    public boolean isValidWord(String word, int checkFirstLetter) {
        if (word == null || word.isEmpty())
            return false;
        if (isKnown(word))
            return true;
        if (checkFirstLetter == 0)
            return false;
        String lowered = word.substring(0, 1).toLowerCase(Locale.ROOT) + word.substring(1);
        // "Hello" is retried as "hello". A word that already starts in lower case is not looked up
        // twice.
        return !lowered.equals(word) && isKnown(lowered);
    }

    private boolean isKnown(String word) {
        // Each dictionary is read once, so a setter running meanwhile cannot swap one mid-check.
        DictionaryInfo main = mainDictionary;
        UserDictionary user = userDictionary;
        return (main != null && main.contains(word)) || (user != null && user.contains(word));
    }

    /**
     * Ranks the main-dictionary and learned words against the typed word. A candidate is at
     * least as long as the typed word, and at each typed position its character equals the typed
     * one (ignoring case, 2 points) or one of that position's neighbour codes (1 point); other
     * positions are mismatches, tolerated as configure() says. Order: points, then frequency,
     * then shorter words, then alphabetical. The words come back in the composer's case.
     *
     * @param strict when true no mismatch is tolerated
     * @return a new list, empty for an empty composer
     */
    public List<CharSequence> getSuggestions(WordComposer composer, boolean strict) {
        ArrayList<CharSequence> result = new ArrayList<>();
        if (composer == null)
            return result;
        String typed;
        int[][] codes;
        boolean allUpper, firstUpper;
        // One consistent view, while the main thread may go on changing the composer.
        synchronized (composer) {
            typed = composer.getTypedWord().toString();
            codes = new int[typed.length()][];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = composer.getCodesAt(i);
            }
            allUpper = composer.isAllUpperCase();
            firstUpper = composer.isFirstCharCapitalized();
        }
        int count = suggestionCount;
        // No results below minTypedLength or with a count of 0.
        if (typed.isEmpty() || typed.length() < minTypedLength || count == 0)
            return result;
        // With maxMismatches 2: 2 typed characters allow none, 5 allow 1, 7 allow 2.
        int allowed = strict ? 0 : Math.min(maxMismatches, typed.length() / 3);

        // Candidates by lower-case form, so a learned word adds to the same main word.
        HashMap<String, Candidate> found = new HashMap<>();
        // Main words go in first, so a learned word of the same lower-case form adds to the main
        // word's candidate and keeps the main spelling.
        DictionaryInfo main = mainDictionary;
        if (main != null) {
            for (Map.Entry<String, Integer> e : main.getWords().entrySet()) {
                consider(found, e.getKey(), e.getValue(), typed, codes, allowed);
            }
        }
        UserDictionary user = userDictionary;
        if (offerLearnedWords && user != null) {
            int bonus = learnedWordBonus;
            for (Map.Entry<String, Integer> e : user.getWords().entrySet()) {
                // With bonus 1, a word learned 3 times adds 3, so a main frequency of 120 becomes
                // 123. The long product is capped at Integer.MAX_VALUE before it is narrowed to
                // int.
                long frequency = Math.min((long) bonus * e.getValue(), Integer.MAX_VALUE);
                consider(found, e.getKey(), (int) frequency, typed, codes, allowed);
            }
        }

        ArrayList<Candidate> ranked = new ArrayList<>(found.values());
        // Higher score first, then higher frequency, then the shorter word, then String.compareTo
        // order.
        Collections.sort(ranked, (a, b) -> {
            if (a.score != b.score)
                return Integer.compare(b.score, a.score);
            if (a.frequency != b.frequency)
                return Long.compare(b.frequency, a.frequency);
            if (a.word.length() != b.word.length())
                return Integer.compare(a.word.length(), b.word.length());
            return a.word.compareTo(b.word);
        });
        // The typed word counts toward suggestionCount.
        if (offerTypedWord)
            result.add(applyCase(typed, allUpper, firstUpper));
        for (Candidate c : ranked) {
            if (result.size() >= count)
                break;
            String word = applyCase(c.word, allUpper, firstUpper);
            // A candidate equal to the typed word, ignoring case, is not listed twice.
            if (!offerTypedWord || !word.equalsIgnoreCase(typed))
                result.add(word);
        }
        return result;
    }

    private static class Candidate {
        final String word;
        final int score;
        /**
         * long, so summed frequencies cannot overflow.
         */
        long frequency;

        Candidate(String word, int score, long frequency) {
            this.word = word;
            this.score = score;
            this.frequency = frequency;
        }
    }

    private static void consider(HashMap<String, Candidate> found, String word, int frequency,
                                 String typed, int[][] codes, int allowed) {
        int score = matchScore(word, typed, codes, allowed);
        if (score < 0)
            return;
        String key = word.toLowerCase(Locale.ROOT);
        Candidate old = found.get(key);
        if (old == null)
            found.put(key, new Candidate(word, score, frequency));
        else
            old.frequency += frequency;
    }

    // 2 points for each exact position, 1 for each neighbour position, -1 when rejected.
    private static int matchScore(String word, String typed, int[][] codes, int allowed) {
        // Candidates shorter than the typed word are rejected.
        if (word.length() < typed.length())
            return -1;
        int score = 0, mismatches = 0;
        for (int i = 0; i < typed.length(); i++) {
            // Only the typed positions are compared: "hel" against "hello" scores 6, and the extra
            // "lo" costs nothing.
            int c = Character.toLowerCase((int) word.charAt(i));
            if (c == Character.toLowerCase((int) typed.charAt(i)))
                score += 2;
            else if (isNeighbour(c, codes[i]))
                score += 1;
            else if (++mismatches > allowed)
                return -1;
        }
        return score;
    }

    private static boolean isNeighbour(int c, int[] codes) {
        for (int code : codes) {
            // Codes of 0 or below are never neighbours.
            if (code > 0 && Character.toLowerCase(code) == c)
                return true;
        }
        return false;
    }

    private static String applyCase(String word, boolean allUpper, boolean firstUpper) {
        // All upper case takes precedence over first-letter case.
        if (allUpper)
            return word.toUpperCase(Locale.ROOT);
        if (firstUpper && !word.isEmpty())
            return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
        return word;
    }

    /**
     * Records in the lexicon that word followed the previous word given here since reset(),
     * remembers word as the previous one, and returns the words that followed word before, most
     * frequent first, upper-cased when allUpperCase.
     *
     * @return a new list, empty for a null or empty word
     */
    public List<CharSequence> getNextWords(CharSequence word, boolean allUpperCase) {
        ArrayList<CharSequence> result = new ArrayList<>();
        String current = UserDictionary.cleanWord(word);
        if (current.isEmpty())
            return result;
        String previous;
        // Read and replace in one step, so two callers each see the word given just before their
        // own.
        synchronized (this) {
            previous = previousWord;
            previousWord = current;
        }
        Lexicon lex = lexicon;
        // Without a lexicon the word still becomes the previous word, but no pair is recorded.
        if (lex == null)
            return result;
        if (previous != null)
            lex.addPair(previous, current);
        // At most suggestionCount next words, as the count stands now.
        for (String next : lex.getNextWords(current, suggestionCount)) {
            result.add(allUpperCase ? next.toUpperCase(Locale.ROOT) : next);
        }
        return result;
    }

    /**
     * Forgets word in the learned words and in the lexicon. A main-dictionary word stays.
     */
    public void removeWord(String word) {
        // Cleaned the same way as learned words, so "hello." removes "hello".
        String w = UserDictionary.cleanWord(word);
        if (w.isEmpty())
            return;
        UserDictionary user = userDictionary;
        if (user != null)
            user.remove(w);
        Lexicon lex = lexicon;
        if (lex != null)
            lex.removeWord(w);
    }

    /**
     * Every change is already on disk, so this only ends the sentence. The dictionaries stay set
     * until the next language load replaces them: the service closes from another thread on
     * every finished input and may already have set the next input's dictionaries.
     */
    public void closeDictionaries() {
        reset();
    }
}
