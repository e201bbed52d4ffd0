package app.keystyle;

import app.settings.KeyboardSettings;
import app.keyboard.ui.CharacterData.CharacterEntry;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ArabicTextShaper {
    private static NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en", "US"));
    /**
     * Code points of the letters whose shape is cut to its first character in shapeLetter rather
     * than cleared.
     */
    private static ArrayList<Integer> letterCodes = new ArrayList<>(Arrays.asList(0x0631, 0x06CC, 0x0633, 0x06AF, 0x0644, 0x06A9, 0x062C, 0x062D, 0x0698));

    /*
      Replaces the label and first code of a number key with its US-formatted digit
      when English numbers are enabled.
     */
    public static void formatNumberDigits(CharacterEntry character) {
        // Expects the first character of text to be one ASCII digit; anything else makes
        // Integer.parseInt throw NumberFormatException.
        if (KeyboardSettings.isKeyEnglishNumber()) {
            if (character.type != null &&
                    character.type.compareTo("Number") == 0) {
                // Parsing and formatting one digit under the US locale always yields an ASCII
                // digit, for example "5" gives "5".
                String text = numberFormat.format(Integer.parseInt(String.valueOf(character.label.charAt(0))));
                character.label = text;
                character.codes[0] = text.charAt(0);
            }
        }
    }

    /*
      Unless Arabic characters are enabled, keeps only the first character of the shape
      for the listed letters and clears it for all other keys.
     */
    public static void shapeLetter(CharacterEntry character) {
        // When Arabic characters are enabled, or there is no shape, the entry is left as it is.
        if (character != null && !KeyboardSettings.isKeyArabicChar() && character.popupCharacters != null) {
            if (character.codes[0] != 0x002E) { // the dot key is left unchanged
                try {
                    // An empty shape makes charAt throw StringIndexOutOfBoundsException, which the
                    // NullPointerException catch does not handle.
                    if (letterCodes.contains(character.codes[0])) {
                        // keep only the first character of the shape
                        character.popupCharacters = String.valueOf(character.popupCharacters.charAt(0));
                    } else {
                        // clear the shape
                        character.popupCharacters = null;
                    }
                } catch (NullPointerException e) {
                    // ignored
                }
            }
        }
    }
}
