/*
 * A 2D point that also serves as a path segment. It carries a width at its start and end, an
 * optional source event, and tangent vectors set after construction. It also has a one-way visited
 * flag.
 */
package de.torrino.ac.database;

import unnamed.AwtPoint2D;
import unnamed.ModelEvent;
import unnamed.Vector2D;

public class PathPoint extends AwtPoint2D implements Segment {
    /**
     * These are the widths at this point and toward the next one. They are package-private, so
     * same-package code such as Stepper reads them directly.
     */
    final double startValue;
    final double endValue;
    /**
     * This may be null. The two-coordinate and Segment constructors pass null.
     */
    private final ModelEvent source;
    private Vector2D startTangent;
    private Vector2D endTangent;
    /**
     * The flag starts false and only markVisited changes it. Nothing here resets it.
     */
    private boolean visited = false;

    public PathPoint(double x, double y, double startValue, double endValue, ModelEvent source) {
        super(x, y);
        this.startValue = startValue;
        this.endValue = endValue;
        this.source = source;
    }

    public PathPoint(ModelEvent pt, double startValue, double endValue, ModelEvent source) {
        super(pt);
        this.startValue = startValue;
        this.endValue = endValue;
        this.source = source;
    }

    public PathPoint(double x, double y) {
        this(x, y, 0., 0., null);
    }

    /**
     * The segment's start and end widths are copied, but the source is set to null.
     */
    public PathPoint(Segment seg) {
        this(seg, seg.getStartWidth(), seg.getEndWidth(), null);
    }

    @Override
    public double getStartWidth() {
        return startValue;
    }

    @Override
    public double getEndWidth() {
        return endValue;
    }

    /**
     * No bulge is stored, so this always reports zero.
     */
    @Override
    public double getBulge() {
        return 0;
    }

    public ModelEvent getSource() {
        return source;
    }

    public void setStartTangent(Vector2D startTangent) {
        this.startTangent = startTangent;
    }

    public void setEndTangent(Vector2D endTangent) {
        this.endTangent = endTangent;
    }

    public Vector2D getEndTangent() {
        return endTangent;
    }

    public boolean isVisited() {
        return visited;
    }

    public void markVisited() {
        this.visited = true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
