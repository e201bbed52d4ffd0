/*
 * Checked exception for state failures that must carry a detail message.
 */
package app.errors;

public class StateFailureException extends RequiredMessageException {

    public StateFailureException(String message) {
        super(message);
    }
}
