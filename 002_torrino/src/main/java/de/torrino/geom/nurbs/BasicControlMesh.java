package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.mda.TwoDimensionalArray;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.MutableCoordinates;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A basic implementation of {@link ControlMesh}.
 */
public class BasicControlMesh<P extends Coordinates, MP extends MutableCoordinates, D extends Coordinates>
      implements ControlMesh<P,MP, D>
{
   /**
    * The control points. Depending on the type P of this mesh may store either un-dehomogenized points
    * or plain ones.
    */
   final @NotNull TwoDimensionalArray<P> controlPoints;

   /**
    * The point access is shared with every mesh copied from this one and is never copied itself.
    */
   private final @NotNull
   PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess;
   // =============================== end of field pointAccess =========================

   /**
    * Internal constructor which uses the given list of control points directly.
    *
    * @param pointAccess the point access for the control points
    * @param sizeV       the size in V direction
    * @param controlPoints the control points
    * @throws IllegalArgumentException if {@code sizeV} is negative or does not divide the number of control points
    */
   BasicControlMesh(
         final @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
         final int sizeV,
         final @NotNull List<P> controlPoints
   ) {
      if (sizeV < 0) throw new IllegalArgumentException("Negative size is not allowed!");
      // Only complete rows are accepted. For example, 12 points with sizeV 4 give sizeU 3, while
      // 10 points with sizeV 4 are rejected.
      if ((controlPoints.size() % sizeV) != 0) {
         throw new IllegalArgumentException(String.format(
               "Need full set of rows, but %d cannot be mapped to %d rows!",
               controlPoints.size(), sizeV
         ));
      }
      this.pointAccess = pointAccess;
      // The list is handed on without copying. The other constructors pass freshly built lists, so
      // the caller's points are not shared.
      this.controlPoints = new TwoDimensionalArray<>(controlPoints.size() / sizeV, sizeV, controlPoints);
   }
   // =============================== end of constructor BasicControlMesh =============

   /**
    * Creates a new basic mesh from the given control points.
    * The points will be copied.
    *
    * @param pointAccess the point access for the control points
    * @param sizeV the size in V direction
    * @param controlPoints the control points
    */
   protected BasicControlMesh(
         final @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
         final int sizeV,
         final @NotNull Collection<? extends P> controlPoints
   ) {
      // Each point is copied through the point access into a new list of the same size, so later
      // changes to the input do not reach this mesh.
      this(
            pointAccess,
            sizeV,
            Types.map(new ArrayList<>(controlPoints.size()), controlPoints, pointAccess::copyPoint)
      );
   }
   // =============================== end of BasicControlMesh constructor ===============

   /**
    * Creates a new {@link BasicControlMesh}, depending on the type {@code P} in plain or un-dehomogenized form.
    * The points will be copied.
    *
    * @param pointAccess the point access for the control points
    * @param sizeV the size in V direction
    * @param controlPoints the control points
    */
   public BasicControlMesh(
         final @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
         final int sizeV,
         final @NotNull Countable<? extends P> controlPoints
   ) {
      // This does the same copying as the Collection constructor, but for a Countable source.
      this(
            pointAccess,
            sizeV,
            Types.map(new ArrayList<>(controlPoints.size()), controlPoints, pointAccess::copyPoint)
      );
   }
   // =============================== end of BasicControlMesh constructor ===============

   /**
    * Creates a new basic mesh from the given control points.
    * The points will be copied. Access the mesh with {@link #get(int,int)}.
    *
    * @param pointAccess the point access for the control points
    * @param sizeV the size in V direction
    * @param controlPoints the array of control points
    */
   @SafeVarargs
   protected BasicControlMesh(
         final @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
         final int sizeV,
         final @NotNull P... controlPoints
   ) {
      // The cast pins the Collection overload, which copies the points. The array order becomes
      // the mesh order.
      this(pointAccess, sizeV, (Collection<? extends P>) Types.asList(controlPoints));
   }
   // =============================== end of BasicControlMesh constructor ===============

   /**
    * Creates a new basic mesh of the given type {@code P} in plain or un-dehomogenized form.
    * The elements are taken from the point list created by the point access.
    *
    * @param pointAccess the point access for the control points
    * @param sizeU size in U direction
    * @param sizeV size in V direction
    */
   protected BasicControlMesh(
         final @NotNull PointAccess<P, MP, D, IPoint3D, IVector3D> pointAccess,
         final int sizeU,
         final int sizeV
   ) {
      // sizeU * sizeV points always fill complete rows. For example, 3 x 4 gives 12 points, which
      // split into 3 rows of 4.
      this(pointAccess, sizeV, pointAccess.makePointList(sizeU * sizeV));
   }
   // =============================== end of BasicControlMesh constructor ===============

   /**
    * Copies the given {@linkplain ControlMesh} to this one.
    *
    * @param controlMesh the {@link ControlMesh} to copy
    */
   protected BasicControlMesh(final @NotNull ControlMesh<P, MP, D> controlMesh) {
      // The point access is shared, while every control point below is copied.
      this.pointAccess = controlMesh.getPointAccess();
      int sizeU = controlMesh.getSizeU();
      int sizeV = controlMesh.getSizeV();
      // The array is sized first and then filled one element at a time, keeping the source's u/v
      // layout.
      this.controlPoints = new TwoDimensionalArray<>(sizeU, sizeV);
      for (int u = 0; u < sizeU; u++) {
         for (int v = 0; v < sizeV; v++) {
            this.controlPoints.setElement(
                  pointAccess.copyPoint(controlMesh.get(u, v)),
                  u, v
            );
         }
      }
   }
   // =============================== end of constructor BasicControlMesh =============

   @Override
   public @NotNull
   PointAccess<P, MP, D, IPoint3D, IVector3D> getPointAccess() {
      return pointAccess;
   }
   // =============================== end of method getPointAccess =====================

   @Override
   public int getSizeU() {
      // Dimension 0 is U and dimension 1 is V, matching the shape built in the constructors.
      return controlPoints.getSize(0);
   }

   @Override
   public int getSizeV() {
      return controlPoints.getSize(1);
   }

   @Override
   public @NotNull P get(final int u, final int v) {
      return controlPoints.getElement(u, v);
   }

   @Override
   public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtU(int u) {
      // subAtX fixes u and runs along V.
      return getControlPolygonFrom(controlPoints.subAtX(u));
   }

   @Override
   public @NotNull ControlPolygon<P, MP, D, IPoint3D, IVector3D> getControlPolygonAtV(int v) {
      // subAtY fixes v and runs along U.
      return getControlPolygonFrom(controlPoints.subAtY(v));
   }

   /**
    * Package private method to obtain a point without checking the u/v parameters.
    *
    * @param mesh the {@link ControlMesh} to access
    * @param u the parameter in U direction
    * @param vectorU the knot vector in U direction
    * @param v the parameter in V direction
    * @param vectorV the knot vector in V direction
    * @param <TP> the type of the point
    * @param <TMP> the type of the mutable point
    * @param <TD> the type of the delta
    * @return the point at the given position.
    */
   static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull TP getPointNoCheck(
         final @NotNull ControlMesh<TP, TMP, TD> mesh,
         final double u,
         final @NotNull KnotVector vectorU,
         final double v,
         final @NotNull KnotVector vectorV
   ) {
      // This evaluates the tensor-product B-spline without checking u and v. Parameters outside
      // the knot range can lead to indices outside the mesh in mesh.get.
      PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess = mesh.getPointAccess();
      final double normalizedU = vectorU.normalizeParameter(u);
      final double normalizedV = vectorV.normalizeParameter(v);
      // multAdd is given every coordinate, so all stored components are summed, not only x, y and
      // z.
      final Indexable<Coordinate> cc = pointAccess.getAllCoordinates();
      final int degreeU = vectorU.getDegree();
      final int degreeV = vectorV.getDegree();
      // find the knot spans
      final int spanU = vectorU.findSpan(normalizedU);
      // The span minus the degree is the first control index that affects the point. For example,
      // degree 2 and span 5 use the indices 3 to 5.
      final int spanV = vectorV.findSpan(normalizedV);
      // get basis functions for interpolating
      final double[] basisU = vectorU.evalBasisFunctions(spanU, normalizedU);
      // Each basis array holds degree + 1 weights, one per control point of the span.
      final double[] basisV = vectorV.evalBasisFunctions(spanV, normalizedV);
      // first control point index in U direction
      int startU = spanU - degreeU;
      // initialize the point to be returned
      TMP localCoordinates = pointAccess.makeMutablePoint();
      // initialize the temporary coordinates which collect the sum in U direction
      TMP temporarySubCoordinates = pointAccess.makeMutablePoint();
      // the control point currently used
      TP temporaryCoordinates;

      // compose the new point(s)
      for (int i = 0; i <= degreeV; i++) {
         // reset temporary (sub) coordinates
         pointAccess.nullify(temporarySubCoordinates);
         // set control point index
         int v1 = spanV - degreeV + i;
         // loop over U
         for (int j = 0; j <= degreeU; j++) {
            // Each V row is first summed along U into temporarySubCoordinates, which is reset
            // before every row. That row sum is then weighted by basisV[i].
            temporaryCoordinates = mesh.get(startU + j, v1);

            // sum up in U direction
            MutableCoordinates.multAdd(cc, temporarySubCoordinates, basisU[j], temporaryCoordinates);
         }
         // sum up in V direction
         MutableCoordinates.multAdd(cc, localCoordinates, basisV[i], temporarySubCoordinates);
      }

      // finally, return the point
      return pointAccess.toElement(localCoordinates);
   }
   // =============================== end of method getPointNoCheck =====================

   @Override
   public @NotNull BasicControlMesh<P, MP, D> toBasic() {
      // This returns this mesh itself, not a copy, so changes through the result affect this mesh.
      return this;
   }

   /**
    * Extends bounds to fit the control points.
    *
    * @param bounds the bounds instance to extend.
    */
   @Override
   public void addBounds(final @NotNull VariableBounds3D bounds) {
      PointAccess<P, MP, D, IPoint3D, IVector3D> pa = getPointAccess();
      // Only the control points are added. The surface they define is not evaluated here.
      controlPoints.visitAll(c -> pa.addToBounds(bounds, c));
   }

   /**
    * Extends bounds to fit the control points after they are transformed.
    *
    * @param bounds the bounds instance to extend.
    * @param transformation the transformation to apply.
    */
   @Override
   public void addBounds(final @NotNull VariableBounds3D bounds, final @NotNull Transformation3D transformation) {
      PointAccess<P, MP, D, IPoint3D, IVector3D> pa = getPointAccess();
      // Each control point is transformed before it is added, so the bounds are in target
      // coordinates.
      controlPoints.visitAll(c -> pa.addToBounds(bounds, pa.getTransformedPoint(transformation, c)));
   }
   // =============================== end of addBounds =================================

   /**
    * Static method to return a control mesh from a sequence of control polygons in the V-direction.
    * The control polygons are concatenated.
    *
    * @param pointAccess the point access for the control points
    * @param v    the number of control points in the V direction per polygon
    * @param controlPolygonsInV    the sequence of control polygons in the V direction, all having {@code v} points each.
    * @param <TP> the point type
    * @param <TMP> the mutable type
    * @param <TD> the delta type
    * @return a control mesh with the given control points
    */
   public static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull
   BasicControlMesh<TP, TMP, TD> fromControlPolygonsInV(
         final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
         final int v,
         final @NotNull Collection<? extends Iterable<? extends TP>> controlPolygonsInV
   ) {
      // An empty input is rejected before any mesh is built.
      if (controlPolygonsInV.isEmpty()) {
         throw new IllegalArgumentException("Need at least one control polygon!");
      }
      int count = 0;
      // The mesh has one U row per polygon and v points per row. Polygons fill the rows in
      // iteration order.
      BasicControlMesh<TP, TMP, TD> result = new BasicControlMesh<>(pointAccess, controlPolygonsInV.size(), v);
      for (Iterable<? extends TP> controlPolygon : controlPolygonsInV) {
         // The post-increment makes the first polygon fill row 0.
         result.controlPoints.subAtX(count++).setFrom(controlPolygon);
      }
      return result;
   }
   // =============================== fromControlPolygonsInV ===========================

   /**
    * Static method to return a control mesh from a sequence of control polygons in the U-direction.
    * The control polygons are concatenated.
    *
    * @param pointAccess the point access for the control points
    * @param u    the number of control points in the U direction per polygon
    * @param controlPolygonsInU   the sequence of control polygons in the U direction, all having {@code u} points each.
    * @param <TP> the point type
    * @param <TMP> the mutable type
    * @param <TD> the delta type
    * @return a control mesh with the given control points
    */
   public static <TP extends Coordinates, TMP extends MutableCoordinates, TD extends Coordinates> @NotNull
   BasicControlMesh<TP, TMP, TD> fromControlPolygonsInU(
         final @NotNull PointAccess<TP, TMP, TD, IPoint3D, IVector3D> pointAccess,
         final int u,
         final @NotNull Collection<? extends Iterable<? extends TP>> controlPolygonsInU
   ) {
      // An empty input is rejected before any mesh is built.
      if (controlPolygonsInU.isEmpty()) {
         throw new IllegalArgumentException("Need at least one control polygon!");
      }
      int count = 0;
      // The mesh has u points in U and one V column per polygon. Each polygon fills the column at
      // its iteration index.
      BasicControlMesh<TP, TMP, TD> result = new BasicControlMesh<>(pointAccess, u, controlPolygonsInU.size());
      for (Iterable<? extends TP> controlPolygon : controlPolygonsInU) {
         result.controlPoints.subAtY(count++).setFrom(controlPolygon);
      }
      return result;
   }
   // =============================== fromControlPolygonsInU ===========================
}
// =============================== end of class BasicControlMesh ===========================
