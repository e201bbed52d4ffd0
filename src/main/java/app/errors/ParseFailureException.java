/*
 * Checked exception for parse failures that must carry a detail message.
 */
package app.errors;

public class ParseFailureException extends RequiredMessageException {

    public ParseFailureException(final String message) {
        super(message);
    }
}
