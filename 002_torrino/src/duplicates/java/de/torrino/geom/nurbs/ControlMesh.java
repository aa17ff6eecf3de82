/*
 * Describes a grid of NURBS control points, indexed by a u and a v, and supplies default views and
 * operations built only on getPointAccess, getSizeU, getSizeV, get and the two addBounds methods.
 * Most derived meshes (sub-mesh, transposed, polygon-backed) are anonymous wrappers that read the
 * source mesh on each access. Copies, transformed meshes and XML round-trips instead go through
 * linearizedPoints, which orders points with v varying fastest. Rebuilding a mesh from that flat
 * sequence therefore needs the v size as the row length. Derivatives holds a table of partial
 * derivatives per parameter pair, with slot (0,0) reserved and kept empty.
 */
package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.OneDimensionalArray;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.Polyline3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.io.xml.XmlTool;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Control point mesh, which is the supporting structure of a NURBS/B-spline surface.
 * <p>
 * A control mesh is a two-dimensional array of points.
 *
 * @param <P>  Point type
 * @param <MP> Mutable point type
 * @param <D>  Derivative type
 */
public interface ControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates> {
    /**
     * XML element and attribute names shared by storeXml and fromXmlElement, so both sides stay in
     * step.
     */
    String XML_TAG_CONTROL_MESH = "ctrlmesh";
    String XML_ATTR_POINT_ACCESS = "access";
    String XML_ATTR_NUM_POINTS_U = "points_u";
    String XML_ATTR_NUM_POINTS_V = "points_v";

    /**
     * Converts stored points of type P into 3D points and vectors and adds them to bounds; every
     * default method here uses it for that.
     */
    @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess();

    int getSizeU();

    int getSizeV();

    /**
     * Runs the stored control point at (u, v) through the point access's projectPoint to get a 3D
     * position.
     */
    @NotNull default IPoint3D getPoint3D(int u, int v) {
        return getPointAccess().projectPoint(
                get(u, v)
        );
    }

    @NotNull P get(int u, int v);

    @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtU(int u);

    @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtV(int v);

    /**
     * Returns one open polyline per v index, each walking u from 0 to the u size minus 1. The
     * sizes are read once here, but each point is fetched from the mesh when asked for.
     */
    default @NotNull Indexable<Polyline3D<IPoint3D>> viewPolylinesU() {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        final int uSize = getSizeU();
        // The index handed to the lambda is a v value; the polyline's own get parameter runs over
        // u.
        return Indexable.viewByIndex(getSizeV(), idx -> new Polyline3D<IPoint3D>() {
            @SuppressWarnings({"ClassEscapesDefinedScope", "AccessorInspection"})
            @Override
            public IPoint3D get(final int u) {
                // Uses the outer mesh's get, because a bare get here would resolve to the
                // polyline's own get(int).
                return pointAccess.toPoint3D(ControlMesh.this.get(u, idx));
            }

            @Override
            public int size() {
                return uSize;
            }

            @Override
            public boolean isClosed() {
                return false;
            }
        });
    }

    /**
     * Mirror of viewPolylinesU: one open polyline per u index, each walking v. Both sizes are
     * captured when this method is called.
     */
    default @NotNull Indexable<Polyline3D<IPoint3D>> viewPolylinesV() {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        final int sizeU = getSizeU();
        final int sizeV = getSizeV();
        return Indexable.viewByIndex(sizeU, idx -> new Polyline3D<IPoint3D>() {
            @SuppressWarnings({"ClassEscapesDefinedScope", "AccessorInspection"})
            @Override
            public IPoint3D get(final int v) {
                return pointAccess.toPoint3D(ControlMesh.this.get(idx, v));
            }

            @Override
            public int size() {
                return sizeV;
            }

            @Override
            public boolean isClosed() {
                return false;
            }
        });
    }

