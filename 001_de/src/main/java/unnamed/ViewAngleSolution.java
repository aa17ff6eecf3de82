package unnamed;

/**
 * The narrowest symmetric view frustum found by {@link PolylineBuilder#solve(int, boolean)}: its
 * full opening angles and the shift of the model in camera space that centres the model in it.
 */
public class ViewAngleSolution {
    /**
     * Immutable: all four values are fixed by the constructor.
     */
    private final double angleX;
    private final double angleY;
    /**
     * The offsets are camera-space shifts; only the two angles are in radians.
     */
    private final double offsetX;
    private final double offsetY;

    /**
     * Creates a solution.
     *
     * @param angleX  horizontal opening angle in radians, 0 if not fitted
     * @param angleY  vertical opening angle in radians, 0 if not fitted
     * @param offsetX shift of the model along the camera x axis
     * @param offsetY shift of the model along the camera y axis
     */
    public ViewAngleSolution(double angleX, double angleY, double offsetX, double offsetY) {
        this.angleX = angleX;
        this.angleY = angleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public double getAngleX() {
        return angleX;
    }

    public double getAngleY() {
        return angleY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
