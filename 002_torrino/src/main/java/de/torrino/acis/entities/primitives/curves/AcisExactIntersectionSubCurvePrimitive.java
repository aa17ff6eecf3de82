/*
 * Stores an exact intersection curve record. It adds an optional parameter range and two extend
 * types on top of the data the superclass reads and writes. Each extra field is present only from
 * a given file format version onward, and reading, writing and dumping all test the same version
 * thresholds in the same order. Fields that are absent in older files keep their defaults, which
 * is the _213 extend type and a null range. equals and hashCode cover the superclass state and
 * these three fields.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.enums.ExtendType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.Objects;

/**
 * An Exact Intersection Curve.
 */
public class AcisExactIntersectionSubCurvePrimitive extends AcisSubCurvePrimitive {
  /**
   * getTag returns this name for every version; OLD_TAG_NAME is not used in this class.
   */
  public static final String TAG_NAME = "exact_int_cur";
  @SuppressWarnings("WeakerAccess")
  public static final String OLD_TAG_NAME = "exactcur";

  // data:
  @NotNull
  private ExtendType extendType1 = ExtendType._213;
  /**
   * Stays null when the data comes from a format older than EXT_CU_SF_VERSION.
   */
  private BasicAcisInterval range;
  private ExtendType extendType2 = ExtendType._213;

  /**
   * The superclass data comes first, then the range, then both extend types. writeDataTo keeps the
   * same order under the same version checks, so a file round-trips field by field.
   */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readDataFrom(reader);
    // Both checks are independent, so a format can carry the range without the extend types.
    if (reader.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
      range = new BasicAcisInterval(reader);
    }
    if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      extendType1 = reader.readEnum(ExtendType.class, ExtendType::fromRepresentation);
      extendType2 = reader.readEnum(ExtendType.class, ExtendType::fromRepresentation);
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);
    if (writer.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
      writer.writeInterval(range);
    }
    if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      writer.writeEnum(extendType1);
      writer.writeEnum(extendType2);
    }
  }

  @NotNull
  @Override
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  /**
   * {@inheritDoc}
   * This implementation delegates to the super class.
   *
   * @param range    the range
   * @param openEnds passed on to the super class
   * @return a parametric curve instance
   */
  @Nullable
  @Override
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval range, boolean openEnds) {
    return super.toParamCurve(range, openEnds);
  }

  /**
   * This curve owns no sub-objects of its own.
   */
  @NotNull
  @Override
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    NamedPropertyList list = super.dumpProperties(fileFormatVersion);
    if (fileFormatVersion >= EXT_CU_SF_VERSION) {
      list.add("Range", range);
    }
    if (fileFormatVersion >= INTCURVE_EXTRA_VERSION) {
      list.add("Extend Type 1", extendType1);
      list.add("Extend Type 2", extendType2);
    }
    return list;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (!(o instanceof AcisExactIntersectionSubCurvePrimitive))
      return false;
    if (!super.equals(o))
      return false;
    final AcisExactIntersectionSubCurvePrimitive that = (AcisExactIntersectionSubCurvePrimitive)o;
    // Extend types are enum constants, so comparing them by identity is enough.
    return Objects.equals(range, that.range) &&
      extendType1 == that.extendType1 &&
      extendType2 == that.extendType2;
  }

  /**
   * Hashes the same fields that equals compares, so equal objects get equal hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), range, extendType1, extendType2);
  }
}
