// Stand-in for the ad SDK's ad request (no ad service is served here): only keeps the keyword.
package com.google.android.gms.ads;

/**
 * Ad request; built with {@link Builder}.
 */
public class AdRequest {
    private final String keyword;

    AdRequest(String keyword) {
        this.keyword = keyword;
    }

    /** Returns the keyword set on the builder, or null. */
    public String getKeyword() {
        return keyword;
    }

    /** Builder for {@link AdRequest}. */
    public static class Builder {
        private String keyword;

        /** Sets the keyword. */
        public Builder addKeyword(String keyword) {
            // Last wins; the SDK keeps every keyword.
            this.keyword = keyword;
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest(keyword);
        }
    }
}
