// Stand-in for the libGDX particle view (a whole engine is not rebuilt here): an empty View.
package gdxview;

import android.content.Context;
import android.view.View;

import particles.ParticleEffect;

/**
 * View that owns a particle effect; it draws nothing.
 */
public class LibGdxParticleView extends View {
    private final ParticleEffect particle = new ParticleEffect();

    public LibGdxParticleView(Context context) {
        super(context);
    }

    /** Returns this view's particle effect. */
    public ParticleEffect getLibGDXParticle() {
        return particle;
    }
}
