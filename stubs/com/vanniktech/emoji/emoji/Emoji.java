// Stand-in for the emoji library's Emoji (not the published library): one emoji as text.
package com.vanniktech.emoji.emoji;

/**
 * One emoji, kept as its unicode text.
 */
public class Emoji {
    private final String unicode;

    public Emoji(String unicode) {
        this.unicode = unicode;
    }

    /** Returns the emoji text. */
    public String getUnicode() {
        return unicode;
    }
}
