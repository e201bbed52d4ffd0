package app.errors;

import validation.Checks;

/**
 * An exception that requires an error message. Note that the default constructor is deprecated.
 */
public class RequiredMessageException extends Exception {

    @Deprecated
    protected RequiredMessageException() {
    }

    /**
     * Passes the message up first, then has Checks reject an empty one.
     */
    public RequiredMessageException(String message) {
        super(message);
        Checks.requireMessage(message, "Detail message must not be empty");
    }
}
