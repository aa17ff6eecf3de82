/*
 * Stores a grid of NURBS control points indexed by u (dimension 0) and v (dimension 1) and
 * evaluates tensor-product surface points from it. Every constructor routes through a PointAccess
 * that creates, copies, transforms and bounds the generic point type, so the mesh itself never
 * touches coordinates directly. The public and protected constructors copy each incoming point
 * before storing it, and the static factories build an empty-sized mesh first and then overwrite
 * one row or column per polygon. getPointNoCheck is static and works on any ControlMesh.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BasicControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
		implements ControlMesh<P, MP, D> {

	@NotNull
    final TwoDimensionalArray<P> controlPoints;

    @NotNull
    private final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess;

    /**
     * Row count is derived as points.size() / sizeV; for 12 points and sizeV 4 this gives a 3 by 4
     * grid. The list is passed on without copyPoint, unlike the other list-taking constructors.
     */
    BasicControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
                     int sizeV, @NotNull List<P> points) {
        if (sizeV < 0) {
            throw new IllegalArgumentException("Negative size is not allowed!");
        }
        if (points.size() % sizeV != 0) {
            throw new IllegalArgumentException(String.format("Need full set of rows, but %d cannot be mapped to %d rows!", points.size(), sizeV));
        }

        this.pointAccess = pointAccess;
        controlPoints = new TwoDimensionalArray<>(points.size() / sizeV, sizeV, points);
    }

    protected BasicControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
                               int sizeV, @NotNull Collection<? extends P> points) {
        // Each point goes through copyPoint into a new list presized to the input count, and that
        // list is then handed to the package-private constructor.
        this(pointAccess, sizeV, Types.map(new ArrayList<>(points.size()), points, pointAccess::copyPoint));
    }

    public BasicControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
                            int sizeV, @NotNull Indexable<? extends P> points) {
        this(pointAccess, sizeV, Types.map(new ArrayList<>(points.size()), points, pointAccess::copyPoint));
    }

    @SafeVarargs
    protected BasicControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeV, @NotNull P... p) {
        // The cast makes overload resolution pick the Collection constructor, so the varargs
        // points are copied rather than taken as a raw List.
        this(pointAccess, sizeV, (Collection<P>) Types.asList(p));
    }

    protected BasicControlMesh(@NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess, int sizeU, int sizeV) {
        // makePointList supplies sizeU * sizeV points, so the delegated division yields exactly
        // sizeU rows.
        this(pointAccess, sizeV, pointAccess.makePointList(sizeU * sizeV));
    }

    /**
     * Shares the other mesh's PointAccess but copies every point, so later changes to this grid do
     * not go through the other mesh's stored objects.
     */
    protected BasicControlMesh(@NotNull ControlMesh<P, MP, D> other) {
        this.pointAccess = other.getPointAccess();
        int sizeU = other.getSizeU();
        int sizeV = other.getSizeV();
        controlPoints = new TwoDimensionalArray<P>(sizeU, sizeV);
        for (int u = 0; u < sizeU; ++u) {
            for (int v = 0; v < sizeV; ++v) {
                controlPoints.setElement(pointAccess.copyPoint(other.get(u, v)), u, v);
            }
        }
    }

    @NotNull
    @Override
    public PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
        return pointAccess;
    }

    @Override
    public int getSizeU() {
        return controlPoints.getSize(0);
    }

    @Override
    public int getSizeV() {
        return controlPoints.getSize(1);
    }

    @NotNull
    @Override
    public P get(int u, int v) {
        return controlPoints.getElement(u, v);
    }

    @NotNull
    @Override
    public ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtU(int u) {
        // subAtX fixes u and runs over v, so the polygon has getSizeV() points.
        return getControlPolygonFrom(controlPoints.subAtX(u));
    }

    @NotNull
    @Override
    public ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtV(int v) {
        // subAtY fixes v and runs over u, so the polygon has getSizeU() points.
        return getControlPolygonFrom(controlPoints.subAtY(v));
    }

    @NotNull
    @SuppressWarnings({"SuspiciousNameCombination", "unchecked"})
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
    TP getPointNoCheck(@NotNull final ControlMesh<TP, TMP, TD> controlMesh,
                       double u, @NotNull final KnotVector uKnotVector,
                       double v, @NotNull final KnotVector vKnotVector) {
        // Evaluates sum over rows and columns of vBasis[row] * uBasis[col] * P(uIndex0 + col,
        // vIndex) by first collapsing each row in u, then weighting the row sums in v. Nothing
        // here compares the knot vectors with the mesh sizes; get receives indices up to uSpan and
        // vSpan.
        final PointAccess<TP, TMP, TD, ?, ?> pointAccess = controlMesh.getPointAccess();
        u = uKnotVector.normalizeParameter(u);
        v = vKnotVector.normalizeParameter(v);

        final Indexable points = pointAccess.getAllCoordinates();
        final int uDegree = uKnotVector.getDegree();
        final int vDegree = vKnotVector.getDegree();
        final int uSpan = uKnotVector.findSpan(u);
        final int vSpan = vKnotVector.findSpan(v);
        final double[] uBasis = uKnotVector.evalBasisFunctions(uSpan, u);
        final double[] vBasis = vKnotVector.evalBasisFunctions(vSpan, v);
        // With u degree 2 and span 5, columns 3, 4 and 5 contribute, matching the degree + 1
        // nonzero basis values.
        final int uIndex0 = uSpan - uDegree;

        final TMP result = pointAccess.makeMutablePoint();
        final TMP sum = pointAccess.makeMutablePoint();
        for(int row = 0; row <= vDegree; ++row) {
            // sum is reused across rows, so it must be cleared before each row's u accumulation;
            // result keeps accumulating over all rows.
            pointAccess.nullify(sum);
            final int vIndex = vSpan - vDegree + row;
            for(int col = 0; col <= uDegree; ++col) {
                MutableCoordinates.multAdd(points, sum, uBasis[col], controlMesh.get(uIndex0 + col, vIndex));
            }
            MutableCoordinates.multAdd(points, result, vBasis[row], sum);
        }
        return pointAccess.toElement(result);
    }

    @NotNull
    @Override
    public BasicControlMesh<P, MP, D> toBasic() {
        return this;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds) {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        // Every grid point is passed to addToBounds, so the bounds cover the whole control net.
        controlPoints.visitAll(
                object -> pointAccess.addToBounds(bounds, object)
        );
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo) {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        // Each point is first mapped through trafo by PointAccess and the mapped point is what
        // extends the bounds.
        controlPoints.visitAll(
                object ->
                        pointAccess.addToBounds(bounds, pointAccess.getTransformedPoint(trafo, object))
        );
    }

    @NotNull
    public static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
    BasicControlMesh<TP, TMP, TD> fromControlPolygonsInV(
				@NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
				int sizeV, @NotNull Collection<? extends Iterable<? extends TP>> polygons) {
		// An empty collection is rejected before the mesh is sized by polygons.size().
		if (polygons.isEmpty()) {
			throw new IllegalArgumentException("Need at least one control polygon!");
		}
		// Each polygon becomes one u row; polygons are written in iteration order into rows 0, 1,
		// 2 and so on, replacing the points made by makePointList.
		final BasicControlMesh<TP, TMP, TD> m = new BasicControlMesh<>(pointAccess, polygons.size(), sizeV);
		int u = 0;
		for (final Iterable<? extends TP> polygon : polygons) {
			m.controlPoints.subAtX(u++).setFrom(polygon);
		}
		return m;

	}

    @NotNull
    public static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
    BasicControlMesh<TP, TMP, TD> fromControlPolygonsInU(
				@NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
				int sizeU, @NotNull Collection<? extends Iterable<? extends TP>> polygons) {
		if (polygons.isEmpty()) {
			throw new IllegalArgumentException("Need at least one control polygon!");
		}
		// Here each polygon becomes one v column, filled through subAtY in iteration order.
		final BasicControlMesh<TP, TMP, TD> m = new BasicControlMesh<>(pointAccess, sizeU, polygons.size());
		int v = 0;
		for (final Iterable<? extends TP> polygon : polygons) {
			m.controlPoints.subAtY(v++).setFrom(polygon);
		}
		return m;
	}
}
