/*
 * Checked exception for rejected input that must carry a detail message.
 */
package app.errors;

public class InvalidInputException extends RequiredMessageException {

    public InvalidInputException(String message) {
        super(message);
    }
}
