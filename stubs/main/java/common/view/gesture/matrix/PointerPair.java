/*
 * Stand-in for the maker's shared gesture library (common.view.gesture.matrix), which is not in the
 * tree and not served: the members its callers use, written from them.
 */
package common.view.gesture.matrix;

/** Two touch points; a single finger is kept as the same point twice. */
public class PointerPair {
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    public void set(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void copyFrom(PointerPair other) {
        set(other.x1, other.y1, other.x2, other.y2);
    }

    public float centerX() {
        return (x1 + x2) / 2;
    }

    public float centerY() {
        return (y1 + y2) / 2;
    }

    /** How far the centre moved since previous. */
    public float deltaX(PointerPair previous) {
        return centerX() - previous.centerX();
    }

    public float deltaY(PointerPair previous) {
        return centerY() - previous.centerY();
    }

    /** The spacing now over the spacing in previous; 1 when previous has none. */
    public float scale(PointerPair previous) {
        float before = previous.spacing();
        return before == 0 ? 1f : spacing() / before;
    }

    private float spacing() {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
