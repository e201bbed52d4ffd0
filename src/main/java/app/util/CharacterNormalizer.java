package app.util;

import text.TextFixer;

public class CharacterNormalizer {

    private static String fromChars[] = { "\u0642", "\u0648", "\u06d5", "\u0631", "\u0695", "\u062a", "\u06cc", "\u06ce",
            "\u0626", "\u0639", "\u062d", "\u06c6", "\u067e", "\u0627", "\u0633", "\u0634", "\u062f", "\u0641",
            "\u06af", "\u063a", "\u0647", "\u0698", "\u06a9", "\u0644", "\u06b5\u0627", "\u0632", "\u062e", "\u062c",
            "\u0686", "\u06a4", "\u0628", "\u0646", "\u0645", "\u0644\u0627", "\u06b5", "\u0649", "\u06be"};
    private static String toChars[] =   { "\u0642", "\u0648", "\u0629", "\u0631", "\u0631\u0650", "\u062a", "\u064a",
            "\u064a\u064e", "\u0626", "\u0639", "\u062d", "\u0624", "\u062b", "\u0627", "\u0633", "\u0634", "\u062f",
            "\u0641", "\u0637", "\u063a", "\u0647", "\u0630", "\u0643", "\u0644", "\u0644\u0622", "\u0632", "\u062e",
            "\u062c", "\u0636", "\u0638", "\u0628", "\u0646", "\u0645", "\u0644\u0627", "\u0644\u064e", "\u064a",
            "\u0647" };


    /**
     * Each fromChars entry becomes the toChars entry at the same index, so both arrays must stay
     * paired. Replacements run in array order, so text output by an earlier pair can be matched by
     * a later one, which is why \u06b5\u0627 stands before \u06b5 alone.
     */
    public static String normalize(String orgTxt) {
        for (int i = 0; i < fromChars.length; i++) {
            orgTxt = StringReplacer.replaceAll(orgTxt, fromChars[i], toChars[i]);
        }
        // Runs after the mapping, so it works on the mapped text.
        orgTxt = TextFixer.fix(orgTxt);
        return orgTxt;
    }
}
