/*
 * Extends a blend spline surface with a slicing plane curve, a convex/concave flag, a rolling-ball
 * envelope flag, a parameter interval and two 2D spline curves. readDataFrom and writeDataTo first
 * delegate to the base class and then handle these fields in one fixed order. The envelope flag is
 * present only from BL_ENV_SF_VERSION and the interval and splines only from VERSION_21200. The
 * slicing plane curve is also reported as an owned primitive, and equals and hashCode cover all
 * six fields on top of the base class.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Objects;

/**
 * Representation of an <em>ACIS</em>
 * "<code>varblendsplsur</code>" object.
 *
 * Actually, another variation of an ACIS "<code>blend_spl_sur</code>" object.
 **/
public class AcisVariableRadiusBlendSplineSubSurfacePrimitive extends AcisBlendSplineSubSurfacePrimitive {
  /** The ACIS name of this class of primitive. */
  public static final String OLD_TAG_NAME = "varblendsplsur";

  /**
   * Word pairs passed to readBool and writeBool, which name the two states of each flag in the
   * stream.
   */
  private static final AcisBooleanEnum CONVEX = new BasicAcisBooleanEnum("concave", "convex");
  private static final AcisBooleanEnum RB_ENVELOPE = new BasicAcisBooleanEnum("rb_snapshot", "rb_envelope");

  private AcisCurvePrimitive scp;
  private boolean convex;
  private boolean rollingBallEnvelope;
  private BasicAcisInterval interval;
  private AcisSpline2DCurvePrimitive spline1;
  private AcisSpline2DCurvePrimitive spline2;

  @Override
  @NotNull
  public String getTag(final int targetVersion) {
    // The tag is the same for every target version.
    return OLD_TAG_NAME;
  }

  @Override
  public int getDefaultDataVersion(@NotNull final AcisReader reader) {
    // The default data version does not depend on the reader or its file.
    return DEFAULT_DATA_VERSION;
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    super.readDataFrom(reader);
    // The slicing plane curve is read as a full primitive, unlike the two splines below, which are
    // read in place.
    scp = AcisCurvePrimitive.read(reader);
    convex = reader.readBool(CONVEX);
    // For older files the flag keeps its default false, and interval and both splines stay null.
    if (reader.getFileFormatVersion() >= BL_ENV_SF_VERSION) {
      rollingBallEnvelope = reader.readBool(RB_ENVELOPE);
    }
    if (reader.getFileFormatVersion() >= VERSION_21200) {
      interval = new BasicAcisInterval(reader);
      // The splines are read with readBasicDataFrom into new objects rather than through
      // AcisCurvePrimitive.read.
      spline1 = new AcisSpline2DCurvePrimitive();
      spline1.readBasicDataFrom(reader);
      spline2 = new AcisSpline2DCurvePrimitive();
      spline2.readBasicDataFrom(reader);
    }
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
    // Must mirror readDataFrom field by field and version check by version check so written data
    // reads back the same.
    super.writeDataTo(writer);
    AcisCurvePrimitive.write(writer, scp);
    writer.writeBool(CONVEX, convex);
    if (writer.getFileFormatVersion() >= BL_ENV_SF_VERSION) {
      writer.writeBool(RB_ENVELOPE, rollingBallEnvelope);
    }
    if (writer.getFileFormatVersion() >= VERSION_21200) {
      writer.writeInterval(interval);
      spline1.writeBasicDataTo(writer);
      spline2.writeBasicDataTo(writer);
    }
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    @NotNull final Collection<NamedReference<AcisPrimitive>> result = super.getOwnedPrimitives();
    // Appends to the collection the base class returned, which therefore has to accept additions;
    // the two splines are not listed.
    result.add(NamedReference.<AcisPrimitive>make("Slicing Plane Curve", scp));
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisVariableRadiusBlendSplineSubSurfacePrimitive)) return false;
    if (!super.equals(o)) return false;
    @NotNull final AcisVariableRadiusBlendSplineSubSurfacePrimitive that =
        (AcisVariableRadiusBlendSplineSubSurfacePrimitive) o;
    return convex == that.convex &&
        rollingBallEnvelope == that.rollingBallEnvelope &&
        Objects.equals(scp, that.scp) &&
        Objects.equals(interval, that.interval) &&
        Objects.equals(spline1, that.spline1) &&
        Objects.equals(spline2, that.spline2);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares.
    return Objects.hash(super.hashCode(), scp, convex, rollingBallEnvelope, interval, spline1, spline2);
  }
}
