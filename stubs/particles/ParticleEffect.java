// Stand-in for the libGDX particle effect wrapper (a whole engine is not rebuilt here): keeps values, draws nothing.
package particles;

import files.FileHandle;

/**
 * Particle effect settings as given by the theme; nothing is drawn.
 */
public class ParticleEffect {
    private String effectFile;
    private String imagesDir;
    private int size;
    private int position;
    private String buttonPosition;
    private String buttonEffectFile;
    private String buttonImagesDir;
    private String backgroundColor;
    private FileHandle backgroundImage;
    private final int[] spawnArea = new int[4];

    /** Keeps the background effect file, images folder, particle size and position. */
    public void load(String effectFile, String imagesDir, int size, int position) {
        this.effectFile = effectFile;
        this.imagesDir = imagesDir;
        this.size = size;
        this.position = position;
    }

    /** Keeps where the button effect appears. */
    public void setButtonPosition(String position) {
        this.buttonPosition = position;
    }

    /** Keeps the effect file and images folder for key presses. */
    public void loadButtonEffect(String effectFile, String imagesDir) {
        this.buttonEffectFile = effectFile;
        this.buttonImagesDir = imagesDir;
    }

    /** Keeps the background color text. */
    public void setBackgroundColor(String color) {
        this.backgroundColor = color;
    }

    /** Keeps the background image file. */
    public void setBackgroundImage(FileHandle image) {
        this.backgroundImage = image;
    }

    /** Keeps the spawn area size and offset. */
    public void setSpawnArea(int w, int h, int x, int y) {
        spawnArea[0] = w;
        spawnArea[1] = h;
        spawnArea[2] = x;
        spawnArea[3] = y;
    }

    public String getEffectFile() {
        return effectFile;
    }

    public String getImagesDir() {
        return imagesDir;
    }

    public int getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public String getButtonPosition() {
        return buttonPosition;
    }

    public String getButtonEffectFile() {
        return buttonEffectFile;
    }

    public String getButtonImagesDir() {
        return buttonImagesDir;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public FileHandle getBackgroundImage() {
        return backgroundImage;
    }

    /** Returns width, height, x and y of the spawn area. */
    public int[] getSpawnArea() {
        return spawnArea.clone();
    }
}
