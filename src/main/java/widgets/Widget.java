/*
 * Mutable layout state with no behavior of its own. It holds five anchors, per-axis sizing
 * behaviors and resolution markers, plus position, size, minimum size, baseline distance and
 * visibility, all read and written directly by layout code.
 */
package widgets;

/**
 * A laid-out widget. dimensionBehaviors holds the horizontal and vertical sizing behavior; the
 * resolutions tell whether an axis is resolved (2) or not (-1).
 */
public class Widget {
    public final Anchor left = new Anchor();
    public final Anchor top = new Anchor();
    public final Anchor right = new Anchor();
    public final Anchor bottom = new Anchor();
    public final Anchor baseline = new Anchor();
    public final int[] dimensionBehaviors = new int[2];
    public int horizontalResolution = -1;
    public int verticalResolution = -1;
    public int x;
    public int y;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public int baselineDistance;
    public int visibility;
}
