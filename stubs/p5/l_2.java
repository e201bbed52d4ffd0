// Stand-in for the ad SDK's load error (no ad service is served here): holds a message.
package p5;

/**
 * Error reported when an ad does not load.
 */
public class l_2 {
    private final String message;

    public l_2(String message) {
        this.message = message;
    }

    /** Returns the error message. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{message=" + message + "}";
    }
}
