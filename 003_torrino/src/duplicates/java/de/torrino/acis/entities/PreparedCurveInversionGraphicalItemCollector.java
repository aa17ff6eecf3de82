/*
 * Wraps another GraphicalItemCollector and forwards every overridden method to it unchanged,
 * except addPreparedCurve. That method converts the incoming curve with toBasicCurve(), calls
 * inverse() on the result, and hands that to the wrapped collector instead of the original. Raw
 * curves, points and both kinds of surfaces pass through untouched, so only edge-based curves are
 * affected. The class holds no state besides the wrapped reference. Whatever transforms, collected
 * items, errors and bounds exist are kept by the wrapped collector, and every getter here reads
 * them back from it.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.List;

/**
 * A GraphicalItemCollector implementation that inverts prepared curves
 * before passing them to the wrapped collector.
 */
public class PreparedCurveInversionGraphicalItemCollector implements GraphicalItemCollector {
    /**
     * Target of all delegation. It is set once in the constructor and never replaced, so wrapping
     * changes which object sees the calls but not how results are stored.
     */
    @NotNull
    private final GraphicalItemCollector wrapped;

    public PreparedCurveInversionGraphicalItemCollector(@NotNull GraphicalItemCollector wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getFileVersion() {
        return wrapped.getFileVersion();
    }

    @Override
    public void setTransform(@NotNull Transformation3D transform) {
        wrapped.setTransform(transform);
    }

    @Override
    public void clearTransform() {
        wrapped.clearTransform();
    }

    @NotNull
    @Override
    public EnumBitMask<GraphicalItemTypeFlag> getCollectedItemTypes() {
        return wrapped.getCollectedItemTypes();
    }

    @Override
    public void addPoint(@NotNull AcisVertex vertex, @NotNull AcColor color) {
        wrapped.addPoint(vertex, color);
    }

    @NotNull
    @Override
    public List<GraphicalPoint> getPoints() {
        return wrapped.getPoints();
    }

    @Override
    public void addRawCurve(@NotNull AcisCurve<?> curve, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> basicCurve, @NotNull AcColor color) {
        wrapped.addRawCurve(curve, basicCurve, color);
    }

    @NotNull
    @Override
    public Collection<GraphicalCurve<AcisCurve<?>>> getRawCurves() {
        return wrapped.getRawCurves();
    }

    @Override
    public void addPreparedCurve(@NotNull AcisEdge edge, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> basicCurve, @NotNull AcColor color) {
        // This is the only method that alters data. The original basicCurve is never forwarded, so
        // whatever the wrapped collector records for this edge is the inverted curve, while
        // addRawCurve above forwards its curve as given.
        wrapped.addPreparedCurve(edge, basicCurve.toBasicCurve().inverse(), color);
    }

    @NotNull
    @Override
    public Collection<GraphicalCurve<AcisEdge>> getPreparedCurves() {
        return wrapped.getPreparedCurves();
    }

    @Override
    public void addRawSurface(@NotNull AcisSurface<?> surface, @NotNull NurbsSurface<?, ?, ?> rawSurface, @NotNull AcColor color) {
        wrapped.addRawSurface(surface, rawSurface, color);
    }

    @NotNull
    @Override
    public Collection<GraphicalSurface<AcisSurface<?>>> getRawSurfaces() {
        return wrapped.getRawSurfaces();
    }

    @Override
    public void addPreparedSurface(@NotNull AcisFace face, @NotNull NurbsSurface<?, ?, ?> surface, @NotNull AcColor color) {
        wrapped.addPreparedSurface(face, surface, color);
    }

    @NotNull
    @Override
    public Collection<GraphicalSurface<AcisFace>> getPreparedSurfaces() {
        return wrapped.getPreparedSurfaces();
    }

    @Override
    public void registerError(@NotNull AcisEntity entity, @NotNull Throwable error) {
        wrapped.registerError(entity, error);
    }

    @NotNull
    @Override
    public List<OrderedPair<AcisEntity, Throwable>> getEncounteredErrors() {
        return wrapped.getEncounteredErrors();
    }

    @NotNull
    @Override
    public Bounds3D getBounds() {
        return wrapped.getBounds();
    }
}