    /**
     * Evaluates the surface at parameters (u, v) by checking that each knot vector fits the mesh
     * in its direction, then delegating to the unchecked evaluation in BasicControlMesh.
     */
    default @NotNull P calcPoint(
            final double u,
            final @NotNull KnotVector knotU,
            final double v,
            final @NotNull KnotVector knotV
    ) {
        // Both checks run before evaluation, so a knot vector that does not fit this mesh fails
        // here and is never passed to getPointNoCheck.
        knotU.checkMatchU(this);
        knotV.checkMatchV(this);
        return BasicControlMesh.getPointNoCheck(this, u, knotU, v, knotV);
    }


    /**
     * Wraps a one-dimensional point array as an immutable control polygon that uses this mesh's
     * point access.
     */
    default @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonFrom(final @NotNull OneDimensionalArray<P> points) {
        return new ImmutableControlPolygon<>(getPointAccess(), points);
    }

    /**
     * Builds a control polygon view over an indexable of points. The bounding box is computed
     * once, now, from the points present at this moment. Later reads of points go through the
     * indexable, so the cached box can disagree with changed points.
     */
    default @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonFrom(
            final @NotNull Indexable<P> points
    ) {

        final BoundingBox3D bbox = new BoundingBox3D();
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
        // Converts each point to 3D through the point access before adding it, so the box is in 3D
        // space whatever P is.
        bbox.addAll(Types.view(points, pointAccess::toPoint3D));

        return new ControlPolygon<P, MP, D, IPoint3D, IVector3D>() {
            @Override
            public @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
                return pointAccess;
            }

            @Override
            public @NotNull Bounds3D getBounds3D() {
                return bbox;
            }

            @Override
            public int size() {
                return points.size();
            }

            @SuppressWarnings("AccessorInspection")
            @Override
            public P get(final int idx) {
                return points.get(idx);
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> copy() {
                // Returns the same instance rather than a new one; callers get back this view
                // itself.
                return this;
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> subSet(final int fromIncl, final int toExcl) {
                // The size passed is toExcl - fromIncl, so subSet(2, 5) yields a polygon of 3
                // points, taken from points 2, 3 and 4.
                return new ImmutableControlPolygon<>(pointAccess, toExcl - fromIncl, points.subSet(fromIncl, toExcl));
            }
        };
    }

    /**
     * Returns a live view of the rectangle [minU, maxU) x [minV, maxV): both maxima are exclusive,
     * and equal bounds give an empty mesh. Only the order of each pair is checked, not whether it
     * fits inside this mesh. With minU=1, maxU=4, the view has u size 3, and its get(0, v) reads
     * this mesh at (1, v + minV).
     */
    default ControlMesh<P, MP, D> subMesh(final int minU, final int maxU, final int minV, final int maxV) {
        if (maxU < minU) {
            throw new IllegalArgumentException("uMax has to be larger than uMin");
        }
        if (maxV < minV) {
            throw new IllegalArgumentException("vMax has to be larger than vMin");
        }

        final int subSizeU = maxU - minU;
        final int subSizeV = maxV - minV;

        return new ControlMesh<P, MP, D>() {
            @Override
            public @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
                return ControlMesh.this.getPointAccess();
            }

            @Override
            public int getSizeU() {
                return subSizeU;
            }

            @Override
            public int getSizeV() {
                return subSizeV;
            }

            @Override
            public @NotNull P get(int u, int v) {
                return ControlMesh.this.get(u + minU, v + minV);
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtU(int u) {
                // Takes the full polygon at the shifted u from this mesh, then cuts it to the v
                // range of the view.
                return ControlMesh.this.getControlPolygonAtU(u + minU).subSet(minV, maxV);
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtV(int v) {
                // Same as at U, but cuts the source polygon at v to the u range [minU, maxU).
                return ControlMesh.this.getControlPolygonAtV(v + minV).subSet(minU, maxU);
            }

            // Iterates the selected rectangle of this mesh directly in source coordinates, instead
            // of going through the view's own get.
            @Override
            public void addBounds(final @NotNull VariableBounds3D bounds3D) {
                ControlMesh<P, MP, D> controlMesh = ControlMesh.this;
                PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = controlMesh.getPointAccess();
                for (int v = minV; v < maxV; ++v) {
                    for (int u = minU; u < maxU; ++u) {
                        pointAccess.addToBounds(bounds3D, controlMesh.get(u, v));
                    }
                }
            }

            @Override
            public void addBounds(
                    final @NotNull VariableBounds3D bounds3D,
                    final @NotNull Transformation3D transformation
            ) {
                ControlMesh<P, MP, D> controlMesh = ControlMesh.this;
                PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess = controlMesh.getPointAccess();
                for (int v = minV; v < maxV; ++v) {
                    for (int u = minU; u < maxU; ++u) {
                        // Each point is transformed first and then added, so the bounds are those
                        // of the transformed points, not a transformed box.
                        pointAccess.addToBounds(bounds3D, pointAccess.getTransformedPoint(transformation, controlMesh.get(u, v)));
                    }
                }
            }
        };
    }

    /**
     * Builds an ImmutableControlMesh from this mesh, giving a BasicControlMesh.
     */
    default @NotNull BasicControlMesh<P, MP, D> toBasic() {
        return new ImmutableControlMesh<>(this);
    }

    /**
     * Returns a live view with the u and v roles swapped: sizes, get arguments, polygon getters
     * and the parameter and knot pairs of calcPoint. Bounds are the same point set, so addBounds
     * forwards unchanged. Transposing this view again returns the original mesh, not a new
     * wrapper.
     */
    default @NotNull ControlMesh<P, MP, D> getTransposed() {
        return new ControlMesh<P, MP, D>() {
            @Override
            public @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
                return ControlMesh.this.getPointAccess();
            }

            @Override
            public int getSizeU() {
                return ControlMesh.this.getSizeV();
            }

            @Override
            public int getSizeV() {
                return ControlMesh.this.getSizeU();
            }

            @Override
            public @NotNull P get(final int u, final int v) {
                return ControlMesh.this.get(v, u);
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {
                return ControlMesh.this.getControlPolygonAtV(u);
            }

            @Override
            public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
                return ControlMesh.this.getControlPolygonAtU(v);
            }

            @Override
            public @NotNull P calcPoint(double u, @NotNull KnotVector knotU, double v, @NotNull KnotVector knotV) {
                // The transposed u parameter and knot vector become the source's v pair, so
                // evaluating the transpose at (a, b) equals evaluating the source at (b, a).
                return ControlMesh.this.calcPoint(v, knotV, u, knotU);
            }

            @Override
            public @NotNull ControlMesh<P, MP, D> getTransposed() {
                return ControlMesh.this;
            }

            @Override
            public void addBounds(final @NotNull VariableBounds3D bounds3D) {
                ControlMesh.this.addBounds(bounds3D);
            }

            @Override
            public void addBounds(
                    final @NotNull VariableBounds3D bounds3D,
                    final @NotNull Transformation3D transformation
            ) {
                ControlMesh.this.addBounds(bounds3D, transformation);
            }
        };
    }

    void addBounds(final @NotNull VariableBounds3D bounds3D);

    void addBounds(
            final @NotNull VariableBounds3D bounds3D,
            final @NotNull Transformation3D transformation
    );

    /**
     * Flattens the grid row by row with v varying fastest: index = u * vSize + v. With vSize = 3,
     * index 7 gives u = 7 / 3 = 2 and v = 7 % 3 = 1. Both sizes are captured when this method is
     * called.
     */
    default @NotNull Indexable<P> linearizedPoints() {
        final int vSize = getSizeV();
        final int size = getSizeU() * vSize;

        return new Indexable.Base<P>() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public P get(final int idx) {
                return ControlMesh.this.get(idx / vSize, idx % vSize);
            }
        };
    }

