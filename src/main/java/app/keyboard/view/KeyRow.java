/*
 * Holds a row's key entries and one KeyView per entry, kept in the same order. setKeys swaps the
 * entries and rebuilds at once, and both getters return the live lists.
 */
package app.keyboard.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.keyboard.ui.CharacterData;
import app.util.TouchDelegateGroup;

/**
 * One row of keys, laid out left to right.
 */
public class KeyRow extends LinearLayout {
    /**
     * Replaced with a new group on every relayout, so read the field again after a rebuild instead
     * of keeping an old reference.
     */
    public TouchDelegateGroup touchDelegateGroup = new TouchDelegateGroup(this);
    /**
     * Taken by reference in setKeys, so later edits to the caller's list show only after the next
     * relayout.
     */
    private ArrayList<CharacterData.CharacterEntry> keys = new ArrayList<>();
    /**
     * Cleared and refilled with the child views, so entry i of keys matches view i here.
     */
    private final ArrayList<KeyView> keysView = new ArrayList<>();

    public KeyRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setKeys(ArrayList<CharacterData.CharacterEntry> keys) {
        this.keys = keys;
        relayout();
    }

    public ArrayList<CharacterData.CharacterEntry> getKeys() {
        return keys;
    }

    public ArrayList<KeyView> getKeysView() {
        return keysView;
    }

    /**
     * Builds the key views again from the keys, so removed keys and changed widths show.
     */
    public void relayout() {
        removeAllViews();
        keysView.clear();
        // A fresh group, so nothing from the removed views carries over.
        touchDelegateGroup = new TouchDelegateGroup(this);
        for (CharacterData.CharacterEntry key : keys) {
            KeyView keyView = new KeyView(getContext(), key);
            keyView.setBackground(key.keyBackground);
            keysView.add(keyView);
            addView(keyView);
            keyView.setRow(this);
        }
    }
}
