/*
 * Holds an ACIS torus (center, axis normal, u reference axis, major and minor radius and a v
 * reversal flag) and moves it between the ACIS stream, a property dump and a NURBS surface.
 * readDataFrom and writeDataTo handle the torus fields in the same order and only then hand over
 * to the base surface class; the u axis and the flag exist in the stream only from SURFACE_VERSION
 * on. toNurbsSurface builds the torus in a local frame around the Z axis and then places it with
 * the stored axes and center. equals, definesSameSurface and hashCode all work on the same six
 * fields plus the base class.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.BasicNurbsSurface;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.math.MathUtil;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.TrafoUtil;

import java.util.Collection;
import java.util.Objects;

/**
 * Representation of an <em>ACIS</em> "torus" object.
 */
public class AcisTorusPrimitive extends AcisSurfacePrimitive {
  /** The ACIS name of this class of primitive. */
  public static final String TAG_NAME = "torus";

  private IPoint3D center;
  /**
   * Becomes the local Z axis in toNurbsSurface, which normalizes it, so its stored length does not
   * matter there.
   */
  private IVector3D normal;
  /**
   * Becomes the local X axis in toNurbsSurface, also normalized there; the local Y axis is derived
   * from this and the normal.
   */
  private IVector3D uV0Axis;
  private double majorRadius;
  private double minorRadius;
  /**
   * When set, toNurbsSurface sweeps v from the end of the interval backwards, and the flag takes
   * part in choosing the normal inversion.
   */
  private boolean reverseV;

