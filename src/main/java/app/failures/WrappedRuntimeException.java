/*
 * Unchecked exception that carries a message and, optionally, the throwable that caused it.
 */
package app.failures;

public class WrappedRuntimeException extends RuntimeException {

    public WrappedRuntimeException(final String message) {
        super(message);
    }

    public WrappedRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
