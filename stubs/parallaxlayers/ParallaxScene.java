// Stand-in for the libGDX parallax scene (a whole engine is not rebuilt here): keeps values, draws nothing.
package parallaxlayers;

import java.util.ArrayList;

/**
 * Parallax settings: scroll speeds, layers and the last sensor translation.
 */
public class ParallaxScene {
    private float speedX;
    private float speedY;
    private ArrayList<ParallaxLayer> layers = new ArrayList<>();
    private float[] translation = new float[0];

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    /** Keeps the list itself, so layers added to it later are seen too. */
    public void setLayers(ArrayList<ParallaxLayer> layers) {
        this.layers = layers;
    }

    /** Keeps a copy of the latest translation values. */
    public void applyTranslation(float[] values) {
        this.translation = values == null ? new float[0] : values.clone();
    }

    public float getSpeedX() {
        return speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public ArrayList<ParallaxLayer> getLayers() {
        return layers;
    }

    public float[] getTranslation() {
        return translation.clone();
    }
}
