package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.OneDimensionalArray;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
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

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A generic NURBS control mesh.
 *
 * @param <PC> the type of points to use in non-projected form, typically {@link Point3D},
 *             {@link Point4D} or {@link HomCoords3D}.
 * @param <MC> the type of points to use in non-projected form when the mesh coordinates
 *             can be modified--used to create the subtypes.
 * @param <D>  the type of the derivatives, typically {@link Vector3D} or {@link Vector4D}.
 */
public interface ControlMesh<PC extends Coordinates, MC extends MutableCoordinates, D extends Coordinates> {
  String XML_TAG_CONTROL_MESH = "ctrlmesh";
  String XML_ATTR_POINT_ACCESS = "access";
  String XML_ATTR_NUM_POINTS_U = "points_u";
  String XML_ATTR_NUM_POINTS_V = "points_v";

  /**
   * Returns the point access to use with this control mesh.
   *
   * @return the point access, never {@code null}.
   */
  @NotNull PointAccess<PC, MC, D, IPoint3D, IVector3D> getPointAccess();


  /**
   * Returns the size of this grid in U direction.
   *
   * @return the size.
   * @see #getSizeV()
   */
  int getSizeU();

  /**
   * Returns the size of this grid in V direction.
   *
   * @return the size.
   * @see #getSizeU()
   */
  int getSizeV();

  /**
   * Returns the coordinates at the specified position. The values of {@code u} and {@code v} must be between 0,
   * inclusively, and {@code #getSizeU()}, resp. {@code #getSizeV()}, exclusively.
   *
   * @param u the index in U direction.
   * @param v the index in V direction.
   * @return the coordinates, never {@code null}.
   */
  @NotNull PC get(int u, int v);

  /**
   * Returns the {@link IPoint3D} instance at the given control mesh position.
   *
   * @param u the index in U direction.
   * @param v the index in V direction.
   * @return the point from the point access of this mesh.
   * @see #get(int, int)
   */
  @NotNull
  default IPoint3D getPoint3D(int u, int v) {
    return getPointAccess().projectPoint(get(u, v));
  }


  /**
   * Returns a control polyon of all points with the same U index.
   *
   * @param u the index in {@code [0, getSizeU())}.
   * @return the control polygon, never {@code null}.
   */
  @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonAtU(int u);

  /**
   * Returns a control polyon of all points with the same V index.
   *
   * @param v the index in {@code [0, getSizeV())}.
   * @return the control polygon, never {@code null}.
   */
  @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonAtV(int v);

  /**
   * Calculates the mesh point at the given parameter values using the given knot values.
   *
   * @param u       the U-parameter.
   * @param knotsU  the U knots--must be of size {@code sizeU}!
   * @param v       the V-parameter.
   * @param knotsV  the V knots--must be of size {@code sizeV}!
   * @return the point, never {@code null}.
   */
  @NotNull
  default PC calcPoint(double u, @NotNull KnotVector knotsU, double v, @NotNull KnotVector knotsV) {
    // Both knot vectors are checked against this mesh before evaluation, because getPointNoCheck
    // skips those checks.
    knotsU.checkMatchU(this);
    knotsV.checkMatchV(this);
    return BasicControlMesh.getPointNoCheck(this, u, knotsU, v, knotsV);
  }

  /**
   * Creates a control polygon from the given point list. The element count of the list
   * has to match.
   *
   * @param points the points, never {@code null}.
   * @return the control polygon, never {@code null}, with an element count of {@code points.size()}.
   */
  @NotNull
  default ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonFrom(@NotNull OneDimensionalArray<PC> points) {
    return new ImmutableControlPolygon<>(getPointAccess(), points);
  }

