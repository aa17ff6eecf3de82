/*
 * Sub curve made from the intersection of two offset surfaces, adding two offset distances to the
 * superclass data. They are read and written after the superclass data, first surface then second.
 * Equality and hashing compare the offsets with the Primitives helpers on top of the superclass
 * comparison.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Objects;

public class AcisOffsetIntersectionSubCurvePrimitive extends AcisSubCurvePrimitive {

  /**
   * The current tag name.
   */
  public static final String TAG_NAME = "off_int_cur";

  /**
   * The old tag name.
   */
  public static final String OLD_TAG_NAME = "offintcur";

//- data members -------------------------------------------------------------

  private double firstSurfaceOffset;
  /**
   * Both offsets are plain doubles that stay 0.0 until readDataFrom runs.
   */
  private double secondSurfaceOffset;

  @Override
  public @NotNull String getTag(final int asatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    super.readDataFrom(reader);

    // The first surface offset precedes the second in the stream; writeDataTo writes them in the
    // same order.
    this.firstSurfaceOffset = reader.readDouble();
    this.secondSurfaceOffset = reader.readDouble();
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);

    writer.writeDouble(this.firstSurfaceOffset);
    writer.writeDouble(this.secondSurfaceOffset);
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull final Interval basicInterval, final boolean reversionExternallyIncorporated) {
    // Evaluation comes from the superclass; the offsets play no part in it.
    return super.toParamCurve(basicInterval, reversionExternallyIncorporated);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int asatVersion) {
    // Both offsets are always dumped, for every version.
    return super.dumpProperties(asatVersion).add("1st Surface Offset", firstSurfaceOffset).add("2nd Surface Offset", secondSurfaceOffset);
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) return true;
    if (!(other instanceof AcisOffsetIntersectionSubCurvePrimitive)) return false;
    if (!super.equals(other)) return false;
    final AcisOffsetIntersectionSubCurvePrimitive that = (AcisOffsetIntersectionSubCurvePrimitive) other;
    // The doubles are compared through Primitives.areEqual rather than ==.
    return Primitives.areEqual(that.firstSurfaceOffset, this.firstSurfaceOffset) && Primitives.areEqual(that.secondSurfaceOffset, this.secondSurfaceOffset);
  }

  @Override
  public int hashCode() {
    // The offsets are boxed so they can be passed to Objects.hash alongside the superclass hash.
    return Objects.hash(super.hashCode(), Primitives.boxed(firstSurfaceOffset), Primitives.boxed(secondSurfaceOffset));
  }
}
