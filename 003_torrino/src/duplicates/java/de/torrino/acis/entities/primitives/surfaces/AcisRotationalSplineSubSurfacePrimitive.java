/*
 * Models a surface of revolution: a profile curve swept around an axis given by a position and a
 * direction. The record stores the curve and the axis, followed either by inline U/V intervals and
 * discontinuities (older versions) or by the parent's sub-surface block. toNurbsSurface first
 * tries the parent's result. Otherwise it converts the profile to a NURBS curve, revolves it over
 * a clipped angle range and marks poles according to the U singularity type.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisDiscontinuity;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.enums.SurfaceSingularityType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.ConcreteNurbsSurface;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.nurbs.Singularity;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.LinkedList;

public class AcisRotationalSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {
  public final static String TAG_NAME = "rot_spl_sur";
  public final static String OLD_TAG_NAME = "rotsur";

  /**
   * This full-circle interval, 0 to 2π radians, is used as the V period of every revolved surface
   * built here.
   */
  public final static Interval FULL_CIRCLE = new BasicInterval(0, Angle.PERIOD_RADIANS);

  private AcisCurvePrimitive curve;
  /**
   * Until data is read, the axis defaults to the origin and the Z axis.
   */
  @NotNull
  private IPoint3D axisPosition = IPoint3D.ZERO;
  @NotNull
  private IVector3D axisDirection = IVector3D.Z_AXIS;

  /**
   * @return the version of this entity when neither read nor writing.
   */
  @Override
  public int getDefaultDataVersion(@NotNull AcisReader reader) {
    return DEFAULT_DATA_VERSION;
  }

  @NotNull
  @Override
  public String getTag(int version) {
    return TAG_NAME;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  // =========================================================================

  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    curve = AcisCurvePrimitive.read(reader);
    axisPosition = reader.readPosition();
    axisDirection = reader.readVector();

    // Before APPROX_SUMMARY_VERSION, the U and V intervals are stored inline after the axis, and
    // from DISCONTINUITY_VERSION on they are followed by the two discontinuities. Newer files
    // delegate this data to the parent's block.
    if (reader.getFileFormatVersion()<APPROX_SUMMARY_VERSION) {
      intervalU = new BasicAcisInterval(reader);
      intervalV = new BasicAcisInterval(reader);

      if (reader.getFileFormatVersion()>=DISCONTINUITY_VERSION) {
        discontinuityU = new AcisDiscontinuity(reader);
        discontinuityV = new AcisDiscontinuity(reader);
      }
    }
    else
      super.readSubSurfaceDataFrom(reader);
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    AcisCurvePrimitive.write(writer, curve);
    writer.writePosition(axisPosition);
    writer.writeVector(axisDirection);
    if (writer.getFileFormatVersion()<APPROX_SUMMARY_VERSION) {
      writer.writeInterval(intervalU);
      writer.writeInterval(intervalV);

      if (writer.getFileFormatVersion()>=DISCONTINUITY_VERSION) {
        discontinuityU.writeDataTo(writer);
        discontinuityV.writeDataTo(writer);
      }
    }
    super.writeSubSurfaceDataTo(writer);
  }

  // =========================================================================

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    Collection<NamedReference<AcisPrimitive>> result = new LinkedList<NamedReference<AcisPrimitive>>();
    // The cast goes through NamedReference<?> because Java does not allow a direct cast between
    // differently parameterised types. It is therefore unchecked.
    result.add(
      (NamedReference<AcisPrimitive>) ((NamedReference<?>) NamedReference.make("Curve", curve)));
    return result;
  }

  // =========================================================================

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList result = super.dumpProperties(version);

    result.add("Axis Position", axisPosition);
    result.add("Axis Direction", axisDirection);
    // Lists the inline intervals and discontinuities only for versions that store them inline.
    if (version<APPROX_SUMMARY_VERSION) {
      result.add("U Interval", intervalU);
      result.add("V Interval", intervalV);
      if (version>=DISCONTINUITY_VERSION) {
        discontinuityU.dumpTo(result, "U ");
        discontinuityV.dumpTo(result, "V ");
      }
    }

    return result;
  }

  // =========================================================================

  @Override
  @Nullable
  public NurbsSurface<?,?,?> toNurbsSurface(@NotNull Interval uRange, @NotNull Interval vRange) {
    NurbsSurface<?,?,?> result;
    // If the parent already supplies a surface, that surface is returned unchanged and the
    // revolution is not built.
    if ((result = super.toNurbsSurface(uRange, vRange))!=null)
      return result;

    // The profile is converted over intervalU, so uRange does not limit the revolved surface's u
    // parameter.
    NurbsCurve curve = this.curve.toNurbsCurve3D(intervalU, false);
    if (curve!=null) {
      // An unbounded intervalV becomes a full turn, and the result is intersected with the
      // requested vRange. Example: unbounded intervalV and a vRange of [0, π] sweep from 0 through
      // π radians.
      vRange = (intervalV.isUnbound() ? new BasicInterval(0, Angle.PERIOD_RADIANS) : intervalV).intersect(vRange);

      ConcreteNurbsSurface surface =
        NurbsSurface.createSurfaceOfRevolution(
          curve, axisPosition, axisDirection, Angle.radians(vRange.getStart()), Angle.radians(vRange.getExtent()));

      // A null singularity type is treated as None, which adds no pole. Each pole point is
      // evaluated at v = 0 at the start or end of intervalU. Both adds two poles. Unknown only
      // logs an error, so the surface is returned without poles.
      switch (Types.notNull(getSingularityTypeU(), SurfaceSingularityType.None)) {
        case Low:
          surface.addSingularity(new Singularity(Singularity.Type.UPole, surface.calcPoint3D(intervalU.getStart(), 0), intervalU.getStart(), Interval.ZERO_ONE));
          break;
        case High:
          surface.addSingularity(new Singularity(Singularity.Type.UPole, surface.calcPoint3D(intervalU.getEnd(), 0), intervalU.getEnd(), Interval.ZERO_ONE));
          break;
        case Both:
          surface.addSingularity(new Singularity(Singularity.Type.UPole, surface.calcPoint3D(intervalU.getStart(), 0), intervalU.getStart(), Interval.ZERO_ONE));
          surface.addSingularity(new Singularity(Singularity.Type.UPole, surface.calcPoint3D(intervalU.getEnd(), 0), intervalU.getEnd(), Interval.ZERO_ONE));
          break;
        case Unknown:
          Debug.error("Unhandled singularity type Unkown for %0!", this);
          break;
      }
      // Setting the V period to a full circle lets v wrap around after 2π.
      return surface.withAdaptedVRange(vRange).withVPeriod(FULL_CIRCLE);
    }
    // This null means the profile curve could not be converted to NURBS.
    return null;
  }


}
