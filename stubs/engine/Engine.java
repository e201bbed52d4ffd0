// Stand-in for the libGDX engine entry point (a whole engine is not rebuilt here): runs tasks in place.
package engine;

/**
 * Holds the application object the app posts render-thread work to.
 */
public final class Engine {
    /** The running application. */
    public static final Application application = new Application();

    private Engine() {
    }

    /** Application with no render thread: posted work runs on the calling thread. */
    public static final class Application {
        Application() {
        }

        /** Runs the task right away on the calling thread. */
        public void runOnRenderThread(Runnable r) {
            r.run();
        }
    }
}