  /**
   * Creates a control polygon from the given point list. The element count should match the size of
   * the respective dimension, i.e. the polygon can be used as a control polygon in this mesh.
   * However, it is OK if the size of this indexable instance is smaller.
   *
   * @param points the points, never {@code null}.
   * @return the control polygon, never {@code null}.
   */
  @NotNull
  default ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonFrom(@NotNull Indexable<PC> points) {
    BoundingBox3D bbox = new BoundingBox3D();
    final PointAccess<PC, MC, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
    // The bounding box is computed once, from the points as they are now, so later changes to a
    // mutable source are not reflected in getBounds3D().
    bbox.addAll(Types.view(points, pointAccess::toPoint3D));
    return new ControlPolygon<PC, MC, D, IPoint3D, IVector3D>() {
      @Override
      public @NotNull PointAccess<PC, MC, D, IPoint3D, IVector3D> getPointAccess() {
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

      @Override
      public PC get(int index) {
        return points.get(index);
      }

      @Override
      public @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> copy() {
        // The polygon is only a view over points, so it returns itself rather than a real copy;
        // changes in the underlying points stay visible.
        return this;
      }

      @Override
      public @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> subSet(int fromIndex, int toIndex) {
        // The size handed on is toIndex - fromIndex, which must match the length of the subset
        // view.
        return new ImmutableControlPolygon<>(pointAccess, toIndex - fromIndex, points.subSet(fromIndex, toIndex));
      }
    };
  }


  /**
   * Returns a sub mesh using the given {@code u} and {@code v} minimum values (inclusive) and
   * the {@code u} and {@code v} maximum values (exclusive).
   *
   * @param uMin the minimum u (inclusive).
   * @param uMax the maximum u (exclusive).
   * @param vMin the minimum v (inclusive).
   * @param vMax the maximum v (exclusive).
   * @return the sub mesh, never {@code null}.
   */
  default ControlMesh<PC, MC, D> subMesh(final int uMin, final int uMax, final int vMin, final int vMax) {
    // Equal bounds are accepted and give an empty sub-mesh; only a reversed range is rejected.
    // Bounds beyond the parent size are not checked here.
    if (uMax < uMin) throw new IllegalArgumentException("uMax has to be larger than uMin");
    if (vMax < vMin) throw new IllegalArgumentException("vMax has to be larger than vMin");
    final int szu = uMax - uMin;
    final int szv = vMax - vMin;
    return new ControlMesh<PC, MC, D>() {
      @Override
      public @NotNull PointAccess<PC, MC, D, IPoint3D, IVector3D> getPointAccess() {
        return ControlMesh.this.getPointAccess();
      }

      @Override
      public int getSizeU() {
        return szu;
      }

      @Override
      public int getSizeV() {
        return szv;
      }

      @Override
      public @NotNull PC get(int u, int v) {
        // Sub-mesh indices are offsets from (uMin, vMin); no range check happens here, so indices
        // past the sub-mesh size read neighbouring parent points.
        return ControlMesh.this.get(u + uMin, v + vMin);
      }

      @Override
      public @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {
        // The parent polygon at U spans the full V range, so it is cut to [vMin, vMax) in parent
        // indices, not shifted sub-mesh indices.
        return ControlMesh.this.getControlPolygonAtU(u + uMin).subSet(vMin, vMax);
      }

      @Override
      public @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
        // The parent polygon at V spans the full U range and is cut to [uMin, uMax) in the same
        // way.
        return ControlMesh.this.getControlPolygonAtV(v + vMin).subSet(uMin, uMax);
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds) {
        final ControlMesh<PC, MC, D> mesh = ControlMesh.this;
        final PointAccess<PC, MC, D, IPoint3D, IVector3D> access = mesh.getPointAccess();
        for (int v = vMin; v < vMax; v++) {
          for (int u = uMin; u < uMax; u++) {
            access.addToBounds(bounds, mesh.get(u, v));
          }
        }
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        final ControlMesh<PC, MC, D> mesh = ControlMesh.this;
        final PointAccess<PC, MC, D, IPoint3D, IVector3D> access = mesh.getPointAccess();
        for (int v = vMin; v < vMax; v++) {
          for (int u = uMin; u < uMax; u++) {
            access.addToBounds(bounds, access.getTransformedPoint(transformation, mesh.get(u, v)));
          }
        }
      }
    };
  }


  /**
   * Returns a basic representation of this control mesh that should work faster.
   *
   * @return the basic control mesh, never {@code null}.
   */
  default @NotNull BasicControlMesh<PC, MC, D> toBasic() {
    return new ImmutableControlMesh<>(this);
  }

