/*
 * Forwards every GraphicalItemCollector call to one wrapped collector and alters only prepared
 * curves: addPreparedCurve hands the wrapped collector the reversed() form of the given curve
 * instead of the original. The wrapper keeps no state of its own. The transform, collected items,
 * errors and bounds all live in the wrapped collector, and each getter returns exactly what it
 * returns. The inherited default methods, such as collectsPoints and the no-argument getBounds,
 * run through the forwarded getCollectedItemTypes and getBounds(type), so they answer as the
 * wrapped collector would.
 */
package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.List;

/**
 * A wrapping {@link GraphicalItemCollector} to reverse the parametrization of prepared curves.
 * <p>
 * Instances of this class can be used as {@code GraphicalItemCollector} to intercept {@link GraphicalItemCollector#addPreparedCurve(AcisEdge, ParametricCurve, AcColor) prepared curve}
 * calls: These calls have their curve parametrization passed through {@link ParametricCurve#reversed()} before passing
 * it onwards to the wrapped collector. All other calls are forwarded unchanged.
 */
public class PreparedCurveInversionGraphicalItemCollector implements GraphicalItemCollector {
    /**
     * The only delegate and the owner of all collected data, so items added to it directly and
     * items added through this wrapper end up in the same collections.
     */
    @NotNull
    private final GraphicalItemCollector wrapped;

    /**
     * Creates instance.
     *
     * @param wrapped the wrapped collector
     */
    public PreparedCurveInversionGraphicalItemCollector(final @NotNull GraphicalItemCollector wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getFileVersion() {
        return wrapped.getFileVersion();
    }

    @Override
    public void setTransform(final @NotNull Transformation3D transform) {
        // The wrapped collector applies the transform; prepared curves are already reversed by the
        // time they reach it.
        wrapped.setTransform(transform);
    }

    @Override
    public void clearTransform() {
        wrapped.clearTransform();
    }

    /**
     * Forwarding the mask makes the default collects* checks match the wrapped collector's, so
     * callers skip the same item types whether they use the wrapper or the wrapped collector.
     */
    @Override
    public @NotNull EnumBitMask<GraphicalItemTypeFlag> getCollectedItemTypes() {
        return wrapped.getCollectedItemTypes();
    }

    @Override
    public void addPoint(final @NotNull AcisVertex associatedAcisEntity,
                         final @NotNull AcColor color) {
        wrapped.addPoint(associatedAcisEntity, color);
    }

    @Override
    public @NotNull List<GraphicalPoint> getPoints() {
        return wrapped.getPoints();
    }

    @Override
    public void addRawCurve(final @NotNull AcisCurve<?> associatedAcisEntity,
                            final @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> associatedParametricEntity,
                            final @NotNull AcColor color) {
        wrapped.addRawCurve(associatedAcisEntity, associatedParametricEntity, color);
    }

    @Override
    public @NotNull Collection<GraphicalCurve<AcisCurve<?>>> getRawCurves() {
        return wrapped.getRawCurves();
    }

    @Override
    public void addPreparedCurve(final @NotNull AcisEdge associatedAcisEntity,
                                 final @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> associatedParametricEntity,
                                 final @NotNull AcColor color) {
        // The edge and color pass through unchanged, and only the curve is swapped for its
        // reversed() form. If this collector is wrapped in another instance, each prepared curve
        // goes through reversed() twice before it is stored.
        wrapped.addPreparedCurve(associatedAcisEntity, associatedParametricEntity.reversed(), color);
    }

    @Override
    public @NotNull Collection<GraphicalCurve<AcisEdge>> getPreparedCurves() {
        // Returns the wrapped collector's collection, so it holds the curves that were reversed on
        // their way in through this wrapper.
        return wrapped.getPreparedCurves();
    }

    @Override
    public void addRawSurface(final @NotNull AcisSurface<?> associatedAcisEntity,
                              final @NotNull NurbsSurface<?, ?, ?> associatedParametricEntity,
                              final @NotNull AcColor color) {
        wrapped.addRawSurface(associatedAcisEntity, associatedParametricEntity, color);
    }

    @Override
    public @NotNull Collection<GraphicalSurface<AcisSurface<?>>> getRawSurfaces() {
        return wrapped.getRawSurfaces();
    }

    @Override
    public void addPreparedSurface(final @NotNull AcisFace associatedAcisEntity,
                                   final @NotNull NurbsSurface<?, ?, ?> associatedParametricEntity,
                                   final @NotNull AcColor color) {
        wrapped.addPreparedSurface(associatedAcisEntity, associatedParametricEntity, color);
    }

    @Override
    public @NotNull Collection<GraphicalSurface<AcisFace>> getPreparedSurfaces() {
        return wrapped.getPreparedSurfaces();
    }

    @Override
    public void registerError(final @NotNull AcisEntity associatedAcisEntity, final @NotNull Throwable t) {
        wrapped.registerError(associatedAcisEntity, t);
    }

    @Override
    public @NotNull List<OrderedPair<AcisEntity, Throwable>> getEncounteredErrors() {
        return wrapped.getEncounteredErrors();
    }

    @Override
    public @NotNull Bounds3D getBounds(@NotNull final EnumBitMask<GraphicalItemTypeFlag> type) {
        return wrapped.getBounds(type);
    }
}
