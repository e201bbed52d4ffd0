/*
 * Holds one glyph bitmap with its index, column, scale, baseline, bounds, visibility flag and an
 * int code. Only the code can change after construction. Two candidates are equal when their
 * placement and geometry match.
 */
package app.glyph;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class GlyphCandidate {
    private int code, index, column;
    private float scale, baseline;
    private Bitmap bitmap;
    private RectF bounds;
    private boolean visible;

    public GlyphCandidate(int index, int column, Bitmap bitmap, float baseline, float scale, RectF bounds, boolean visible, int code) {
        this.index = index;
        this.column = column;
        this.bitmap = bitmap;
        this.baseline = baseline;
        this.scale = scale;
        this.bounds = bounds;
        this.visible = visible;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public float getBaseline() {
        return baseline;
    }

    public int getColumn() {
        return column;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlyphCandidate == false)
            return false;
        GlyphCandidate g = (GlyphCandidate) o;

        // Equality ignores the code, the bitmap and the visible flag, so a candidate whose code
        // was changed through setCode still equals its earlier self. Floats and bound edges are
        // compared exactly with ==, so 0.5f and 0.50001f count as different.
        return (g.getColumn() == column &&
                g.getIndex() == index &&
                g.getScale() == scale &&
                g.getBaseline() == baseline &&
                g.getBounds().left == bounds.left &&
                g.getBounds().right == bounds.right &&
                g.getBounds().top == bounds.top &&
                g.getBounds().bottom == bounds.bottom
        );
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This is the only setter, so the code is the one value a caller can revise after the
     * candidate is built.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
