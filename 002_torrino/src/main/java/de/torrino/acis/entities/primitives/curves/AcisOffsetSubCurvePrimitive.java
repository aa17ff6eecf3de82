/*
 * Sub curve that offsets an original curve within a plane over a parameter range. Files at or
 * above LAW_VERSION store the distance and twist as laws; older ones store plain offset and draft
 * distances. Read, write and dump all branch on that version, so only one of the two
 * representations is filled in. The original curve is reported as an owned primitive and the laws,
 * when present, as owned sub objects.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class AcisOffsetSubCurvePrimitive extends AcisSubCurvePrimitive {

  /**
   * The current tag name.
   */
  public static final String TAG_NAME = "offset_int_cur";

  /**
   * The old tag name.
   */
  public static final String OLD_TAG_NAME = "offsetintcur";

//- data members -------------------------------------------------------------

  private AcisCurvePrimitive originalCurve;
  /**
   * Read as start then end; it is not checked against the original curve's interval.
   */
  private Interval range;
  private IVector3D offsetPlaneNormal;
  /**
   * offsetDistance and draftDistance are used only below LAW_VERSION; otherwise they stay 0.0.
   */
  private double offsetDistance;
  private double draftDistance;
  /**
   * distanceLaw and twistLaw are set only at or above LAW_VERSION; for older files they stay null.
   */
  private AcisLaw distanceLaw;
  private AcisLaw twistLaw;

  @Override
  public @NotNull String getTag(final int asatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    super.readDataFrom(reader);

    // Stream order: superclass data, original curve, range, plane normal, then either the two laws
    // or the two distances.
    this.originalCurve = AcisCurvePrimitive.read(reader);
    this.range = new BasicInterval(reader.readDouble(), reader.readDouble());
    this.offsetPlaneNormal = reader.readVector();
    // The version picks one representation and leaves the other fields at their defaults.
    if (reader.getFileFormatVersion() >= LAW_VERSION) {
      this.distanceLaw = new AcisLaw(reader);
      this.twistLaw = new AcisLaw(reader);
    } else {
      this.offsetDistance = reader.readDouble();
      this.draftDistance = reader.readDouble();
    }
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);

    AcisCurvePrimitive.write(writer, originalCurve);
    writer.writeDouble(range.getStart());
    writer.writeDouble(range.getEnd());
    writer.writeVector(offsetPlaneNormal);
    // Writing to a newer format needs the laws, which exist only if a newer file was read; the
    // same holds for the distances in the other branch.
    if (writer.getFileFormatVersion() >= LAW_VERSION) {
      this.distanceLaw.writeDataTo(writer);
      this.twistLaw.writeDataTo(writer);
    } else {
      writer.writeDouble(this.offsetDistance);
      writer.writeDouble(this.draftDistance);
    }
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull final Interval basicInterval, final boolean reversionExternallyIncorporated) {
    return super.toParamCurve(basicInterval, reversionExternallyIncorporated);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // Appends the original curve to the collection the superclass returns.
    final Collection<NamedReference<AcisPrimitive>> result = super.getOwnedPrimitives();
    result.add(NamedReference.make("Original Curve", this.originalCurve));
    return result;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    final Collection<NamedReference<AcisSubObject>> result = new LinkedList<NamedReference<AcisSubObject>>();
    // These null checks handle curves read from older files, which have no laws.
    if (this.distanceLaw != null) {
      result.add(NamedReference.make("Distance Law", this.distanceLaw));
    }
    if (this.twistLaw != null) {
      result.add(NamedReference.make("Twist Law", this.twistLaw));
    }
    return result;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int asatVersion) {
    final NamedPropertyList result = super.dumpProperties(asatVersion);
    result.add("Range", range);
    result.add("Offset Plane Normal", offsetPlaneNormal);
    // Distances are dumped only for versions below LAW_VERSION; the laws appear through
    // getOwnedSubObjects instead.
    if (asatVersion < LAW_VERSION) {
      result.add("Offset Distance", this.offsetDistance);
      result.add("Draft Distance", this.draftDistance);
    }
    return result;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) return true;
    if (!(other instanceof AcisOffsetSubCurvePrimitive)) return false;
    if (!super.equals(other)) return false;
    final AcisOffsetSubCurvePrimitive that = (AcisOffsetSubCurvePrimitive) other;
    // Both representations are compared, so unused fields compare as 0.0 or null on both sides.
    return Primitives.areEqual(that.offsetDistance, this.offsetDistance) &&
        Primitives.areEqual(that.draftDistance, this.draftDistance) &&
        Objects.equals(originalCurve, that.originalCurve) &&
        Objects.equals(range, that.range) &&
        Objects.equals(offsetPlaneNormal, that.offsetPlaneNormal) && Objects.equals(distanceLaw, that.distanceLaw) &&
        Objects.equals(twistLaw, that.twistLaw);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, with the doubles boxed.
    return Objects.hash(super.hashCode(), originalCurve, range, offsetPlaneNormal, Primitives.boxed(offsetDistance), Primitives.boxed(draftDistance), distanceLaw, twistLaw);
  }
}
