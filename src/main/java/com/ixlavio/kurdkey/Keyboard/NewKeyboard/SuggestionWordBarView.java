/*
 * Builds two equal-width word cells once, in the constructor, and the setters only change their
 * text. A tap hides the whole bar and then passes the tapped text to the listener.
 */
package com.ixlavio.kurdkey.Keyboard.NewKeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.R;

/**
 * The two Sorani spellings of a word; a tap picks one and hides the bar.
 */
public class SuggestionWordBarView extends LinearLayout {
    public interface OnSuggestionListener {
        void onSuggestionPicked(String word);
    }

    private final TextView first;
    private final TextView second;
    private OnSuggestionListener listener;

    public SuggestionWordBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        first = addWord();
        second = addWord();
    }

    private TextView addWord() {
        TextView word = new TextView(getContext());
        word.setGravity(Gravity.CENTER);
        word.setTextSize(20);
        word.setTextColor(getResources().getColor(R.color.CandidateTextColor, null));
        word.setBackgroundResource(R.drawable.candidate_background);
        // Hidden before the callback, so a listener that shows the bar again leaves it visible.
        word.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                // The text is read from the tapped view at tap time, so it is whatever the last
                // setter put there.
                listener.onSuggestionPicked(((TextView) v).getText().toString());
            }
        });
        // Width 0 with weight 1 splits the row evenly between the two cells, whatever the text
        // length.
        addView(word, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return word;
    }

    /**
     * May stay null: a tap then only hides the bar.
     */
    public void setOnSuggestionSelectListener(OnSuggestionListener listener) {
        this.listener = listener;
    }

    public void setFirstSuggestion(String word) {
        first.setText(word);
    }

    public void setSecondSuggestion(String word) {
        second.setText(word);
    }
}
