package unnamed;

/**
 * A bounding box on a single scanline layer.
 */
public class LayerBounds {

    /**
     * This is the boundary z, and it is fixed at the first point added.
     */
    final double z;

    double minX;
    double maxX;
    double minY;
    double maxY;

    /**
     * Constructs a LayerBounds entry with initial coordinates.
     *
     * @param x the x coordinate to start with
     * @param y the y coordinate to start with
     * @param z the z value of the layer
     */
    LayerBounds(double x, double y, double z) {
        maxX = x;
        minX = x;
        maxY = y;
        minY = y;
        this.z = z;
    }

    /**
     * Adds a point to the range.
     *
     * @param x the x coordinate of the point to add
     * @param y the y coordinate of the point to add
     */
    final void extend(double x, double y) {
        // An else-if is enough because minX never exceeds maxX: both start at the same value, so a
        // value below the min cannot also be above the max.
        if (x < minX) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }
        if (y < minY) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }
}
