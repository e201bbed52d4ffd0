package validation;

/**
 * Argument checks.
 */
public class Checks {
    /**
     * Rejects a null or empty message.
     */
    public static String requireMessage(String message, String error) {
        if (message == null || message.isEmpty()) {
            throw new IllegalArgumentException(error);
        }
        // Returned so a check and an assignment fit in one expression; whitespace-only text
        // passes.
        return message;
    }
}
