/*
 * The getters return the inherited width and height fields as they stand.
 */
package widgets;

/** A widget that holds other widgets. */
public class WidgetContainer extends Widget {
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
