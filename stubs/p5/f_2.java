// Stand-in for the ad SDK's ad request (no ad service is served here): only keeps the keyword.
package p5;

/**
 * Ad request; built with {@link a_2}.
 */
public class f_2 {
    private final String keyword;

    f_2(String keyword) {
        this.keyword = keyword;
    }

    /** Returns the keyword set on the builder, or null. */
    public String getKeyword() {
        return keyword;
    }

    /** Builder for {@link f_2}. */
    public static class a_2 {
        private String keyword;

        /** Sets the keyword. */
        public a_2 a(String keyword) {
            this.keyword = keyword;
            return this;
        }

        /** Builds the request. */
        public f_2 c() {
            return new f_2(keyword);
        }
    }
}
