/*
 * Wraps a NURBS surface by keeping a copy of it moved into a canonical frame, centred on its
 * control-mesh bounds and uniformly scaled so the largest extent equals a chosen value. The
 * wrapper keeps the canonized surface, a pair of mutually inverse transformations, the scale
 * factor and the bounds in the caller's coordinates. Queries that take 3D input map it into the
 * canonical frame with toCanonizedTrafo, delegate to the canonized surface, and map 3D results
 * back with fromCanonizedTrafo. Queries that only touch parameter space are delegated unchanged.
 * Operations that derive a new surface return a new wrapper around the derived canonized surface.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Interval;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TransformFlags;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.util.List;
import java.util.Objects;

/**
 * Answers every query in the caller's coordinates while all numeric work runs on the canonized
 * copy. Scale-like arguments are converted into canonical units by dividing by scale.
 */
public class CanonizedNurbsSurface<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
        implements BasicNurbsSurface<P, MP, D> {

    /**
     * Surface geometry expressed in the canonical frame; every delegated call goes through it.
     */
    @NotNull
    private final BasicNurbsSurface<P, MP, D> canonizedSurface;
    /**
     * Control-mesh bounds in the caller's coordinates, returned directly by getControlMeshBounds
     * instead of being recomputed.
     */
    @NotNull
    private final Bounds3D uncanonizedBounds;
    /**
     * Canonical units per original unit; for example, an extent of 4 mapped to 128 gives 32.
     */
    private final double scale;
    /**
     * Maps caller coordinates into the canonical frame; used on points, curves, projection infos
     * and singularities before delegating.
     */
    @NotNull
    private final Transformation3D toCanonizedTrafo;
    /**
     * Maps canonical coordinates back to the caller's frame; used on every 3D result.
     */
    @NotNull
    private final Transformation3D fromCanonizedTrafo;

    /**
     * creates a canonized surface from the given surface.
     * <p/>
     * A canonized surface is centered at the origin and scaled to have a maximum extent of 128.
     *
     * @param surface the surface to create the canonized surface for
     */
    public CanonizedNurbsSurface(@NotNull NurbsSurface<P, MP, D> surface) {
        this(surface, 128);
    }

    /**
     * creates a canonized surface from the given surface with a given maximum extent.
     *
     * @param surface            the surface to create the canonized surface for
     * @param maxCanonizedExtent the maximum extent of the canonized surface, has to be larger than 0.0
     */
    public CanonizedNurbsSurface(@NotNull NurbsSurface<P, MP, D> surface, double maxCanonizedExtent) {
        // A zero or negative extent would give a zero or negative scale, collapsing or mirroring
        // the canonized geometry.
        if (maxCanonizedExtent <= 0) {
            throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");
        }
        // The bounds are taken from the control mesh of the basic surface, so they enclose the
        // surface itself.
        BasicNurbsSurface<P, MP, D> basicSurface = surface.toBasicSurface();
        uncanonizedBounds = basicSurface.getControlMeshBounds();
        // Invalid bounds, for example from an empty mesh, have no centre to move to the origin.
        if (!uncanonizedBounds.isValid()) {
            throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");
        }
        final double maximumExtent = uncanonizedBounds.getMaximumExtent();
        // Example: a maximum extent of 4 with the default target 128 gives scale 32. A zero
        // extent, as for a surface whose control points all coincide, would divide by zero, so the
        // scale stays 1.0 and only the centring applies.
        scale = maximumExtent == 0.0 ? 1.0 : maxCanonizedExtent / maximumExtent;
        // Built from the bounds centre and a uniform scale vector, and used as the mapping from
        // canonical back to original coordinates.
        fromCanonizedTrafo = Transformation3D.createInverseTranslateAndScale(uncanonizedBounds.getCenter(), IVector3D.DEFAULT_SCALE.mult(scale));
        // requireNonNull turns a missing inverse into a NullPointerException here rather than a
        // failure in a later call.
        toCanonizedTrafo = Objects.requireNonNull(fromCanonizedTrafo.getInverse());
        // The only point where the original geometry enters the canonical frame; all later
        // geometry stays in it.
        canonizedSurface = basicSurface.transformed(toCanonizedTrafo);
    }

    /**
     * Used when the derived surface may have a different control mesh, as after transposition or
     * transformation. The original-frame bounds are rebuilt by adding the canonized control mesh,
     * mapped through fromCanonizedTrafo, to an empty box.
     */
    CanonizedNurbsSurface(
            @NotNull BasicNurbsSurface<P, MP, D> canonizedSurface,
            double scale,
            @NotNull Transformation3D toCanonizedTrafo,
            @NotNull Transformation3D fromCanonizedTrafo) {
        this.canonizedSurface = canonizedSurface;
        this.scale = scale;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();
        BoundingBox3D bounds = new BoundingBox3D();
        canonizedSurface.addControlMeshBounds(bounds, fromCanonizedTrafo);
        uncanonizedBounds = bounds.getCopy();
    }

    /**
     * Takes the original-frame bounds as given and stores them without recomputing them from
     * canonizedSurface.
     */
    CanonizedNurbsSurface(
            @NotNull BasicNurbsSurface<P, MP, D> canonizedSurface,
            double scale,
            @NotNull Bounds3D uncanonizedBounds,
            @NotNull Transformation3D toCanonizedTrafo,
            @NotNull Transformation3D fromCanonizedTrafo) {
        this.canonizedSurface = canonizedSurface;
        this.scale = scale;
        this.uncanonizedBounds = uncanonizedBounds;
        this.toCanonizedTrafo = toCanonizedTrafo.getCopy();
        this.fromCanonizedTrafo = fromCanonizedTrafo.getCopy();
    }


    /**
     * The singularity type is a parameter-space property, so the result needs no frame conversion.
     */
    @Override
    public @Nullable Singularity.Type getSingularityType(double u, double v) {
        return canonizedSurface.getSingularityType(u, v);
    }

    @Override
    public @Nullable Singularity.Type getSingularityType(double u, double v, @NotNull Accuracy accuracy) {
        return canonizedSurface.getSingularityType(u, v, accuracy);
    }

    /**
     * The canonized surface reports the singularity in canonical coordinates, so it is mapped
     * back. A null result passes through unchanged.
     */
    @Override
    public @Nullable Singularity getSingularity(double u, double v, @NotNull Accuracy accuracy) {
        Singularity canonizedSingularity = canonizedSurface.getSingularity(u, v, accuracy);
        return canonizedSingularity == null ? null : canonizedSingularity.transformed(fromCanonizedTrafo);
    }

    @Override
    public boolean hasInverseOrientation() {
        return canonizedSurface.hasInverseOrientation();
    }

    /**
     * Normal inversion lives only in the canonized surface, and this wrapper holds none of it.
     */
    @Override
    public void setNormalInversion(@Nullable Boolean normalInversion) {
        canonizedSurface.setNormalInversion(normalInversion);
    }

    @Override
    public @Nullable Boolean getNormalInversion() {
        return canonizedSurface.getNormalInversion();
    }

    /**
     * The incoming singularity is in the caller's coordinates, so it goes into the canonical frame
     * before being stored. getSingularity and getSingularities apply the reverse mapping.
     */
    @Override
    public void addSingularity(@NotNull Singularity singularity) {
        canonizedSurface.addSingularity(singularity.transformed(toCanonizedTrafo));
    }

    @Override
    public @Nullable SurfaceTailoring getSurfaceTailoring() {
        return canonizedSurface.getSurfaceTailoring();
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withAdaptedURange(double uMin, double uMax) {
        // Range adaptation acts on parameters only, so the new wrapper reuses the same scale,
        // bounds and transformations.
        return new CanonizedNurbsSurface<>(canonizedSurface.withAdaptedURange(uMin, uMax), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withAdaptedURange(@NotNull Interval interval) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withAdaptedURange(interval), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withAdaptedVRange(double vMin, double vMax) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withAdaptedVRange(vMin, vMax), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withAdaptedVRange(@NotNull Interval interval) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withAdaptedVRange(interval), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withAdaptedKnotRanges(@NotNull Interval uInterval, @NotNull Interval vInterval) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withAdaptedKnotRanges(uInterval, vInterval), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    /**
     * Periods are parameter intervals, so like the range methods this keeps the frame data
     * unchanged.
     */
    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withUPeriod(@Nullable Interval period) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withUPeriod(period), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withVPeriod(@Nullable Interval period) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withVPeriod(period), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withPeriods(@Nullable Interval uPeriod, @Nullable Interval vPeriod) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withPeriods(uPeriod, vPeriod), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> withAdaptedKnotRanges(double uMin, double uMax, double vMin, double vMax) {
        return new CanonizedNurbsSurface<>(canonizedSurface.withAdaptedKnotRanges(uMin, uMax, vMin, vMax), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> transposed() {
        // Unlike the range methods, this uses the constructor that recomputes the original-frame
        // bounds from the transposed canonized surface.
        return new CanonizedNurbsSurface<>(canonizedSurface.transposed(), scale, toCanonizedTrafo, fromCanonizedTrafo);
    }

    /**
     * Knot insertion is delegated and wrapped with the frame data unchanged, like the range
     * methods.
     */
    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> performKnotInsertionU(double knot, int count) {
        return new CanonizedNurbsSurface<>(canonizedSurface.performKnotInsertionU(knot, count), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    @Override
    public @NotNull CanonizedNurbsSurface<P, MP, D> performKnotInsertionV(double knot, int count) {
        return new CanonizedNurbsSurface<>(canonizedSurface.performKnotInsertionV(knot, count), scale, uncanonizedBounds, toCanonizedTrafo, fromCanonizedTrafo);
    }

    /**
     * Keeps the canonized geometry and only changes the frame transformations when the trafo
     * scales uniformly. In any other case the trafo is baked into a plain surface that is not
     * canonized.
     */
    @Override
    public @NotNull BasicNurbsSurface<P, MP, D> transformed(@NotNull Transformation3D trafo) {
        final List<OrderedPair<TransformFlags, Transformation3D>> decomposition = trafo.decompose();
        // A trafo that cannot be decomposed is combined with fromCanonizedTrafo, so the canonized
        // geometry is mapped to the caller's frame and then by trafo in one step.
        if (decomposition == null) {
            return canonizedSurface.transformed(trafo.mult(fromCanonizedTrafo));
        }
        double newScale = 1.0;
        double absScale;
        // Each scaling entry must have equal absolute factors on all three axes, because
        // canonization keeps one scalar scale. Mirroring is allowed since signs are ignored. Each
        // accepted entry overwrites newScale.
        for (OrderedPair<TransformFlags, Transformation3D> pair : decomposition) {
            if (TransformFlags.Scaling == pair.first) {
                final Transformation3D scaling = pair.second;
                absScale = Math.abs(scaling.getXX());
                // Example: factors 2, 2, -2 pass with absScale 2, while 2, 3, 2 fall back to the
                // baked-in transform.
                if (Math.abs(scaling.getYY()) != absScale || Math.abs(scaling.getZZ()) != absScale) {
                    return canonizedSurface.transformed(trafo.mult(fromCanonizedTrafo));
                }
                newScale = absScale;
            }
        }
        // The inverse of trafo is needed to build the new mapping into the canonical frame.
        final Transformation3D newFromCanonized = trafo.getInverse();
        assert newFromCanonized != null;
        // Example: scale 32 with a uniform trafo factor of 2 gives 16, since the original extent
        // doubles. The new wrapper shares the same canonizedSurface instance, so calls delegated
        // to it, such as setNormalInversion and addSingularity, affect both wrappers.
        return new CanonizedNurbsSurface<>(canonizedSurface, scale / newScale, toCanonizedTrafo.mult(newFromCanonized), trafo.mult(fromCanonizedTrafo));
    }

    @Override
    @NotNull
    public BasicNurbsSurface<?, ?, ?> transformed3D(@NotNull Transformation3D trafo) {
        // Projective trafos go to projected, which yields homogeneous coordinates. Affine ones
        // keep the point types through transformed.
        return trafo.isProjective() ? projected(trafo) : transformed(trafo);
    }

    @Override
    public @NotNull BasicNurbsSurface<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D trafo) {
        // A trafo without an inverse gives a plain projected surface that is not canonized.
        if (trafo.getInverse() == null) {
            return canonizedSurface.projected(trafo.mult(fromCanonizedTrafo));
        }
        // The given trafo is applied after fromCanonizedTrafo to the canonized geometry, and the
        // result is canonized again from that geometry.
        return new CanonizedNurbsSurface<>(canonizedSurface.projected(trafo.mult(fromCanonizedTrafo)));
    }

    @Override
    public @NotNull ProjectionInfo findStartInfo(@NotNull IPoint3D toProject) {
        // The start info is computed in the canonical frame and then converted back, so its 3D
        // data is in the caller's coordinates.
        return canonizedSurface.findStartInfo(toCanonizedTrafo.mult(toProject)).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ProjectionInfo findStartInfo(@NotNull IPoint3D toProject, @NotNull SquaredDistanceFunction distanceFunction) {
        return canonizedSurface.findStartInfo(toCanonizedTrafo.mult(toProject), distanceFunction).transformed(fromCanonizedTrafo);
    }

    /**
     * Each project overload maps the point or start info in, delegates, and maps the resulting
     * ProjectionInfo back with fromCanonizedTrafo.
     */
    @Override
    public @NotNull ProjectionInfo project(@NotNull IPoint3D toProject) {
        return canonizedSurface.project(toCanonizedTrafo.mult(toProject)).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ProjectionInfo project(@NotNull IPoint3D toProject, @NotNull SquaredDistanceFunction distanceFunction) {
        return canonizedSurface.project(toCanonizedTrafo.mult(toProject), distanceFunction).transformed(fromCanonizedTrafo);
    }

    /**
     * The scale argument is passed to the canonized surface as given here, unlike mapCurve, which
     * divides it by this.scale.
     */
    @Override
    public @NotNull ProjectionInfo project(@NotNull IPoint3D toProject, @NotNull Accuracy accuracy, double scale) {
        return canonizedSurface.project(toCanonizedTrafo.mult(toProject), accuracy, scale).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ProjectionInfo project(@NotNull IPoint3D toProject, @NotNull Accuracy accuracy, double scale, @NotNull SquaredDistanceFunction distanceFunction) {
        return canonizedSurface.project(toCanonizedTrafo.mult(toProject), accuracy, scale, distanceFunction).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ProjectionInfo project(@NotNull ProjectionInfo startInfo) {
        return canonizedSurface.project(startInfo.transformed(toCanonizedTrafo)).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ProjectionInfo project(@NotNull ProjectionInfo startInfo, @NotNull Accuracy accuracy, double scale) {
        return canonizedSurface.project(startInfo.transformed(toCanonizedTrafo), accuracy, scale).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ProjectionInfo project(@NotNull ProjectionInfo startInfo, @NotNull Accuracy accuracy, double scale, @NotNull SquaredDistanceFunction distanceFunction) {
        return canonizedSurface.project(startInfo.transformed(toCanonizedTrafo), accuracy, scale, distanceFunction).transformed(fromCanonizedTrafo);
    }

    @Override
    public @Nullable <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates> NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(@NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> curve, @NotNull Accuracy accuracy) {
        // Only the input curve needs converting; the result is a 2D curve in parameter space,
        // which the frame does not affect.
        return canonizedSurface.mapCurve(curve.transformed(toCanonizedTrafo), accuracy);
    }

    @Override
    public @Nullable <CP extends Coordinates, CMP extends MutableCoordinates, CD extends Coordinates, CPE extends Coordinates, CDE extends Coordinates> NurbsCurve<IPoint2D, Point2D, IVector2D, IPoint2D, IVector2D> mapCurve(@NotNull ParametricCurve<CP, CMP, CD, CPE, CDE> curve, double scale, @NotNull Accuracy accuracy) {
        // Converts the caller's scale to canonical units. Example: caller scale 64 with this.scale
        // 32 becomes 2.
        return canonizedSurface.mapCurve(curve.transformed(toCanonizedTrafo), scale / this.scale, accuracy);
    }

    @Override
    public @Nullable Shape mapLoops(@NotNull Countable<? extends Countable<? extends NurbsCurve<?, ?, ?, IPoint3D, IVector3D>>> loops, double scale, boolean oriented, @NotNull Accuracy accuracy) {
        // Every curve of every loop is viewed in canonical coordinates and the scale is converted
        // as in mapCurve. The resulting Shape lies in parameter space and is returned as is.
        return canonizedSurface.mapLoops(loops.view(loop -> loop.view(curve -> curve.transformed(toCanonizedTrafo))), scale / this.scale, oriented, accuracy);
    }

    @Override
    public @Nullable Shape mapMixedLoops(@NotNull Countable<? extends Countable<? extends MapCurveProvider>> mixedLoops, double scale, boolean oriented, @NotNull Accuracy accuracy, boolean mayChangeLoop) {
        // As in mapLoops, the scale is divided by this.scale here. Only the original curve is
        // converted to the canonized frame; the predefined mapped curve lives in parameter space
        // and is passed through as is.
        return canonizedSurface.mapMixedLoops(mixedLoops.view(loop -> loop.view(curveProvider -> MapCurveProvider.view(curveProvider.getOriginalCurve().transformed(toCanonizedTrafo), curveProvider.getPredefinedMappedCurve(), curveProvider.getCurveIndex()))), scale / this.scale, oriented, accuracy, mayChangeLoop);
    }

    @Override
    public @NotNull List<IPoint3D> calcParametricCurveFitPoints(@NotNull BasicNurbsCurve<?, ?, ?, IPoint2D, IVector2D> parameterCurve, @NotNull Accuracy accuracy) {
        // The parameter curve is 2D and frame-independent, but the fit points come back in
        // canonical 3D and are each mapped back.
        return Types.map(canonizedSurface.calcParametricCurveFitPoints(parameterCurve, accuracy), fromCanonizedTrafo::mult);
    }

    /**
     * Degrees, knot vectors, parameter intervals and parameter validity do not depend on the
     * frame, so these getters delegate directly.
     */
    @Override
    public int getDegreeU() {
        return canonizedSurface.getDegreeU();
    }

    @Override
    public int getDegreeV() {
        return canonizedSurface.getDegreeV();
    }

    @Override
    public @NotNull KnotVector getKnotVectorU() {
        return canonizedSurface.getKnotVectorU();
    }

    @Override
    public @NotNull KnotVector getKnotVectorV() {
        return canonizedSurface.getKnotVectorV();
    }

    @Override
    public @NotNull Interval getParameterIntervalU() {
        return canonizedSurface.getParameterIntervalU();
    }

    @Override
    public @NotNull Interval getParameterIntervalV() {
        return canonizedSurface.getParameterIntervalV();
    }

    @Override
    public boolean isValidParameter(double u, double v) {
        return canonizedSurface.isValidParameter(u, v);
    }

    @Override
    public @NotNull ControlMesh<P, MP, D> getControlMesh() {
        // The control points are mapped back so callers see the mesh in their own coordinates.
        return canonizedSurface.getControlMesh().transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull P calcPoint(double u, double v) {
        // Goes through the point access so the result keeps the point type P, for example
        // homogeneous coordinates, instead of becoming a plain 3D point.
        return canonizedSurface.getPointAccess().getTransformedPoint(fromCanonizedTrafo, canonizedSurface.calcPoint(u, v));
    }

    @Override
    public @NotNull PointAndDerivatives<P, D> calcDerivatives(double u, double v, int degree) {
        // Point and derivatives are mapped together through the point access, so the derivative
        // vectors follow the same transformation as the point.
        return canonizedSurface.calcDerivatives(u, v, degree).transformed(getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    public @NotNull List<Singularity> getSingularities() {
        return Types.map(canonizedSurface.getSingularities(), s -> s.transformed(fromCanonizedTrafo));
    }

    @Override
    public @NotNull IsoMesh calcIsoLineMesh(int uCount, int vCount, @NotNull FitAccuracy accuracy) {
        return canonizedSurface.calcIsoLineMesh(uCount, vCount, accuracy).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull Bounds3D getControlMeshBounds() {
        // Returns the stored bounds, which the constructors set either from the original mesh or
        // by recomputing them.
        return uncanonizedBounds;
    }

    @Override
    public void addControlMeshBounds(@NotNull VariableBounds3D bounds) {
        bounds.add(uncanonizedBounds);
    }

    @Override
    public void addControlMeshBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo) {
        // Combining trafo with fromCanonizedTrafo lets the canonized mesh be bounded in the target
        // frame in one pass, without first building original-frame points.
        canonizedSurface.addControlMeshBounds(bounds, trafo.mult(fromCanonizedTrafo));
    }

    @Override
    @NotNull
    public PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
        return canonizedSurface.getPointAccess();
    }

    /**
     * Each derivative control mesh in the delegated result is replaced in place by a copy mapped
     * back to the caller's frame.
     */
    @Override
    public @NotNull TwoDimensionalArray<MutableControlMesh<P, MP, D>> calcDerivativeControlPoints(int uOrder, int vOrder, int firstUIndex, int firstVIndex, int count) {
        final TwoDimensionalArray<MutableControlMesh<P, MP, D>> result = canonizedSurface.calcDerivativeControlPoints(uOrder, vOrder, firstUIndex, firstVIndex, count);
        // Rows run over sizeY and columns over sizeX, and getElementAt and setElementAt take the x
        // index first. Each cell is visited once, so the reverse order does not change the result.
        for (int i = result.sizeY() - 1; i >= 0; i--) {
            for (int j = result.sizeX() - 1; j >= 0; j--) {
                result.setElementAt(new MutableControlMesh<>(result.getElementAt(j, i), fromCanonizedTrafo), j, i);
            }
        }
        return result;
    }

    @Override
    public @NotNull PointAndDerivatives<P, D> calcDerivatives2(double u, double v, int countU) {
        // Handled like calcDerivatives: the canonized result is mapped back through the point
        // access.
        return canonizedSurface.calcDerivatives2(u, v, countU).transformed(getPointAccess(), fromCanonizedTrafo);
    }

    @Override
    public @NotNull ConcreteNurbsCurve<P, MP, D, IPoint3D, IVector3D> getControlPointCurveAtU(int pointIndex) {
        // The row of control points comes back as a curve in canonical coordinates and is mapped
        // to the caller's frame.
        return canonizedSurface.getControlPointCurveAtU(pointIndex).transformed(fromCanonizedTrafo);
    }

    @Override
    public @NotNull ConcreteNurbsCurve<P, MP, D, IPoint3D, IVector3D> getControlPointCurveAtV(int pointIndex) {
        return canonizedSurface.getControlPointCurveAtV(pointIndex).transformed(fromCanonizedTrafo);
    }

    @Override
    public boolean isSimplePlanar() {
        return canonizedSurface.isSimplePlanar();
    }

    @Override
    public @Nullable NurbsCurve<P, MP, D, IPoint3D, IVector3D> calcIsoCurveAtU(double u) {
        // A null iso curve from the canonized surface is passed through; otherwise the curve is
        // mapped back.
        NurbsCurve<P, MP, D, IPoint3D, IVector3D> curve = canonizedSurface.calcIsoCurveAtU(u);
        return curve != null ? curve.transformed(fromCanonizedTrafo) : null;
    }

    @Override
    public @Nullable NurbsCurve<P, MP, D, IPoint3D, IVector3D> calcIsoCurveAtV(double v) {
        NurbsCurve<P, MP, D, IPoint3D, IVector3D> curve = canonizedSurface.calcIsoCurveAtV(v);
        return curve != null ? curve.transformed(fromCanonizedTrafo) : null;
    }

    @Override
    public @NotNull Indexable<P> calcIsoFitPointsAtU(double u, @NotNull FitAccuracy fitAccuracy) {
        // The returned view converts each point on access through the point access, keeping type
        // P, so repeated reads transform again.
        final PointAccess<P, MP, D, IPoint3D, ?> pointAccess = canonizedSurface.getPointAccess();
        return canonizedSurface.calcIsoFitPointsAtU(u, fitAccuracy).view(p -> pointAccess.getTransformedPoint(fromCanonizedTrafo, p));
    }

    @Override
    public @NotNull Indexable<P> calcIsoFitPointsAtV(double v, @NotNull FitAccuracy fitAccuracy) {
        final PointAccess<P, MP, D, IPoint3D, ?> pointAccess = canonizedSurface.getPointAccess();
        return canonizedSurface.calcIsoFitPointsAtV(v, fitAccuracy).view(p -> pointAccess.getTransformedPoint(fromCanonizedTrafo, p));
    }

    @Override
    public @NotNull Indexable<IPoint3D> calcIsoFitPointsAtU3D(double u, @NotNull FitAccuracy fitAccuracy) {
        // The 3D variant maps plain 3D points directly with fromCanonizedTrafo, without the point
        // access.
        return canonizedSurface.calcIsoFitPointsAtU3D(u, fitAccuracy).view(fromCanonizedTrafo::mult);
    }

    @Override
    public @NotNull Indexable<IPoint3D> calcIsoFitPointsAtV3D(double v, @NotNull FitAccuracy fitAccuracy) {
        return canonizedSurface.calcIsoFitPointsAtV3D(v, fitAccuracy).view(fromCanonizedTrafo::mult);
    }

    @Override
    public @NotNull Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> getControlPolygonsInV() {
        // Each control polygon is mapped back when read from the view, not copied up front.
        return Types.view(canonizedSurface.getControlPolygonsInV(), cp -> cp.transformed(fromCanonizedTrafo));
    }

    @Override
    public @NotNull Indexable<ControlPolygon<P, MP, D, IPoint3D, IVector3D>> getControlPolygonsInU() {
        return Types.view(canonizedSurface.getControlPolygonsInU(), cp -> cp.transformed(fromCanonizedTrafo));
    }
}
