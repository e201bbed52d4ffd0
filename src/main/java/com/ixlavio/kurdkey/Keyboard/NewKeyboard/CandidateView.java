package com.ixlavio.kurdkey.Keyboard.NewKeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar above the keys. It shows the word suggestions, else the next-word predictions; a tap
 * picks a word, a long press picks it for removal. With nothing to suggest it shows the tool
 * buttons: the options menu, the text-editing panel and text to image.
 */
public class CandidateView extends LinearLayout {
    public interface OnCandidateListener {
        void onCandidatePicked(String word, boolean isRemovableCandidate, boolean isErrorCollect);
    }

    private OnCandidateListener listener;
    private LinearLayout wordsView;
    private LinearLayout toolsView;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setSuggestions or clear, which use the two containers created here. Calling
     * it again rebuilds them.
     */
    public void setup() {
        removeAllViews();
        wordsView = new LinearLayout(getContext());
        toolsView = new LinearLayout(getContext());
        toolsView.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1: the words take whatever room the tools leave.
        addView(wordsView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(toolsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addTool(R.string.tool_options, v -> service().showOptionsPopup());
        addTool(R.string.tool_edit, v -> service().toggleLayoutPopup());
        addTool(R.string.tool_text_to_image, v -> service().showSelectionPopup());
    }

    /**
     * Looked up at click time, so a tap goes to the service that is running then.
     */
    private static KurdKeyIME service() {
        return KurdKeyApplication.getInstance().getKeyboardService();
    }

    private void addTool(int label, OnClickListener action) {
        TextView tool = newItem(getContext().getString(label));
        tool.setOnClickListener(action);
        toolsView.addView(tool, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private TextView newItem(CharSequence text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(18);
        item.setTextColor(getResources().getColor(R.color.CandidateTextColor, null));
        item.setPadding(24, 0, 24, 0);
        item.setBackgroundResource(R.drawable.candidate_background);
        return item;
    }

    public void setOnSuggestionSelectListener(OnCandidateListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the words, or the next words when there are none. The lists are copied: the caller
     * may clear them afterwards.
     */
    public void setSuggestions(List<CharSequence> words, List<CharSequence> nextWords) {
        // Words win over next words when both are given; null counts as empty.
        List<CharSequence> shown = new ArrayList<>(words != null && !words.isEmpty() ? words
                : nextWords != null ? nextWords : new ArrayList<>());
        wordsView.removeAllViews();
        for (CharSequence word : shown) {
            TextView item = newItem(word);
            // Each listener captures its own word.
            item.setOnClickListener(v -> pick(word, false));
            item.setOnLongClickListener(v -> {
                pick(word, true);
                return true;
            });
            // Equal weights give every word the same share of the width.
            wordsView.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Tools and words share the bar, and the tools show only when there are no words.
        toolsView.setVisibility(shown.isEmpty() ? VISIBLE : GONE);
    }

    // Cleared first: the listener may fill the bar again with the next words.
    private void pick(CharSequence word, boolean removable) {
        clear();
        if (listener != null) {
            // isErrorCollect is always false from this bar.
            listener.onCandidatePicked(word.toString(), removable, false);
        }
    }

    /**
     * Leaves the tools visible, the same as an empty setSuggestions.
     */
    public void clear() {
        wordsView.removeAllViews();
        toolsView.setVisibility(VISIBLE);
    }
}
