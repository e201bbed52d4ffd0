// Stand-in for the libGDX parallax layer (a whole engine is not rebuilt here): keeps values, draws nothing.
package parallaxlayers;

import files.FileHandle;

/**
 * One image layer of a parallax scene with its four float settings as given.
 */
public class ParallaxLayer {
    private final FileHandle file;
    private final float[] values;

    public ParallaxLayer(FileHandle file, float a, float b, float c, float d) {
        this.file = file;
        this.values = new float[] {a, b, c, d};
    }

    /** Returns the layer's image file. */
    public FileHandle getFile() {
        return file;
    }

    /** Returns the four constructor floats in order. */
    public float[] getValues() {
        return values.clone();
    }
}
