/*
 * Fills an in-memory map of lower-cased word to meaning from the asset in load(). setWordMean
 * looks a word up and shows its meaning or a not-found string. Until load succeeds every non-empty
 * word shows as not found, and isLoaded lets callers load only once.
 */
package com.ixlavio.kurdkey.Keyboard.NewKeyboard.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kurdkey.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * English to Kurdish dictionary bar: the word before the caret and its meaning. The words ship in
 * assets/dictionary/en_ku.txt, one "word TAB meaning" per line.
 */
public class KarzanDictView extends LinearLayout {
    /**
     * Keys are lower-cased with the default locale, the same way setWordMean lowers its lookup.
     */
    private final HashMap<String, String> meanings = new HashMap<>();
    private final TextView wordView;
    private final TextView meanView;
    /**
     * Set only after the whole file was read; after an IOException it stays false, though the map
     * may be partly filled.
     */
    private boolean loaded;

    public KarzanDictView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordView = new TextView(context);
        meanView = new TextView(context);
        wordView.setTextColor(getResources().getColor(R.color.CandidateTextColor, null));
        meanView.setTextColor(getResources().getColor(R.color.CandidateTextColor, null));
        wordView.setTextSize(18);
        meanView.setTextSize(18);
        wordView.setPadding(24, 0, 24, 0);
        // Word then meaning in one row; only the word gets side padding.
        addView(wordView);
        addView(meanView);
    }

    /**
     * Calling again re-reads the file over the map. When a word repeats in the file, its last line
     * wins.
     */
    public void load() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getContext().getAssets().open("dictionary/en_ku.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines without exactly one tab are skipped: "word\tmeaning\tnote" has 3 parts,
                // and "word\t" splits to 1 because the trailing empty part is dropped.
                if (parts.length == 2) {
                    meanings.put(parts[0].toLowerCase(), parts[1]);
                }
            }
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setWord(String word) {
        wordView.setText(word);
    }

    public void setMean(String mean) {
        meanView.setText(mean);
    }

    /**
     * Shows the word and its meaning, or that it was not found. An empty word clears the bar.
     */
    public void setWordMean(String word) {
        setWord(word);
        // word must not be null, because toLowerCase would throw a NullPointerException.
        String mean = meanings.get(word.toLowerCase());
        // Example: "" clears the meaning, "Book" looks up "book", and a word missing from the map
        // shows the dictionary_not_found string.
        setMean(word.isEmpty() ? "" : mean != null ? mean : getContext().getString(R.string.dictionary_not_found));
    }

    /**
     * Only the meaning's font changes; the word keeps its default.
     */
    public void setMeanFont(Typeface typeface) {
        meanView.setTypeface(typeface);
    }
}
