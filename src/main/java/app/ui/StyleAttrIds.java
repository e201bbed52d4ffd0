package app.ui;

import com.ixlavio.kurdkey.R;

/**
 * Key attributes of the built-in theme, in the order CharacterData.CharacterEntry reads them.
 */
public class StyleAttrIds {
    /**
     * This is the same array object as in R; changing its elements changes R's too.
     */
    public static final int[] KEY_ATTRS = R.styleable.KurdKeyboard_Key;
}
