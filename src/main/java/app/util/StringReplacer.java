/*
 * Replaces every occurrence of a literal search string, without regex, by copying the text between
 * matches into a buffer.
 */
package app.util;

public class StringReplacer {
    private static String ligatureForms[] = { "\ufef5", "\ufef7", "\ufef9", "\ufefb", "\uf2ee", "\ufc5e", "\ufc60", "\ufc61",
            "\ufc62", "\u0102", "\ufdf2"};

    private static String ligatureReplacements[] = {"\u0644\u0622", "\u0644\u0623", "\u0644\u0625", "\u0644\u0627", "\u0651\u064b",
            "\u0651\u064c", "\u0651\u064e", "\u0651\u064f", "\u0651\u0650", "\u06b5\u0627", "\u0644\u0644\u0647", };

    public static String replaceAll(String original, String search, String replacement) {
        StringBuffer sb = null;
        int currentPosition = 0;
        int indexOfSearchTerm = original.indexOf(search);
        int lengthOfSearchTerm = search.length();

        // start replacing
        sb = new StringBuffer();
        while (indexOfSearchTerm != -1) {
            sb.append(original.substring(currentPosition, indexOfSearchTerm)); // grab substring
            sb.append(replacement);
            // Scanning resumes after the whole match, so matches never overlap; for example,
            // replacing "aa" in "aaa" makes one replacement and keeps the last "a".
            currentPosition = indexOfSearchTerm + lengthOfSearchTerm;
            indexOfSearchTerm = original.indexOf(search, currentPosition);
        }

        // Appends the text after the last match, or the whole input when nothing matched.
        sb.append(original.substring(currentPosition, original.length()));

        return sb.toString();
    }
}
