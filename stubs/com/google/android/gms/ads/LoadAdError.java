// Stand-in for the ad SDK's load error (no ad service is served here): holds a message.
package com.google.android.gms.ads;

/**
 * Error reported when an ad does not load.
 */
public class LoadAdError {
    /**
     * The SDK's error also carries a code and domain.
     */
    private final String message;

    public LoadAdError(String message) {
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
