// Stand-in for the ad SDK's full-screen content callback (no ad service is served here).
package p5;

/**
 * Callback for full-screen ad events; subclasses override what they need.
 */
public class k_2 {
    /** Called when the ad is clicked. */
    public void a() {
    }

    /** Called when the ad is dismissed. */
    public void b() {
    }
}