  @Override
  @NotNull
  public String getTag(final int targetVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    center = reader.readPosition();
    normal = reader.readVector();
    majorRadius = reader.readDouble();
    minorRadius = reader.readDouble();
    // Older formats store no u axis or reversal flag, so the X axis made perpendicular to the
    // normal (the Z axis if the normal lies along X) and no reversal are assumed; such files read
    // and written back keep that layout.
    if (reader.getFileFormatVersion() >= SURFACE_VERSION) {
      uV0Axis = reader.readVector();
      reverseV = reader.readBool(V_DIRECTION_REVERSED_BOOL);
    } else {
      // The double cross product keeps the part of X that is perpendicular to n; for n = (0, 0,
      // 1), n × X = (0, 1, 0) and (0, 1, 0) × n = (1, 0, 0).
      final IVector3D n = normal.getNormalized();
      uV0Axis = (n.getY() == 0 && n.getZ() == 0)
          ? IVector3D.Z_AXIS
          : n.cross(IVector3D.X_AXIS).cross(n).getNormalized();
      reverseV = false;
    }
    // Base surface data follows the torus fields in the stream, so this call must stay last;
    // writeDataTo keeps the same order.
    super.readDataFrom(reader);
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
    writer.writePosition(center);
    writer.writeVector(normal);
    writer.writeDouble(majorRadius);
    writer.writeDouble(minorRadius);
    // This condition must match the one in readDataFrom, or a file written for a version could not
    // be read back with that version.
    if (writer.getFileFormatVersion() >= SURFACE_VERSION) {
      writer.writeVector(uV0Axis);
      writer.writeBool(V_DIRECTION_REVERSED_BOOL, reverseV);
    }
    super.writeDataTo(writer);
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(final int maxDepth) {
    @NotNull final NamedPropertyList result = super.dumpProperties(maxDepth);

    result.add("Center", center);
    result.add("Normal", normal);
    result.add("Major Radius", majorRadius);
    result.add("Minor Radius", minorRadius);
    if (maxDepth >= SURFACE_VERSION) {
      result.add("U Vector", uV0Axis);
      result.add("V Direction Reversed?", reverseV);
    }

    return result;
  }

  @Override
  public void translateDirect(final double dx, final double dy, final double dz) {
    // Only the center is a position; the normal, the u axis and the radii are unaffected by a
    // translation.
    center = center.plus(dx, dy, dz);
  }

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

  @Override
  @Nullable
  public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval intervalU, @NotNull Interval intervalV) {
    // An unbounded range falls back to one full turn, 0 to 2π, in each direction.
    if (intervalU.isUnbound()) {
      intervalU = new BasicInterval(0.0, 2.0 * Math.PI);
    }
    if (intervalV.isUnbound()) {
      intervalV = new BasicInterval(0.0, 2.0 * Math.PI);
    }

    // The tube cross-section is a circle of radius minorRadius around (majorRadius, 0, 0), limited
    // to the u range.
    final ConcreteNurbsCurve baseCurve = NurbsCurve.createCircularArc3D(
        new ImmutablePoint3D(majorRadius, 0.0, 0.0),
        IVector3D.X_AXIS,
        IVector3D.MINUS_Z_AXIS,
        minorRadius,
        Angle.radians(intervalU.getStart()),
        Angle.radians(intervalU.getExtent()));
    // Revolving about the Z axis gives v. When reversed, the sweep starts at the v end with a
    // negative extent, so v in [0, π/2] starts at π/2 and sweeps −π/2 over the same angles.
    final BasicNurbsSurface wholeTorus = NurbsSurface.createSurfaceOfRevolution(
        baseCurve,
        IPoint3D.ZERO,
        IVector3D.Z_AXIS,
        Angle.radians(reverseV ? intervalV.getEnd() : intervalV.getStart()),
        Angle.radians(reverseV ? -intervalV.getExtent() : intervalV.getExtent()));
    // When the tube reaches the axis, the points where it meets the axis are recorded as
    // singularities spanning the whole v interval, with their u found by projecting onto the base
    // curve.
    if (minorRadius >= majorRadius) {
      // self-intersecting torus: the surface passes through points on the rotation axis
      final double z = Math.sqrt(MathUtil.square(minorRadius) - MathUtil.square(majorRadius));
      ImmutablePoint3D singularity = new ImmutablePoint3D(0,0, z);
      ParametricCurve.ProjectionInfo singularityInfo = baseCurve.project(singularity);
      wholeTorus.addSingularity(new Singularity(Singularity.Type.UIntersection, singularity, singularityInfo.getU(), wholeTorus.getParameterIntervalV()));
      // Only a strictly larger minor radius yields a second, distinct point at −z.
      if (minorRadius > majorRadius) {
        singularity = new ImmutablePoint3D(0,0, -z);
        singularityInfo = baseCurve.project(singularity);
        wholeTorus.addSingularity(new Singularity(Singularity.Type.UIntersection, singularity, singularityInfo.getU(), wholeTorus.getParameterIntervalV()));
      }
    }

    final IVector3D xAxis = uV0Axis.getNormalized();
    final IVector3D zAxis = normal.getNormalized();
    final IVector3D yAxis = zAxis.cross(xAxis).getNormalized();
    // The rotation maps local X, Y, Z onto the stored axes and the translation then moves the
    // origin to the center, in that order.
    final BasicNurbsSurface result = wholeTorus
        .transformed(
            TrafoUtil.createTranslation3D(center)
                .mult(Matrix3X3.fromColumns(xAxis, yAxis, zAxis))
        )
        .withAdaptedKnotRanges(intervalU, intervalV);

    // Since < binds tighter than ^, the normal is inverted when exactly one of reverseV and a
    // negative minor radius holds.
    result.setNormalInversion(reverseV ^ minorRadius < 0.0);
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisTorusPrimitive)) return false;
    if (!super.equals(o)) return false;
    final AcisTorusPrimitive that = (AcisTorusPrimitive) o;
    return Primitives.areEqual(that.majorRadius, majorRadius) &&
        Primitives.areEqual(that.minorRadius, minorRadius) &&
        reverseV == that.reverseV &&
        Objects.equals(center, that.center) &&
        Objects.equals(normal, that.normal) &&
        Objects.equals(uV0Axis, that.uV0Axis);
  }

  @Override
  public boolean definesSameSurface(@NotNull final AcisSurfacePrimitive other) {
    if (this == other) return true;
    if (!(other instanceof AcisTorusPrimitive)) return false;
    if (!super.definesSameSurface(other)) return false;
    @NotNull final AcisTorusPrimitive that = (AcisTorusPrimitive) other;
    return Primitives.areEqual(that.majorRadius, majorRadius) &&
        Primitives.areEqual(that.minorRadius, minorRadius) &&
        reverseV == that.reverseV &&
        Objects.equals(center, that.center) &&
        Objects.equals(normal, that.normal) &&
        Objects.equals(uV0Axis, that.uV0Axis);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects get equal hashes.
    return Objects.hash(super.hashCode(), center, normal, uV0Axis,
        Primitives.boxed(majorRadius),
        Primitives.boxed(minorRadius),
        reverseV);
  }
}