  /**
   * Returns a transposed instance of this mesh,
   * i.e. all {@code u} and {@code v} values are exchanged.
   *
   * @return the transposed instance, never {@code null}.
   */
  default @NotNull ControlMesh<PC, MC, D> getTransposed() {
    return new ControlMesh<PC, MC, D>() {
      @Override
      public @NotNull PointAccess<PC, MC, D, IPoint3D, IVector3D> getPointAccess() {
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
      public @NotNull PC get(int u, int v) {
        return ControlMesh.this.get(v, u);
      }

      @Override
      public @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {
        return ControlMesh.this.getControlPolygonAtV(u);
      }

      @Override
      public @NotNull ControlPolygon<PC, MC, D, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
        return ControlMesh.this.getControlPolygonAtU(v);
      }

      @Override
      public @NotNull PC calcPoint(double u, @NotNull KnotVector knotsU, double v, @NotNull KnotVector knotsV) {
        // The parameters and knot vectors are swapped together, so the parent's size checks
        // compare knotsV with its U size and knotsU with its V size.
        return ControlMesh.this.calcPoint(v, knotsV, u, knotsU);
      }

      @Override
      public @NotNull ControlMesh<PC, MC, D> getTransposed() {
        // Transposing twice returns the original instance instead of wrapping it again.
        return ControlMesh.this;
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds) {
        // A transposed mesh has the same set of points, so its bounds are those of the parent.
        ControlMesh.this.addBounds(bounds);
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        ControlMesh.this.addBounds(bounds, transformation);
      }
    };
  }


  /**
   * Adds the bounds of all points in this polygon to the given {@code bounds} object.
   * Control points with weight 0 will be excluded.
   *
   * @param bounds the bounds to enhance.
   * @see PointAccess#addToBounds(VariableBounds3D, Coordinates)
   */
  void addBounds(@NotNull VariableBounds3D bounds);

