package base;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.Xml;

import com.ixlavio.kurdkey.R;

import java.util.List;

/**
 * Keyboard parsed from a {@code <Keyboard>/<Row>/<Key>} XML layout by the framework's Keyboard.
 * Subclasses build their own key class in {@link #createKey}; every key knows the index of its row.
 */
public class BaseKeyboard extends Keyboard {
    /**
     * Rows read so far. No initializer: the framework parses the XML inside the super constructor,
     * before field initializers would run.
     */
    private int rowCount;
    /**
     * The initializer runs only after the super constructor, so this field is null while keys are
     * being parsed.
     */
    private String languageCode = "";
    private String layoutName;
    private boolean suggestionsSupported;
    private boolean dictionaryMode;
    private boolean capitalizable;
    /** The layout-changer key's width has been merged into the key before it. */
    public boolean spaceMerged;

    public BaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    protected Keyboard.Row createRowFromXml(Resources res, XmlResourceParser parser) {
        // Post-increment: the first row gets index 0 and each later row one more.
        return new Row(res, this, parser, rowCount++);
    }

    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        // The cast holds because createRowFromXml makes every row a BaseKeyboard.Row.
        return createKey(res, (Row) parent, x, y, parser);
    }

    /**
     * Called from inside the super constructor, before subclass field initializers run; overrides
     * must not rely on those fields.
     */
    protected Key createKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    /**
     * The keys in XML order, typed as the subclass's key class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List getKeys() {
        // A raw List, so subclasses can treat the elements as their own Key type; the cast is
        // unchecked.
        return super.getKeys();
    }

    /** Never null: pages that are given no language have "". */
    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /** The layout id set by setLayoutName, null for pages that get none. */
    public String getName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public boolean isSuggestionsSupported() {
        return suggestionsSupported;
    }

    public void setSuggestionsSupported(boolean suggestionsSupported) {
        this.suggestionsSupported = suggestionsSupported;
    }

    public boolean isDictionaryMode() {
        return dictionaryMode;
    }

    public void setDictionaryMode(boolean dictionaryMode) {
        this.dictionaryMode = dictionaryMode;
    }

    public boolean isCapitalizable() {
        return capitalizable;
    }

    public void setCapitalizable(boolean capitalizable) {
        this.capitalizable = capitalizable;
    }

    /** The dictionary page shows its meanings in the keyboard's font. */
    public boolean usesCustomFont() {
        // This is the same flag as isDictionaryMode.
        return dictionaryMode;
    }

    public static class Row extends Keyboard.Row {
        /** 0 for the first row of the XML, ascending. */
        public final int index;

        public Row(Resources res, Keyboard parent, XmlResourceParser parser, int index) {
            super(res, parent, parser);
            this.index = index;
        }
    }

    public static class Key extends Keyboard.Key {
        public int row;
        /** "Number" marks the keys of the optional number row. */
        public String type;
        public float elevation;
        public boolean keepCase;
        private boolean dynamicLabel;

        public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Taken from the row, so all keys of one XML row share one index.
            row = parent.index;
            // Reads this app's own key attributes from the same XML element the framework has just
            // parsed.
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.BaseKeyboard_Key);
            // Null when the attribute is absent.
            type = a.getString(R.styleable.BaseKeyboard_Key_keyType);
            dynamicLabel = a.getBoolean(R.styleable.BaseKeyboard_Key_dynamicLabel, false);
            elevation = a.getDimension(R.styleable.BaseKeyboard_Key_keyElevation, 0);
            keepCase = a.getBoolean(R.styleable.BaseKeyboard_Key_keepCase, false);
            // The TypedArray must be recycled once all values are read.
            a.recycle();
        }

        /** The label is read at run time from the languages database. */
        public boolean hasDynamicLabel() {
            return dynamicLabel;
        }
    }
}
