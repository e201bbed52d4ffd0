/*
 * Transliterates Latin-typed Kurdish into Arabic script. convert first removes a leading line
 * break, handles the first letter specially, and then runs every Latin key through replaceAll in
 * array order. When the first letter is e, h or o, convert builds two candidate spellings with
 * different initial prefixes and stores them for getVariants. All state is static and is reset on
 * each call, so one convert call and then its getVariants read have to happen before the next
 * convert.
 */
package app.util;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This class is used to translate the Latin letters into Arabic
 */
public class KurdishTextConverter {
    // Latin keys, replaced in this order
    private static String latinKeys[] = {"sh","gh","zh","kh","ll","ch","yy","4","a","b","t","p","j","7","x","d","z","rr","s","f","q","k","l","m","n","h","w","y","Z","g","v","r","L","o","6","u","e","i","A","3", "8","c", "\\?", };

    // Arabic-script replacement for the Latin key at the same index
    private static String arabicValues[] = {"\u0634", "\u063a", "\u0698", "\u062e", "\u06b5", "\u0686", "\u06ce", "\u0686",
            "\u06d5", "\u0628", "\u062a", "\u067e", "\u062c", "\u062d", "\u062e", "\u062f", "\u0632", "\u0695",
            "\u0633", "\u0641", "\u0642", "\u06a9", "\u0644", "\u0645", "\u0646", "\u0647", "\u0648", "\u06cc",
            "\u0698", "\u06af", "\u06a4", "\u0631", "\u06b5", "\u06c6", "\u0634", "\u0648", "\u06ce", "\u06cc",
            "\u0627", "\u0639", "\u0647", "\u06a9", "\u061f"};

    /**
     * These hold the candidate initial prefixes and the finished spellings from the latest convert
     * call; both lists are cleared at the start of each call.
     */
    private static ArrayList<String> prefixes = new ArrayList<>();
    private static ArrayList<String> variants = new ArrayList<>();
    private static Boolean multipleForms = false;


    /**
     * These carry a stripped leading line break through a single call; they are cleared once the
     * break has been put back.
     */
    private static boolean hasNewline = false;
    private static String newlinePrefix = "";

    private static Pattern nonAlnumPattern = Pattern.compile("[^A-Za-z0-9]");

    public static String convert(String text) {

        // Two-character breaks are checked first, so "\r\n" is removed whole rather than leaving a
        // stray "\n" to be converted.
        if (text.startsWith("\n\r") || text.startsWith("\r\n")) {
            hasNewline = true;
            newlinePrefix = text.substring(0, 2);
            text = text.substring(2, text.length());
        } else if (text.startsWith("\n") || text.startsWith("\r")) {
            hasNewline = true;
            newlinePrefix = text.substring(0, 1);
            text = text.substring(1, text.length());
        }

        String convertedText = text;

        multipleForms = false;

        prefixes.clear();
        variants.clear();

        // The "u" and "ao" checks ignore case, but the "a", "A", "i", "e", "h", "o" and "r" checks
        // do not, so "a" and "A" get different prefixes.
        if (text.toLowerCase().startsWith("u")) {
            multipleForms = false;
            convertedText = "\u06cc\u0648" + text.substring(1, text.length());
        } else if (text.toLowerCase().startsWith("ao")) {
            multipleForms = false;
            convertedText = "\u0626\u06c6" + text.substring(2, text.length());
        } else if (text.startsWith("a")) {
            multipleForms = false;
            convertedText = "\u0626\u06d5" + text.substring(1, text.length());
        } else if (text.startsWith("A")) {
            multipleForms = false;
            convertedText = "\u0626\u0627" + text.substring(1, text.length());
        } else if (text.startsWith("i")) {
            multipleForms = false;
            convertedText = "\u0626\u06cc" + text.substring(1, text.length());
        } else if (text.startsWith("e")) {
            // A leading e, h or o is ambiguous, so two prefixes are queued and one variant is
            // built for each prefix.
            multipleForms = true;
            prefixes.add("\u0626\u06cc");
            prefixes.add("\u0626\u06ce");
        } else if (text.startsWith("h")) {
            multipleForms = true;
            prefixes.add("\u062d");
            prefixes.add("\u0647");
        } else if (text.startsWith("o")) {
            multipleForms = true;
            prefixes.add("\u0626\u0648");
            prefixes.add("\u0626\u06c6");
        } else if (text.startsWith("r")) {
            multipleForms = false;
            convertedText = "\u0695" + text.substring(1, text.length());
        }

        if (!multipleForms){
            for (int i=0; i < latinKeys.length ; i++){
                // String.replaceAll treats each key as a regex, which is why "?" is written
                // escaped. Multi-letter keys come first, so "sh" becomes one letter before "s" and
                // "h" are replaced separately.
                convertedText = convertedText.replaceAll(latinKeys[i], arabicValues[i]);
            }
        } else {
            for (int j=0 ; j< prefixes.size() ; j++){
                String currentVariant = text;
                for (int i=0; i < latinKeys.length ; i++){
                    // The first Latin character is swapped for the current prefix before any key
                    // is replaced; for "ok", the two variants begin with the two "o" prefixes and
                    // then have "k" converted.
                    if (i == 0) currentVariant = prefixes.get(j) + currentVariant.substring(1,currentVariant.length());
                    currentVariant = currentVariant.replaceAll(latinKeys[i], arabicValues[i]);
                }
                if (hasNewline) {
                    currentVariant = newlinePrefix + currentVariant;
                }
                // In this branch convertedText keeps the unconverted input, so the converted
                // spellings are available only through getVariants.
                variants.add(currentVariant);
            }
        }

        // The stripped break is restored on the returned text and then cleared, so the next call
        // starts without it.
        if (hasNewline) {
            convertedText = newlinePrefix + convertedText;
            hasNewline = false;
            newlinePrefix = "";
        }

        return convertedText;
    }

    /**
     * Returns the shared list itself, which the next convert call clears. It is empty when the
     * first letter did not produce variants.
     */
    public static ArrayList<String> getVariants() {
        return variants;
    }
}
