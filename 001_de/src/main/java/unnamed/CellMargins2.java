/*
 * Holds cell margin values set through setters: two corner points, four edge values and a mode.
 */
package unnamed;

public class CellMargins2 {

    /**
     * Both points start at Vec3.ZERO rather than null.
     */
    private Vec3 minPoint = Vec3.ZERO;
    private Vec3 maxPoint = Vec3.ZERO;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private int mode;

    public void setMinPoint(Vec3 min) {
        // Stores the result of getCopy, not the argument itself. A null argument throws
        // NullPointerException.
        this.minPoint = min.getCopy();
    }

    public void setMaxPoint(Vec3 max) {
        this.maxPoint = max.getCopy();
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
