/*
 * Holds a 3D point that also carries a start and an end width, an optional owning ModelEvent, two
 * lazily created Vec3 slots and a one-way flag. SegmentWalker reads the owner, the widths and the
 * second Vec3 to walk a straight piece of edge starting at this point.
 */
package de.torrino.ac.database;

import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Vec3;
import unnamed.Vector3;

public class EdgePoint extends Vector3 implements Linear {
    /**
     * Returned by getStartWidth. Together with endParam it is interpolated along a segment by
     * SegmentWalker.
     */
    final double startParam;
    final double endParam;
    private final ModelEvent owner;
    /**
     * This array is created only when a curve is first set, so getSecondCurve returns null until
     * then. The array's runtime type is Vec3[], so it can hold any Vec3.
     */
    private Vec3[] curves;
    /**
     * Set by setFlagged and never cleared in this class.
     */
    private boolean flagged = false;

    public EdgePoint(double x, double y, double z, double startParam, double endParam, ModelEvent owner) {
        super(x, y, z);
        this.startParam = startParam;
        this.endParam = endParam;
        this.owner = owner;
    }

    public EdgePoint(Point2 v, double startParam, double endParam, ModelEvent owner) {
        super(v);
        this.startParam = startParam;
        this.endParam = endParam;
        this.owner = owner;
    }

    public EdgePoint(double x, double y, double z) {
        this(x, y, z, 0.0, 0.0, null);
    }

    /**
     * Takes only the widths from the given edge and leaves the owner null.
     */
    public EdgePoint(Linear edge) {
        this(edge, edge.getStartWidth(), edge.getEndWidth(), null);
    }

    @Override
    public double getStartWidth() {
        return startParam;
    }

    @Override
    public double getEndWidth() {
        return endParam;
    }

    @Override
    public double getBulge() {
        // Always zero, so the edge from this point is straight.
        return 0.0;
    }

    public ModelEvent getOwner() {
        return owner;
    }

    /**
     * Only the second slot can be read back, through getSecondCurve.
     */
    public void setFirstCurve(Vec3 firstCurve) {
        if (curves == null) {
            curves = new Vec3[2];
        }
        curves[0] = firstCurve;
    }

    public void setSecondCurve(Vec3 secondCurve) {
        if (curves == null) {
            curves = new Vec3[2];
        }
        curves[1] = secondCurve;
    }

    public Vec3 getSecondCurve() {
        return curves == null ? null : curves[1];
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged() {
        flagged = true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
