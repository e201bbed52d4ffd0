// Stand-in for the ad SDK's interstitial load callback (no ad service is served here).
package z5;

import p5.l_2;

/**
 * Receives the result of {@link a_2#a}.
 */
public abstract class b_2 {
    /** Called when no ad could be loaded. */
    public abstract void a(l_2 error);

    /** Called with the loaded ad. */
    public abstract void b(a_2 ad);
}
