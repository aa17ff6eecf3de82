package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.Point2;
import unnamed.PolylineDrawType;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A painter which draws nothing, but classifies clips against a given rectangle.
 *
 */
public class RectangleHitFilter implements SpatialPainter {

    /**
     * Kept as given, not copied, so later changes to the caller's rectangle affect classification.
     */
    protected final Rectangle2D bounds;

    public RectangleHitFilter(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /** @inheritDoc */
    @Override
    public void drawLine(Point2 start, Point2 end, Color color, double lineWeight) {
        // ignore
    }

    /** @inheritDoc */
    @Override
    public void drawPolyline(List<? extends Point2> path, Color color, double lineWeight, PolylineDrawType drawType) {
        // ignore
    }

    /** @inheritDoc */
    @Override
    public void drawRay(Point2 start, Vec3 direction, boolean isRay, Color color, double lineWeight) {
        // ignore
    }

    /** @inheritDoc */
    @Override
    public void drawShape(DrawableShape shape, Color color, double lineWeight) {
        // ignore
    }

    /** @inheritDoc */
    @Override
    public void drawImage(TransformedImage item) {
        // ignore
    }

    /**
     * Always returns {@code false}.
     *
     * @return {@code false}
     */
    @Override
    public boolean isSelectable() {
        // This filter never takes part in selection.
        return false;
    }

    /** @inheritDoc */
    @Override
    public void accept(String text, Transform3D matrix, Clip arcData) {
        // ignore
    }

    /** @inheritDoc */
    @Override
    public void beginGroup() {
        // ignore
    }

    /** @inheritDoc */
    @Override
    public void endGroup() {
        // ignore
    }

    /**
     * Classifies the given clip, transformed by the given matrix, against the bounds.
     *
     * @param arcData the clip to classify, only valid clips are considered.
     * @param matrix  transformation applied to the clip.
     * @return {@link ClipUtils#INSIDE} if the clip is contained in the bounds,
     *         {@link ClipUtils#CROSSING} if it intersects them,
     *         otherwise {@link ClipUtils#OUTSIDE}.
     */
    @Override
    public ClipResult computeLayout(final Clip arcData, final Transform3D matrix) {
        // Invalid clips are always OUTSIDE. For a valid one, the rectangle spanned from start to
        // end is tested: fully inside gives INSIDE, a mere overlap gives CROSSING.
        if (arcData.isValid()) {
            final Clip mArc = ClipUtils.transform(matrix, arcData);
            Point2 p1 = mArc.getMin();
            Point2 p2 = mArc.getMax();
            if (bounds.intersects(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY())) {
                return bounds.contains(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY())
                        ? ClipUtils.INSIDE : ClipUtils.CROSSING;
            }
        }
        return ClipUtils.OUTSIDE;
    }

    /** @inheritDoc */
    @Override
    public Transform3D getDeviceTransform() {
        // Hit tests use the matrix passed to hitTest directly, with no unit transform of its own.
        return Transform3D.IDENTITY;
    }

    /**
     * Returns no measure.
     *
     * @return {@code null}
     */
    @Override
    public Measure getMeasure() {
        // Callers must handle a null measure.
        return null;
    }

}