    /**
     * Creates a new box each call and fills it through addBounds, so the result reflects the
     * points at the time of the call.
     */
    default @NotNull Bounds3D getBounds3D() {
        final BoundingBox3D box = new BoundingBox3D();
        addBounds(box);
        return box;
    }

    /**
     * Writes a header with both sizes, then one line per u holding that row's points in v order.
     * Each point is followed by ", ", including the last one.
     */
    static @NotNull String toString(final @NotNull ControlMesh<?, ?, ?> mesh) {
        final StringBuilder builder = new StringBuilder();

        final int uSize = mesh.getSizeU();
        final int vSize = mesh.getSizeV();
        builder.append(String.format("MESH %dx%d\n", uSize, vSize));
        for (int u = 0; u < uSize; u++) {
            for (int v = 0; v < vSize; v++) {
                builder.append(mesh.get(u, v)).append(", ");
            }
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Transforms every point with the same point access and rebuilds an ImmutableControlMesh.
     * getSizeV is passed as the row length, which matches the v-fastest order of linearizedPoints.
     */
    default @NotNull ControlMesh<P, MP, D> transformed(final @NotNull Transformation3D transformation) {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pa = getPointAccess();
        return new ImmutableControlMesh<>(
                pa,
                getSizeV(),
                Types.view(linearizedPoints(), (c) -> pa.getTransformedPoint(transformation, c))
        );
    }

    /**
     * Returns a 3D points mesh from a Mesh that contains either non-rational or homogeneous 3D coordinates
     * by applying a 3D transformation. The transformation can be a projective or affine one.
     *
     * @param m 3D transformation to apply
     * @return new 3D points mesh
     */
    default @NotNull ControlMesh<?, ?, ?> transformed3D(final @NotNull Transformation3D m) {
        // A projective transformation or a rational point type cannot be handled by plain point
        // multiplication, so those cases go to projected and yield homogeneous points.
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pa = getPointAccess();
        if (m.isProjective() || pa.isRational())
            return projected(m);

        // Affine case with non-rational input: each point is converted to 3D and multiplied by the
        // transformation, giving a non-rational 3D mesh.
        return new ImmutableControlMesh<>(
                PointAccess.NON_RATIONAL_3D,
                getSizeV(),
                Types.view(linearizedPoints(), (c) -> m.mult(pa.toPoint3D(c)))
        );
    }

    /**
     * Maps every point through getProjectedPoint3D into homogeneous 3D coordinates. The result
     * always uses the RATIONAL_3D point access, whatever this mesh's point type is.
     */
    default @NotNull ControlMesh<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(final @NotNull Transformation3D transformation) {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pa = getPointAccess();
        return new ImmutableControlMesh<>(
                PointAccess.RATIONAL_3D,
                getSizeV(),
                Types.view(linearizedPoints(), (c) -> pa.getProjectedPoint3D(transformation, c))
        );
    }

    /**
     * Writes a version-1 element carrying the point access and both sizes as attributes, then each
     * point in linearizedPoints order. fromXmlElement relies on that order and on the v size to
     * rebuild the rows.
     */
    default void storeXml(final @NotNull SimpleXmlWriter writer) {
        final PointAccess<P, MP, D, IPoint3D, IVector3D> pa = getPointAccess();
        writer.begin(XML_TAG_CONTROL_MESH, "version", 1, XML_ATTR_POINT_ACCESS, pa, XML_ATTR_NUM_POINTS_U, getSizeU(), XML_ATTR_NUM_POINTS_V, getSizeV());
        for (final P point : linearizedPoints()) {
            pa.pointToXML(writer, point);
        }
        writer.end(XML_TAG_CONTROL_MESH);
    }

    /**
     * Reads an element written by storeXml. It checks the tag and version, restores the point
     * access from its attribute, and requires the number of "p" elements to equal u size times v
     * size before parsing them in document order. getElementsByTagName matches descendants at any
     * depth, not only direct children.
     */
    static @NotNull ControlMesh<?, ?, ?> fromXmlElement(final @NotNull Element ctrlMeshElement) throws SAXException {
        XmlTool.checkTagAndVersion(ctrlMeshElement, XML_TAG_CONTROL_MESH, 1);

        final PointAccess<Coordinates, ?, ?, ?, ?> pa = PointAccess.fromString(XmlTool.getValue(ctrlMeshElement, XML_ATTR_POINT_ACCESS));

        final int uSize = XmlTool.getIntValue(ctrlMeshElement, XML_ATTR_NUM_POINTS_U);
        final int vSize = XmlTool.getIntValue(ctrlMeshElement, XML_ATTR_NUM_POINTS_V);
        final NodeList pointList = ctrlMeshElement.getElementsByTagName("p");
        final int totalPoints = uSize * vSize;
        // A mismatch such as points_u=3, points_v=4 with 11 "p" elements fails here with a
        // SAXException, before any point is parsed.
        if (totalPoints != pointList.getLength()) {
            throw new SAXException(String.format("Mismatch between number of child nodes (%d) and expected points (%d x %d = %d)!", pointList.getLength(), uSize, vSize, totalPoints));
        }

        final Coordinates[] pointArray = pa.makePointArray(totalPoints);
        for (int i = 0; i < totalPoints; ++i) {
            pointArray[i] = pa.xmlToPoint((Element) pointList.item(i));
        }

        return pa.makeControlMesh(
                Indexable.viewArray(pointArray),
                // set polygon size
                vSize
        );
    }

    /**
     * Convenience overload that views the list as an indexable; the list itself is read on each
     * access, not copied.
     */
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInU(
            final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pa,
            final @NotNull List<? extends ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> polygons
    ) {
        return createFromPolygonsInU(pa, Indexable.viewList(polygons));
    }

    /**
     * Builds a live mesh from polygons that each run along u: polygon i supplies the row at v = i,
     * and its size is the u size. At least two polygons are required, and all must have the size
     * of the first. With 3 polygons of 5 points, the mesh is 5 x 3 and get(4, 2) returns point 4
     * of polygon 2.
     */
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInU(
            final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pa,
            final @NotNull Indexable<? extends ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> polygons
    ) {
        if (polygons.size() < 2) {
            throw new IllegalArgumentException("Need at least 2 polygons!");
        }
        final int sizeU = polygons.get(0).size();
        // Only sizes are compared here; the polygons' point accesses are not checked against pa.
        for (ControlPolygon<?, ?, ?, ?, ?> p : polygons.tailSet(1)) {
            if (p.size() != sizeU) {
                throw new IllegalArgumentException("All polygons need to have the same size!");
            }
        }
        final int sizeV = polygons.size();
        return new ControlMesh<TP, TMP, TD>() {
            @Override
            public @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> getPointAccess() {
                return pa;
            }

            @Override
            public int getSizeU() {
                return sizeU;
            }

            @Override
            public int getSizeV() {
                return sizeV;
            }

            @Override
            public @NotNull TP get(final int u, final int v) {
                return polygons.get(v).get(u);
            }

            @Override
            public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {

                // A constant-u column has no stored polygon, so one is built across all polygons
                // at index u. Its bounding box is computed on each call to this method.
                return getControlPolygonFrom(new Indexable.Base<TP>() {
                    @Override
                    public int size() {
                        return sizeV;
                    }

                    @SuppressWarnings("AccessorInspection")
                    @Override
                    public TP get(final int idx) {
                        return polygons.get(idx).get(u);
                    }
                });
            }

            @Override
            public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
                // The stored polygon is returned as is, not copied.
                return polygons.get(v);
            }

            @Override
            public void addBounds(final @NotNull VariableBounds3D bounds3D) {
                // Bounds come from each polygon's own addBounds, so the mesh adds exactly the
                // union of its rows.
                for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p : polygons) {
                    p.addBounds(bounds3D);
                }
            }

            @Override
            public void addBounds(final @NotNull VariableBounds3D bounds3D, final @NotNull Transformation3D t) {
                for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p : polygons) {
                    p.addBounds(bounds3D, t);
                }
            }
        };
    }

    /**
     * Varargs form needing at least two polygons by signature. Despite their names, polyU and
     * polyV are simply the polygons at v indices 0 and 1, and later ones follow at index 2 onward.
     */
    @SafeVarargs
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInU(
            final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pa,
            final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> polyU,
            final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> polyV,
            final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>... morePolygons
    ) {
        final int vSize = 2 + morePolygons.length;
        return createFromPolygonsInU(pa, new Indexable.Base<ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>>() {
            @Override
            public ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> get(final int idx) {
                switch (idx) {
                    case 0: {
                        return polyU;
                    }
                    case 1: {
                        return polyV;

                    }
                    default: {
                        // Index 2 maps to morePolygons[0], so the polygon count stays 2 +
                        // morePolygons.length.
                        return morePolygons[idx - 2];
                    }
                }
            }

            @Override
            public int size() {
                return vSize;
            }
        }
        );
    }


    /**
     * Convenience overload that views the list as an indexable, like the u form.
     */
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInV(
            final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pa,
            final @NotNull List<? extends ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> polygons
    ) {
        return createFromPolygonsInV(pa, Indexable.viewList(polygons));
    }

    /**
     * Transposed counterpart of createFromPolygonsInU: polygon i supplies the points at u = i
     * along v. The same checks apply, at least two polygons of equal size. With 4 polygons of 6
     * points, the mesh is 4 x 6 and get(u, v) reads polygons.get(u).get(v).
     */
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInV(
            final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pa,
            final @NotNull Indexable<? extends ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> polygons
    ) {
        if (polygons.size() < 2) {
            throw new IllegalArgumentException("Need at least 2 polygons!");
        }
        final int sizeV = polygons.get(0).size();
        for (ControlPolygon<?, ?, ?, ?, ?> p : polygons.tailSet(1)) {
            if (p.size() != sizeV) {
                throw new IllegalArgumentException("All polygons need to have the same size!");
            }
        }
        final int sizeU = polygons.size();
        return new ControlMesh<TP, TMP, TD>() {
            @Override
            public @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> getPointAccess() {
                return pa;
            }

            @Override
            public int getSizeU() {
                return sizeU;
            }

            @Override
            public int getSizeV() {
                return sizeV;
            }

            @Override
            public @NotNull TP get(final int u, final int v) {
                return polygons.get(u).get(v);
            }

            @Override
            public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {
                return polygons.get(u);
            }

            @Override
            public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
                // A constant-v row is assembled from point v of every polygon; its bounding box is
                // computed when this method is called.
                return getControlPolygonFrom(new Indexable.Base<TP>() {
                    @Override
                    public int size() {
                        return sizeU;
                    }

                    @SuppressWarnings("AccessorInspection")
                    @Override
                    public TP get(final int idx) {
                        return polygons.get(idx).get(v);
                    }
                });
            }

            @Override
            public void addBounds(final @NotNull VariableBounds3D bounds3D) {
                for (final ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p : polygons) {
                    p.addBounds(bounds3D);
                }
            }

            @Override
            public void addBounds(final @NotNull VariableBounds3D bounds3D, final @NotNull Transformation3D trafo) {
                for (final ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p : polygons) {
                    p.addBounds(bounds3D, trafo);
                }
            }
        };
    }

    /**
     * Varargs form of createFromPolygonsInV; the first two arguments become the polygons at u
     * indices 0 and 1.
     */
    @SafeVarargs
    static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInV(
            final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pa,
            final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> polyU,
            final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> polyV,
            final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>... morePolygons
    ) {
        final int uSize = 2 + morePolygons.length;
        return createFromPolygonsInV(pa, new Indexable.Base<ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>>() {
            @Override
            public ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> get(final int idx) {
                switch (idx) {
                    case 0: {
                        return polyU;
                    }
                    case 1: {
                        return polyV;

                    }
                    default: {
                        return morePolygons[idx - 2];
                    }
                }
            }

            @Override
            public int size() {
                return uSize;
            }
        }
        );
    }

    /**
     * Stores the partial derivatives for a given point.
     * @param <D> derivative type
     */
    class Derivatives<D extends Coordinates> {
        /**
         * The parameter pair the derivatives belong to; it is carried over unchanged by
         * transformed.
         */
        private final double parameterValueU, parameterValueV;
        /**
         * Indexed by [derU][derV], the order of the partial derivative in u and v. Slot (0,0) is
         * kept null, so the table holds only true derivatives.
         */
        private final TwoDimensionalArray<D> derivatives;

        /**
         * Allocates a derU x derV table and fills every slot except (0,0) with the same baseInfo
         * reference; (0,0) is set to null.
         */
        Derivatives(final double parameterValueU, final double parameterValueV, final int derU, final int derV, final @NotNull D baseInfo) {
            this.parameterValueU = parameterValueU;
            this.parameterValueV = parameterValueV;
            this.derivatives = new TwoDimensionalArray<>(derU, derV);
            this.derivatives.setAll(i -> (i[0] == 0 && i[1] == 0) ? null : baseInfo);
        }

        /**
         * Builds a transformed copy of the same size. Only non-null source entries are transformed
         * and stored, so (0,0) is never set.
         */
        private Derivatives(final @NotNull Derivatives<D> src, final @NotNull PointAccess<?, ?, D, ?, ?> pa, final @NotNull Transformation3D transformation) {
            this.parameterValueU = src.parameterValueU;
            this.parameterValueV = src.parameterValueV;
            this.derivatives = new TwoDimensionalArray<>(src.derivatives.sizeX(), src.derivatives.sizeY());
            src.derivatives.visitAll((c, i) -> {
                if (c != null) {
                    this.derivatives.setElementAt(pa.getTransformedDerivative(transformation, c), i[0], i[1]);
                }
            });
        }

        public double getParameterValueU() {
            return parameterValueU;
        }

        public double getParameterValueV() {
            return parameterValueV;
        }

        /**
         * Returns the internal table itself, so writes through it change this object.
         */
        @NotNull
        TwoDimensionalArray<D> getDerivatives() {
            return this.derivatives;
        }

        /**
         * Stores without the range and (0,0) checks that set performs.
         */
        void setDerivative(final int derU, final int derV, final @NotNull D derivative) {
            this.derivatives.setElementAt(derivative, derU, derV);
        }

        public int sizeU() {
            return this.derivatives.sizeX();
        }

        public int sizeV() {
            return this.derivatives.sizeY();
        }

        /**
         * Reading (0,0) gives the null slot, despite the NotNull mark.
         */
        public @NotNull D get(final int derU, final int derV) {
            return this.derivatives.getElementAt(derU, derV);
        }

        /**
         * Checked store: both indices must lie inside the table, and (0,0) is rejected so the
         * reserved slot stays null.
         */
        void set(final int derU, final int derV, final @NotNull D derivative) {
            if (derU < 0 || derU >= this.sizeU()) {
                throw new IndexOutOfBoundsException(String.format("U index has to be between 0 and %d, but is %d!", this.sizeU(), derU));
            }
            if (derV < 0 || derV >= this.sizeV()) {
                throw new IndexOutOfBoundsException(String.format("V index has to be between 0 and %d, but is %d!", this.sizeV(), derV));
            }
            if (derU == 0 && derV == 0) {
                throw new IllegalArgumentException("derU and derV must not both be 0!");
            }
            this.derivatives.setElementAt(derivative, derU, derV);
        }


        /**
         * Uses pa.getTransformedDerivative on each entry, not point transformation, and leaves
         * this instance unchanged.
         */
        @NotNull
        Derivatives<D> transformed(final @NotNull PointAccess<?, ?, D, ?, ?> pa, final @NotNull Transformation3D transformation) {
            return new Derivatives<>(this, pa, transformation);
        }
    }

}
