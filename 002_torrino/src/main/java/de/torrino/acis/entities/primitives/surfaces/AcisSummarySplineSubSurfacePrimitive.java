/*
 * Reads, writes, compares and describes a summary spline sub-surface built from a U curve, a V
 * curve and a position. Reading and writing walk the same field order and branch on the same file
 * format version, so the two methods must change together. Files below APPROX_SUMMARY_VERSION
 * carry the U/V intervals inline, plus discontinuities from DISCONTINUITY_VERSION on, while newer
 * files hand the trailing data to the base class. The two curves are exposed as owned primitives
 * rather than as dumped properties.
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
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Summary Spline Sub SurfacePrimitive.
 */
public class AcisSummarySplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {

  public static final String TAG_NAME = "sum_spl_sur";
  public static final String OLD_TAG_NAME = "sumsur";

  @Override
  public int getDefaultDataVersion(@NotNull AcisReader acisReader) {
    return DEFAULT_DATA_VERSION;
  }

  @Override
  @NotNull
  public String getTag(int version) {
    // The version argument is ignored, so every write emits TAG_NAME.
    return TAG_NAME;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  /**
   * The curves and the position are read and written in this order, compared in equals and hashed
   * in hashCode.
   */
  protected AcisCurvePrimitive uCurve;
  protected AcisCurvePrimitive vCurve;
  protected IPoint3D position;

  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    uCurve = AcisCurvePrimitive.read(reader);
    vCurve = AcisCurvePrimitive.read(reader);
    position = reader.readPosition();
    // Old files store the intervals inline in place of the base class block. For example, a file
    // between DISCONTINUITY_VERSION and APPROX_SUMMARY_VERSION reads two intervals and then two
    // discontinuities, while an older file stops after the intervals and leaves the discontinuity
    // fields unchanged.
    if (reader.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
      intervalU = new BasicAcisInterval(reader);
      intervalV = new BasicAcisInterval(reader);
      if (reader.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
        discontinuityU = new AcisDiscontinuity(reader);
        discontinuityV = new AcisDiscontinuity(reader);
      }
    } else {
      super.readBasicSubSurfaceData(reader);
    }
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    AcisCurvePrimitive.write(writer, uCurve);
    AcisCurvePrimitive.write(writer, vCurve);
    writer.writePosition(position);
    // This branch must mirror the read branch exactly, since a field present on one side only
    // would shift every following value in the stream.
    if (writer.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
      writer.writeInterval(intervalU);
      writer.writeInterval(intervalV);
      if (writer.getFileFormatVersion() >= DISCONTINUITY_VERSION) {
        discontinuityU.writeDataTo(writer);
        discontinuityV.writeDataTo(writer);
      }
    } else {
      super.writeBasicSubSurfaceData(writer);
    }
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    Collection<NamedReference<AcisPrimitive>> ownedPrimitives = new LinkedList<NamedReference<AcisPrimitive>>();
    ownedPrimitives.add(NamedReference.make("U Curve", uCurve));
    ownedPrimitives.add(NamedReference.make("V Curve", vCurve));
    return ownedPrimitives;
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int version) {
    NamedPropertyList result = super.dumpProperties(version);
    result.add("Position", position);
    // The dump follows the same version split as reading, so the inherited intervals and
    // discontinuities are listed only where the old layout stored them inline. The curves appear
    // through getOwnedPrimitives instead.
    if (version < APPROX_SUMMARY_VERSION) {
      result.add("U Interval", intervalU);
      result.add("V Interval", intervalV);
      if (version >= DISCONTINUITY_VERSION) {
        discontinuityU.dumpTo(result, "U ");
        discontinuityV.dumpTo(result, "V ");
      }
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisSummarySplineSubSurfacePrimitive)) return false;
    // The base comparison runs first; beyond it, only the curves and the position are compared
    // here.
    if (!super.equals(o)) return false;
    AcisSummarySplineSubSurfacePrimitive that = (AcisSummarySplineSubSurfacePrimitive) o;
    return Objects.equals(uCurve, that.uCurve) &&
        Objects.equals(vCurve, that.vCurve) &&
        Objects.equals(position, that.position);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), uCurve, vCurve, position);
  }
}
