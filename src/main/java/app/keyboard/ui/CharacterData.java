/*
 * Builds keyboard keys from a layout XML and keeps references to the special ones. BaseKeyboard
 * calls createKey for each key. createKey constructs a CharacterEntry and records it as the space,
 * shift or switch key, judged by its first code. Each CharacterEntry reads its extra attributes
 * from the parser's attribute set. It takes attribute indices either from fixed app constants or
 * from a name-to-index map supplied by the theme manager, depending on whether the default theme
 * is active. The keyboard-level popup, label and flag fields are plain values that are set and
 * read through accessors.
 */
package app.keyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import base.BaseKeyboard;
import crypto.CryptoUtils;
import app.theme.ThemeManager;
import app.ui.StyleAttrIds;

import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import java.util.HashMap;
import java.util.StringTokenizer;

public class CharacterData extends BaseKeyboard {
    private String popupCharacters;
    private boolean sticky;
    private String label;
    private boolean modifier;
    private boolean repeatable;
    public boolean shiftLocked;
    public String topNumberType = "TopNumber";
    public String letterType = "Leter";
    public String symbolType = "Symbol";
    /**
     * Starts empty, and getKeyCodeMap hands out this same instance, so changes made by callers
     * show up here.
     */
    private HashMap<Integer, int[]> keyIdsByCode = new HashMap<>();
    /**
     * Set by createKey while the layout is parsed. It stays null if no key in the layout has the
     * matching first code.
     */
    public CharacterEntry switchKey;
    public CharacterEntry shiftKey;
    public BaseKeyboard.Key spaceKey;

