// Stand-in for the libGDX parallax view (a whole engine is not rebuilt here): an empty View.
package gdxview;

import android.content.Context;
import android.view.View;

import parallaxlayers.ParallaxScene;

/**
 * View that owns a parallax scene; it draws nothing.
 */
public class LibGdxParallaxView extends View {
    private final ParallaxScene parallax = new ParallaxScene();

    public LibGdxParallaxView(Context context) {
        super(context);
    }

    /** Returns this view's parallax scene. */
    public ParallaxScene getLibGDXParallax() {
        return parallax;
    }
}
