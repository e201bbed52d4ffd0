// Stand-in for the emoji library's click listener (not the published library).
package com.vanniktech.emoji.listeners;

import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.emoji.Emoji;

/** Called when an emoji cell is tapped. */
public interface OnEmojiClickListener {
    void onEmojiClick(EmojiImageView imageView, Emoji emoji);
}