    public CharacterData(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected CharacterEntry createKey(Resources resources, BaseKeyboard.Row row, int x, int y, XmlResourceParser xmlResourceParser) {
        CharacterEntry key = new CharacterEntry(resources, row, x, y, xmlResourceParser);

        // Only the first code decides the role, and codes must have at least one entry. Code 32
        // (the space character) marks spaceKey, KEYCODE_SHIFT marks shiftKey and -3 marks
        // switchKey. If several keys share one of these first codes, the last one parsed wins,
        // because each assignment overwrites the previous one.
        int[] codes = key.codes;
        if (codes[0] == 32) {
            spaceKey = key;
        }
        if (codes[0] == KEYCODE_SHIFT) {
            shiftKey = key;
        }
        if (codes[0] == -3) {
            switchKey = key;
        }

        return key;
    }

    public String getPopupCharacters() {
        return popupCharacters;
    }

    /**
     * Never returns null: an unset label comes back as an empty string.
     */
    public String getLabel() {
        return label == null ? "" : label;
    }

    public HashMap<Integer, int[]> getKeyCodeMap() {
        return keyIdsByCode;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isModifier() {
        return modifier;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setPopupCharacters(String popupCharacters) {
        this.popupCharacters = popupCharacters;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setModifier(boolean modifier) {
        this.modifier = modifier;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public static class CharacterEntry extends BaseKeyboard.Key {
        public int gravity;
        public Drawable keyBackground;
        public Drawable hintIcon;
        public int[] hintCodes;
        public String nearKeys;
        public int[] nearKeyCodes;
        public boolean shifted;
        private boolean languagesList;
        public int labelColor;
        public String keyStyle;

        /**
         * Reads this key's extra attributes from the same parser position after the base Key has
         * parsed its standard ones. With the default theme, the attribute array and indices come
         * from StyleAttrIds.KEY_ATTRS and R.styleable. Otherwise both come from the theme manager,
         * and every attribute name used below must be in its index map. A missing entry unboxes
         * null and throws NullPointerException.
         */
        public CharacterEntry(Resources resources, BaseKeyboard.Row row, int x, int y, XmlResourceParser xmlResourceParser) {
            super(resources, row, x, y, xmlResourceParser);
            ThemeManager themeManager = KurdKeyApplication.getInstance().getThemeManager();
            TypedArray typedArray;
            if (themeManager.isDefaultTheme()) {
                typedArray = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), StyleAttrIds.KEY_ATTRS);
            } else {
                // For a non-default theme, the styleable array is looked up by a name that is
                // decrypted at run time with a key built from the app context's key seed.
                typedArray = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser),
                        themeManager.getStyleableArray(CryptoUtils.decrypt("CBA5F1CB8CF95E211469BB87EBCBE2150E945EA5D878E15EA896A8BFB19A5D0C",CryptoUtils.generateKey(String.valueOf(CryptoUtils.getKeySeed(themeManager.getAppContext()))))));
            }
            // The default theme uses fixed attribute indices; other themes look them up by name.
            HashMap<String, Integer> attributeIndexes = themeManager.getStyleableMap("KurdKeyboard_Key_ids");
            Log.d("KurdKeyboard_Key_ids",String.valueOf(attributeIndexes.size()));
            // Boolean flags default to false when the key XML leaves them out.
            this.shifted = typedArray.getBoolean(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_shifted : attributeIndexes.get("KurdKeyboard_Key_shifted"), false);
            this.languagesList = typedArray.getBoolean(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_languages_list : attributeIndexes.get("KurdKeyboard_Key_languages_list"), false);
            this.hintIcon = typedArray.getDrawable(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_hintIcon : attributeIndexes.get("KurdKeyboard_Key_hintIcon"));
            TypedValue peekValue = new TypedValue();
            // getValue fills peekValue without forcing a type, so the check below can tell a plain
            // number from a string of codes.
            typedArray.getValue(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_hintcodes : attributeIndexes.get("KurdKeyboard_Key_hintcodes"), peekValue);
            int type = peekValue.type;
            // TypedValue.TYPE_INT_DEC and TYPE_INT_HEX give a single code, and TYPE_STRING gives
            // a comma list. Any other type leaves hintCodes null.
            if (type == TypedValue.TYPE_INT_DEC || type == TypedValue.TYPE_INT_HEX) {
                this.hintCodes = new int[]{peekValue.data};
            } else if (type == TypedValue.TYPE_STRING) {
                // For example, "97,98" gives {97, 98}.
                this.hintCodes = parseKeyCodes(peekValue.string.toString());
            }
            this.keyBackground = typedArray.getDrawable(!themeManager.isDefaultTheme() ?attributeIndexes.get("KurdKeyboard_Key_keyBackground") : R.styleable.KurdKeyboard_Key_keyBackground);
            String nearKeysValue = typedArray.getString(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_nearKeys : attributeIndexes.get("KurdKeyboard_Key_nearKeys"));
            // A null or empty attribute leaves both nearKeys and nearKeyCodes null. Otherwise each
            // char becomes one code, so "qw" gives {113, 119}.
            if (nearKeysValue != null && nearKeysValue.length() > 0) {
                this.nearKeys = nearKeysValue;
                this.nearKeyCodes = new int[nearKeysValue.length()];
                for (int i = 0; i < nearKeysValue.length(); i++) {
                    this.nearKeyCodes[i] = nearKeysValue.charAt(i);
                }
            }
            // gravity and labelColor fall back to 0 when the attribute is absent, while keyStyle
            // may stay null.
            this.gravity = typedArray.getInt(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_android_gravity : attributeIndexes.get("KurdKeyboard_Key_android_gravity"), 0);
            this.labelColor = typedArray.getColor(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_keyLabelColor : attributeIndexes.get("KurdKeyboard_Key_keyLabelColor"), 0);
            this.keyStyle = typedArray.getString(themeManager.isDefaultTheme() ? R.styleable.KurdKeyboard_Key_keyStyle : attributeIndexes.get("KurdKeyboard_Key_keyStyle"));
            // Must come after the last read above, since a recycled TypedArray goes back to the
            // system pool.
            typedArray.recycle();
        }

        /**
         * Splits a comma list into ints. The first loop sizes the array by counting commas found
         * after index 0 and adding one, so "97,98,99" gives a count of 3. The tokenizer then
         * parses each non-empty token in order. A token that is not a number is logged and leaves
         * 0 in its slot, and position still advances so later codes keep their places. An empty
         * string yields an empty array.
         */
        int[] parseKeyCodes(String str) {
            int[] codes;
            StringTokenizer stringTokenizer;
            int count = 1;
            if (str.length() > 0) {
                int index = 0;
                do {
                    // Searching from index + 1 means a comma at index 0 is not counted. indexOf
                    // returns -1 once no comma remains, which ends the loop.
                    index = str.indexOf(",", index + 1);
                    if (index <= 0) {
                        break;
                    }
                    count++;
                } while (true);
                codes = new int[count];
                stringTokenizer = new StringTokenizer(str, ",");
            } else {
                codes = new int[0];
                stringTokenizer = new StringTokenizer(str, ",");
            }
            int position = 0;
            while (stringTokenizer.hasMoreTokens()) {
                int nextPosition = position + 1;
                try {
                    codes[position] = Integer.parseInt(stringTokenizer.nextToken());
                    position = nextPosition;
                } catch (NumberFormatException e) {
                    Log.e("Keyboard", "Error parsing keycodes " + str);
                    position = nextPosition;
                }
            }
            return codes;
        }

        /**
         * Reports the languages_list attribute read in the constructor.
         */
        public boolean isLanguageKey() {
            return this.languagesList;
        }
    }
}
