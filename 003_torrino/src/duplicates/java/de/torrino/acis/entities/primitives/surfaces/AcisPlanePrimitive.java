/*
 * Models an infinite plane given by a root point, a normal, a U direction vector and a flag that
 * reverses V, and reads and writes it in the ACIS stream format. getPointParamMapper builds a
 * rigid frame from these vectors and derives both a world-to-parameter and a parameter-to-world
 * transform. getParameterPolygon uses the mapper to project coedge end vertices into parameter
 * space. getToUVTransform uses the same frame but also scales by the inverse length of the U
 * vector. toNurbsSurface builds a bilinear four-point patch over the requested ranges.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.PointParamMapper;
import de.torrino.acis.entities.AcisCoedge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.Interval;
import de.torrino.geom.PolylineShape;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.ImmutableControlMesh;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.PointAccess;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.awt.geom.Point2D;
import java.util.Collection;

public class AcisPlanePrimitive extends AcisSurfacePrimitive {
  public static final String TAG_NAME = "plane";

  private IPoint3D root;
  private IVector3D normal;
  private IVector3D uVector;
  private boolean reverseV;

  @NotNull
  @Override
  public String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    root = reader.readPosition();
    normal = reader.readVector();
    // Files older than SURFACE_VERSION store only the root and the normal. For them uVector is set
    // to null and reverseV to false, and writeDataTo likewise omits both fields at those versions.
    if (reader.getFileFormatVersion()>=SURFACE_VERSION) {
      uVector = reader.readVector();
      reverseV = reader.readBool(V_DIRECTION_REVERSED_BOOL);
    }
    else {
      uVector = null;
      reverseV = false;
    }

    // The parent's data follows the plane's own fields in the stream, which is the same order
    // writeDataTo uses.
    super.readDataFrom(reader);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    writer.writePosition(root);
    writer.writeVector(normal);
    if (writer.getFileFormatVersion()>=SURFACE_VERSION) {
      writer.writeVector(uVector);
      writer.writeBool(V_DIRECTION_REVERSED_BOOL, reverseV);
    }

    super.writeDataTo(writer);
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList result = super.dumpProperties(version);

    result.add("Position", root);
    result.add("Normal", normal);
    // The U vector and the V flag are listed only for versions whose record contains them.
    if (version>=SURFACE_VERSION) {
      result.add("U Vector", uVector);
      result.add("V Direction Reversed?", reverseV);
    }

    return result;
  }

  // =========================================================================

  /**
   * @return the plane's root point
   */
  @NotNull
  public IPoint3D getRoot() {
    return root;
  }

  /**
   * @return the plane's normal vector
   */
  @NotNull
  public IVector3D getNormal() {
    return normal;
  }

  /**
   * @return the plane's U vector
   */
  @NotNull
  public IVector3D getUVector() {
    return uVector;
  }

  public boolean hasReverseV() {
    return reverseV;
  }

  /**
   * Treats the coedge as a straight segment and maps only its start and end vertices. The result
   * is always a polyline with exactly two vertices.
   */
  @Override
  protected PolylineShape getParameterPolygon(@NotNull AcisCoedge coedge) {
    PointParamMapper mapper = getPointParamMapper();
    IPoint3D startInWorld = coedge.getStartVertex().getPoint().getLocation();
    IPoint3D endInWorld = coedge.getEndVertex().getPoint().getLocation();

    PolylineShape result = GeometryTool.createPolyline(2);
    result.addVertex(mapper.mapPoint(startInWorld));
    result.addVertex(mapper.mapPoint(endInWorld));

    return result;
  }

  @Override
  public PointParamMapper getPointParamMapper() {
    Vector3D uDir = new Vector3D(uVector);
    uDir.normalize();
    Vector3D vDir = new Vector3D(normal);
    vDir.normalize();
    // Here vDir holds the unit normal, and n0 is the in-plane direction used for v, computed as
    // normal × U. For example, a normal of +Z and a U of +X give +Y. It is normalized again
    // because the normal and U need not be perpendicular.
    Vector3D n0 = vDir.cross(uDir); // cross(normalized normal, normalized U)
    n0.normalize(); // make unit

    // Flipping the v direction makes the parameter frame left-handed, and isRightHandedParametric
    // reports exactly this.
    if (reverseV)
      n0.scale(-1);

    // The transform first subtracts root, then projects onto the rows U, v direction and normal. x
    // and y are the in-plane coordinates and z is the distance from the plane. Example: root
    // (1,0,0), normal +Z, U +X and point (3,2,5) give (2,2,5), which mapPoint returns as (2,2).
    final Transformation3D toMap =
      new Matrix3X3(uDir.x, uDir.y, uDir.z, n0.x, n0.y, n0.z, vDir.x, vDir.y, vDir.z)
      .mult(
        TrafoUtil.createInverseTranslation3D(root));

    // Uses the transposed matrix, which inverts the rotation when the three axes are orthonormal,
    // and then adds root back. No scaling is applied, so one unit of u or v equals one world unit.
    final Transformation3D fromMap =
      TrafoUtil.createTranslation3D(root)
      .mult(
        new Matrix3X3(uDir.x, n0.x, vDir.x, uDir.y, n0.y, vDir.y, uDir.z, n0.z, vDir.z));

    return new PointParamMapper() {
      @Override
      public Point2D mapPoint(@NotNull Coordinates3D coordinates) {
        Point3D target = new Point3D(coordinates);
        toMap.transform(target);
        return new Point2D.Double(target.x, target.y);
      }

      @NotNull
      @Override
      public Point3D mapParametricPoint(double u, double v) {
        // z is 0, so the returned point lies in the plane.
        Point3D target = new Point3D(u, v, 0);
        fromMap.transform(target);
        return target;
      }

      @Override
      public boolean isRightHandedParametric() {
        return !reverseV;
      }
    };
  }

  @Override
  public void translateDirect(double dx, double dy, double dz) {
    // A pure translation moves only the root; the normal and U direction are unchanged.
    root = root.plus(dx, dy, dz);
  }

  // =========================================================================

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return NO_CONTAINED_PRIMITIVES;
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    return NO_REFERENCED_SUB_PRIMITIVES;
  }

  /**
   * @return a transformation that maps world coordinates to UV coordinates:
   * U vector in world becomes +x direction in UV, normal vector becomes +z direction
   */
  @NotNull
  public Transformation3D getToUVTransform() {
    // as above (from "getPointParamMapper()")

    double uScaling = uVector.length();

    // Unlike the mapper, this frame has the in-plane v direction as its second row and the normal
    // as its third. The transforms are applied right to left: translate by -root, scale by 1/|U|,
    // then rotate. Example: root at the origin, U = (2,0,0) and normal +Z map the point (4,0,0) to
    // x = 2.
    IVector3D n0 = normal.getNormalized();
    IVector3D uDir = uVector.getNormalized();
    // With reverseV the cross-product order is swapped, which negates the v direction.
    IVector3D vDir = reverseV
      ? uDir.cross(n0).getNormalized()
      : n0.cross(uDir).getNormalized();

    return
      new Matrix3X3(uDir.getX(), uDir.getY(), uDir.getZ(),
                    vDir.getX(), vDir.getY(), vDir.getZ(),
                    n0.getX(), n0.getY(), n0.getZ())
        .mult(TrafoUtil.createScaling3D(1/uScaling))
        .mult(TrafoUtil.createInverseTranslation3D(root));
  }

  @Nullable
  @Override
  public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval uRange, @NotNull Interval vRange) {
    // The corner points are built from root, the U vector and scaledV, where
    // scaledV is the normalized cross product of normal and U vector scaled to the length of the U vector
    IVector3D scaledV = normal.cross(uVector).getNormalized().mult(reverseV ? -uVector.length() : uVector.length());

    // An unbounded range falls back to [0,1]. The patch is then evaluated as root + u·U +
    // v·scaledV at the range ends. Example: U = (2,0,0), normal +Z and vRange [0,3] give scaledV =
    // (0,2,0), so psi01 = root + (0,6,0).
    if (uRange.isUnbound())
      uRange = Interval.ZERO_ONE;
    if (vRange.isUnbound())
      vRange = Interval.ZERO_ONE;

    IPoint3D psi00 = root.plus(uVector.mult(uRange.getStart())).plus(scaledV.mult(vRange.getStart()));
    IPoint3D psi01 = root.plus(uVector.mult(uRange.getStart())).plus(scaledV.mult(vRange.getEnd()));
    IPoint3D psi10 = root.plus(uVector.mult(uRange.getEnd())).plus(scaledV.mult(vRange.getStart()));
    IPoint3D psi11 = root.plus(uVector.mult(uRange.getEnd())).plus(scaledV.mult(vRange.getEnd()));

    // Both knot vectors run from 0 to 1, so the returned surface is parameterised over [0,1]
    // however wide uRange and vRange are. This implementation never returns null.
    return new ConcreteNurbsSurface<>(
      new ImmutableControlMesh(
        PointAccess.NON_RATIONAL_3D,
        2,
        new IPoint3D[] { psi00, psi01, psi10, psi11 }
      ),
      KnotVector.LINEAR_0_1, KnotVector.LINEAR_0_1);
  }
}
