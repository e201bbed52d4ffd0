package app.keyboard.view;

/**
 * Callback for key presses from the keyboard view. See onKey for which arrays may be null.
 */
public interface OnKeyboardActionListener {
    /**
     * @param primaryCode     the code the key sends
     * @param keyCodes        unused, always null
     * @param suggestionCodes the key's codes for the word composer: its own code followed by its
     *                        neighbours' codes; null leaves the typed word unchanged
     */
    void onKey(int primaryCode, int[] keyCodes, int[] suggestionCodes);
}