  /**
   * Adds the bounds of all points in this polygon to the given {@code bounds} object.
   * The given transformation will be applied to all control points before transferring.
   * Control points with weight 0 will be excluded - no matter how the transformation
   * changes the weight.
   *
   * @param bounds         the bounds to enhance.
   * @param transformation the transformation to apply to the points.
   * @see PointAccess#addToBounds(VariableBounds3D, Coordinates)
   */
  void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation);

  /**
   * Returns the control points as {@code Indexable}.
   * The result might be equal to {@code View.create(this, ControlMesh::get)},
   * but perhaps with greater efficiency.
   *
   * @return all the control points, never {@code null}.
   */
  default @NotNull Indexable<PC> linearizedPoints() {
    // A sizeV of 0 yields size 0, so the division in get is never reached for an empty mesh.
    final int vSize = getSizeV();
    final int size = vSize * getSizeU();
    return new Indexable<PC>() {
      @Override
      public int size() {
        return size;
      }

      @Override
      public PC get(int index) {
        // Linear index i maps to (i / sizeV, i % sizeV), so all V entries of one U index are
        // adjacent; with sizeV 3, index 7 is (2, 1). Constructors that receive getSizeV() and this
        // view depend on exactly this order.
        return ControlMesh.this.get(index / vSize, index % vSize);
      }
    };
  }

  /**
   * Returns the bounds for all points in this polygon.
   * Control points with weight 0 will be excluded.
   * The bounds are NOT initialized with one of the coordinates!
   *
   * @return the bounds, never {@code null}.
   * @see #addBounds(VariableBounds3D)
   */
  default @NotNull Bounds3D getBounds3D() {
    // The box starts empty and is filled only by addBounds; a mesh with no points gives an empty
    // box.
    final BoundingBox3D bounds = new BoundingBox3D();
    addBounds(bounds);
    return bounds;
  }


  /**
   * Generates a qualified string representation of this control mesh.
   *
   * @param mesh the mesh to print, not {@code null}.
   * @return the string representation.
   */
  static @NotNull String toString(@NotNull ControlMesh<?, ?, ?> mesh) {
    final StringBuilder sb = new StringBuilder();
    final int szu = mesh.getSizeU();
    final int szv = mesh.getSizeV();
    // Output runs row by row over U, with the V values of one U index on a single line.
    sb.append(String.format("MESH %dx%d\n", szu, szv));
    for (int u = 0; u < szu; u++) {
      for (int v = 0; v < szv; v++) {
        sb.append(mesh.get(u, v)).append(", ");
      }
      sb.append("\n");
    }
    return sb.toString();
  }


  /**
   * Returns a copy of this control mesh with transformed points.
   * The dimension of the points and derivatives won't change,
   * even if the transformation is not of the same dimension,
   * e.g. a 2D transformation will produce 4D (homogeneous) control points.
   *
   * @param transformation the transformation to apply to all points.
   * @return the mesh with transformed points, of the same type as this mesh, never {@code null}.
   */
  default @NotNull ControlMesh<PC, MC, D> transformed(@NotNull Transformation3D transformation) {
    final PointAccess<PC, MC, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
    // The row length passed here is getSizeV() because linearizedPoints() lays out V fastest;
    // passing getSizeU() would scramble non-square meshes.
    return new ImmutableControlMesh<>(pointAccess, getSizeV(),
        Types.view(linearizedPoints(), coordinates -> pointAccess.getTransformedPoint(transformation, coordinates)));
  }


  /**
   * Returns a copy of this control mesh with transformed points.
   * The dimension of the points and derivatives won't change,
   * but if the transformation is projective (e.g. a 2D transformation),
   * or the points are rational, the result will be projected first.
   *
   * @param transformation the transformation to apply to all points.
   * @return the mesh with transformed {@link IPoint3D points}, never {@code null}.
   */
  default @NotNull ControlMesh<?, ?, ?> transformed3D(@NotNull Transformation3D transformation) {
    final PointAccess<PC, MC, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
    // Rational points, or a projective transformation, cannot be mapped to plain 3D points without
    // losing the weights, so the homogeneous path is taken.
    if (transformation.isProjective() || pointAccess.isRational()) {
      return projected(transformation);
    }
    // The non-rational path converts each point to 3D before transforming it, so the result always
    // uses NON_RATIONAL_3D whatever the source coordinate type.
    return new ImmutableControlMesh<>(PointAccess.NON_RATIONAL_3D, getSizeV(), Types.view(
        linearizedPoints(), coordinates -> transformation.mult(pointAccess.toPoint3D(coordinates))));
  }


  /**
   * Returns a projected copy of this control mesh with transformed points.
   * The dimension of the points and derivatives won't change,
   * but if the {@link Transformation3D} is projective (e.g. a 2D transformation),
   * the result will be projected first in order to produce 3D {@link HomCoords3D}.
   *
   * @param transformation the transformation to apply to all points.
   * @return the mesh with transformed {@link HomCoords3D}, never {@code null}.
   */
  default @NotNull ControlMesh<IHomCoords3D, HomCoords3D, IHomCoords3D> projected(@NotNull Transformation3D transformation) {
    final PointAccess<PC, MC, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
    // The result always uses RATIONAL_3D, so weights survive as homogeneous coordinates whatever
    // the source type.
    return new ImmutableControlMesh<>(PointAccess.RATIONAL_3D, getSizeV(), Types.view(
        linearizedPoints(), coordinates -> pointAccess.getProjectedPoint3D(transformation, coordinates)));
  }

  /**
   * Writes this mesh as XML, the points in the order of {@link #linearizedPoints()}.
   *
   * @param writer the XML writer.
   */
  default void storeXml(@NotNull SimpleXmlWriter writer) {
    final PointAccess<PC, MC, D, IPoint3D, IVector3D> pointAccess = getPointAccess();
    // The version number written here must match the one fromXmlElement() checks for.
    writer.begin(XML_TAG_CONTROL_MESH, "version", 1, XML_ATTR_POINT_ACCESS, pointAccess,
                 XML_ATTR_NUM_POINTS_U, getSizeU(), XML_ATTR_NUM_POINTS_V, getSizeV());
    for (PC point : linearizedPoints()) {
      pointAccess.pointToXML(writer, point);
    }
    writer.end(XML_TAG_CONTROL_MESH);
  }

  /**
   * Reads a mesh written by {@link #storeXml(SimpleXmlWriter)}.
   *
   * @param ctrlMeshElement the mesh element.
   * @return the mesh, never {@code null}.
   * @throws SAXException if the element is not a valid mesh.
   */
  static @NotNull ControlMesh<?, ?, ?> fromXmlElement(@NotNull Element ctrlMeshElement) throws SAXException {
    XmlTool.checkTagAndVersion(ctrlMeshElement, XML_TAG_CONTROL_MESH, 1);
    // The point access read from the attribute decides how each point element is parsed and
    // which kind of mesh is built.
    final PointAccess<?, ?, ?, ?, ?> pointAccess = PointAccess.fromString(XmlTool.getValue(ctrlMeshElement, XML_ATTR_POINT_ACCESS));
    final int uSize = XmlTool.getIntValue(ctrlMeshElement, XML_ATTR_NUM_POINTS_U);
    final int vSize = XmlTool.getIntValue(ctrlMeshElement, XML_ATTR_NUM_POINTS_V);
    final NodeList pointList = ctrlMeshElement.getElementsByTagName("p");
    final int totalPoints = uSize * vSize;
    if (totalPoints != pointList.getLength()) {
      throw new SAXException(String.format("Mismatch between number of child nodes (%d) and expected points (%d x %d = %d)!",
                                           pointList.getLength(), uSize, vSize, totalPoints));
    }
    final Coordinates[] pointArray = pointAccess.makePointArray(totalPoints);
    for (int i = 0; i < totalPoints; ++i) {
      pointArray[i] = pointAccess.xmlToPoint((Element) pointList.item(i));
    }
    // V runs fastest, as in linearizedPoints(), so the row length is vSize.
    return pointAccess.makeControlMesh(Indexable.viewArray(pointArray), vSize);
  }


  /**
   * A helper to create a control mesh from polygons that are perpendicular to the U parameter direction.
   *
   * @param pointAccess the access to the object's point types.
   * @param p0          the first polygon.
   * @param p1          the second polygon.
   * @param others      other polygons.
   * @param <TP>        the type of primary coordinates.
   * @param <TMP>       the type of primary mutable coordinates.
   * @param <TD>        the type of derivative coordinates.
   * @return the control mesh, never {@code null}
   */
  @SafeVarargs
  static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
  @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInU(
      final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
      final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p0,
      final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p1,
      final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>... others) {
    // The polygons run along U, so each polygon length gives the U size and the polygon count
    // gives the V size; two polygons are always required, so the V size is at least 2.
    final int szu = p0.size();
    final int szv = others.length + 2;
    if (p1.size() != szu) throw new IllegalArgumentException("All polygons need to have the same size!");
    for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> polygon : others) {
      if (polygon.size() != szu) throw new IllegalArgumentException("All polygons need to have the same size!");
    }
    final List<ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> controlPolygons = new ArrayList<>(szv);
    controlPolygons.add(p0);
    controlPolygons.add(p1);
    controlPolygons.addAll(Types.asList(others));
    return new ControlMesh<TP, TMP, TD>() {
      @Override
      public @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> getPointAccess() {
        return pointAccess;
      }

      @Override
      public int getSizeU() {
        return szu;
      }

      @Override
      public int getSizeV() {
        return szv;
      }

      @Override
      public @NotNull TP get(int u, int v) {
        // The polygon at index v holds all the points with that V index, so u selects a point
        // within it.
        return controlPolygons.get(v).get(u);
      }

      @Override
      public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {
        // A polygon at fixed U crosses all the stored polygons, so it is assembled lazily from
        // element u of each one.
        return getControlPolygonFrom(new Indexable<TP>() {
          @Override
          public int size() {
            return szv;
          }

          @Override
          public TP get(int v) {
            return controlPolygons.get(v).get(u);
          }
        });
      }

      @Override
      public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
        return controlPolygons.get(v);
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds) {
        // The bounds come from the polygons themselves, so any weight-0 exclusion follows the
        // polygons' addBounds.
        for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> controlPolygon : controlPolygons) {
          controlPolygon.addBounds(bounds);
        }
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> controlPolygon : controlPolygons) {
          controlPolygon.addBounds(bounds, transformation);
        }
      }
    };
  }


  /**
   * A helper to create a control mesh from polygons that are perpendicular to the V parameter direction.
   *
   * @param pointAccess the access to the object's point types.
   * @param p0          the first polygon.
   * @param p1          the second polygon.
   * @param others      other polygons.
   * @param <TP>        the type of primary coordinates.
   * @param <TMP>       the type of primary mutable coordinates.
   * @param <TD>        the type of derivative coordinates.
   * @return the control mesh, never {@code null}
   */
  @SafeVarargs
  static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
  @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInV(
      final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
      final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p0,
      final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> p1,
      final @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>... others) {
    final List<ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> controlPolygons = new ArrayList<>(others.length + 2);
    controlPolygons.add(p0);
    controlPolygons.add(p1);
    controlPolygons.addAll(Types.asList(others));
    return createFromPolygonsInV(pointAccess, Indexable.viewList(controlPolygons));
  }

  /**
   * A helper to create a control mesh from polygons that are perpendicular to the V parameter direction.
   *
   * @param pointAccess     the access to the object's point types.
   * @param controlPolygons the polygons, at least 2, all of the same size.
   * @param <TP>            the type of primary coordinates.
   * @param <TMP>           the type of primary mutable coordinates.
   * @param <TD>            the type of derivative coordinates.
   * @return the control mesh, never {@code null}
   */
  static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates>
  @NotNull ControlMesh<TP, TMP, TD> createFromPolygonsInV(
      final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
      final @NotNull Indexable<? extends ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D>> controlPolygons) {
    if (controlPolygons.size() < 2) throw new IllegalArgumentException("Need at least 2 polygons!");
    // Here the polygons run along V, so the polygon count gives the U size and each polygon length
    // gives the V size.
    final int szu = controlPolygons.size();
    final int szv = controlPolygons.get(0).size();
    for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> polygon : controlPolygons) {
      if (polygon.size() != szv) throw new IllegalArgumentException("All polygons need to have the same size!");
    }
    return new ControlMesh<TP, TMP, TD>() {
      @Override
      public @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> getPointAccess() {
        return pointAccess;
      }

      @Override
      public int getSizeU() {
        return szu;
      }

      @Override
      public int getSizeV() {
        return szv;
      }

      @Override
      public @NotNull TP get(int u, int v) {
        return controlPolygons.get(u).get(v);
      }

      @Override
      public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtU(final int u) {
        return controlPolygons.get(u);
      }

      @Override
      public @NotNull ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> getControlPolygonAtV(final int v) {
        return getControlPolygonFrom(new Indexable<TP>() {
          @Override
          public int size() {
            return szu;
          }

          @Override
          public TP get(int u) {
            // A polygon at fixed V is assembled from element v of each stored polygon.
            return controlPolygons.get(u).get(v);
          }
        });
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds) {
        for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> controlPolygon : controlPolygons) {
          controlPolygon.addBounds(bounds);
        }
      }

      @Override
      public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation) {
        for (ControlPolygon<TP, TMP, TD, IPoint3D, IVector3D> controlPolygon : controlPolygons) {
          controlPolygon.addBounds(bounds, transformation);
        }
      }
    };
  }



  /**
   * Holds mixed partial derivatives at one (u, v) parameter pair, indexed by derivative order in U
   * and in V. Entry (0, 0) is kept null because that slot stands for the point itself.
   */
  class Derivatives<D extends Coordinates> {
    private final double parameterValueU;
    private final double parameterValueV;
    private final TwoDimensionalArray<D> derivatives;

    /**
     * Creates a new empty instance with the given size and the parameter values.
     *
     * @param parameterValueU the U-parameter.
     * @param parameterValueV the V-parameter.
     * @param sizeDerU        the size of the derivation counts in U direction.
     * @param sizeDerV        the size of the derivation counts in V direction.
     * @param emptyValue      a value to use for initialization. Will be used as reference, so (if
     *                        mutable) the later content of <i>this</i> object cannot be changed.
     */
    Derivatives(double parameterValueU, double parameterValueV,
                int sizeDerU, int sizeDerV, final @NotNull D emptyValue) {
      this.parameterValueU = parameterValueU;
      this.parameterValueV = parameterValueV;
      derivatives = new TwoDimensionalArray<>(sizeDerU, sizeDerV);
      // Every other slot shares the single emptyValue reference, so that object must never be
      // changed in place.
      derivatives.setAll(index -> (index[0] == 0 && index[1] == 0) ? null : emptyValue);
      // first one is the control point itself
    }

    private Derivatives(@NotNull Derivatives<D> other, @NotNull PointAccess<?, ?, D, ?, ?> pointAccess, @NotNull Transformation3D transformation) {
      this.parameterValueU = other.parameterValueU;
      this.parameterValueV = other.parameterValueV;
      this.derivatives = new TwoDimensionalArray<>(other.derivatives.sizeX(), other.derivatives.sizeY());
      // Only non-null entries are transformed, so slot (0, 0) stays null in the copy.
      other.derivatives.visitAll((point, index) -> {
        if (point != null) {
          this.derivatives.setElement(pointAccess.getTransformedDerivative(transformation, point), index);
        }
      });
    }

    /**
     * Returns the U parameter.
     *
     * @return the parameter.
     * @see #getParameterValueV()
     */
    public double getParameterValueU() {
      return parameterValueU;
    }

    /**
     * Returns the V parameter.
     *
     * @return the parameter.
     * @see #getParameterValueU()
     */
    public double getParameterValueV() {
      return parameterValueV;
    }

    /**
     * Returns the derivatives map.
     *
     * @return the internal map of derivatives.
     */
    @NotNull TwoDimensionalArray<D> getDerivatives() {
      return derivatives;
    }

    /**
     * Sets the derivative at a specific position.
     *
     * @param derU        the derivative of the U parameter.
     * @param derV        the derivative of the V parameter.
     * @param coordinates the value.
     * @see #set(int, int, Coordinates)
     */
    void setDerivative(int derU, int derV, @NotNull D coordinates) {
      derivatives.setElementAt(coordinates, derU, derV);
    }

    /**
     * Returns the amount of derivations done from the U parameter.
     *
     * @return the amount of derivations.
     * @see #sizeV()
     */
    public int sizeU() {
      return derivatives.sizeX();
    }

    /**
     * Returns the amount of derivations done from the V parameter.
     *
     * @return the amount of derivations.
     * @see #sizeU()
     */
    public int sizeV() {
      return derivatives.sizeY();
    }

    /**
     * Returns the derivative of the parameters. A derivative in the U direction of the second order
     * will be be placed at index (2, 0). Derivates of the zeroth order will be {@code null}.
     *
     * @param derU the derivative of the U parameter.
     * @param derV the derivative of the V parameter.
     * @return the derivative coordinates for the given derivative parameters.
     */
    public @NotNull D get(int derU, int derV) {
      // Asking for (0, 0) returns null despite the annotation, because that slot is never filled.
      return derivatives.getElementAt(derU, derV);
    }


    void set(int derU, int derV, final @NotNull D coordinates) {
      if (derU < 0 || derU >= sizeU()) {
        throw new IndexOutOfBoundsException(String.format("U index has to be between 0 and %d, but is %d!", sizeU(), derU));
      }
      if (derV < 0 || derV >= sizeV()) {
        throw new IndexOutOfBoundsException(String.format("V index has to be between 0 and %d, but is %d!", sizeV(), derV));
      }
      // Slot (0, 0) is reserved for the point itself and cannot be set. setDerivative does not
      // apply this check or the range checks.
      if (derU == 0 && derV == 0) {
        throw new IllegalArgumentException("derU and derV must not both be 0!");
      }
      derivatives.setElementAt(coordinates, derU, derV);
    }

    /**
     * Transforms the derivatives into a new instance using the given transformation.
     *
     * @param transformation the transformation to apply.
     * @return the transformed derivatives.
     */
    @NotNull Derivatives<D> transformed(final @NotNull PointAccess<?, ?, D, ?, ?> pointAccess, final @NotNull Transformation3D transformation) {
      return new Derivatives<>(this, pointAccess, transformation);
    }

  } // static class Derivatives
}
