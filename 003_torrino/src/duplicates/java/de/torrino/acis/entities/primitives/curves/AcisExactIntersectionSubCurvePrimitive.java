/*
 * Reads, writes and dumps an exact intersection subcurve record. The superclass data comes first,
 * then extra fields whose presence depends on the file format version: a range from
 * EXT_CU_SF_VERSION on, and two extension-type enums from INTCURVE_EXTRA_VERSION on. readDataFrom,
 * writeDataTo and dumpProperties check the same thresholds in the same order, so the written field
 * sequence matches the read one at a given version.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
import de.torrino.acis.entities.AcisEdge;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.enums.ExtendType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * An {@code exact_int_cur} curve primitive (subcurve primitive).
 * May also be {@code exactcur}.
 */
public class AcisExactIntersectionSubCurvePrimitive extends AcisSubCurvePrimitive {
  /** The new tag name of this exact_int_cur sub curve */
  public static final String TAG_NAME = "exact_int_cur";
  /** The old tag name of this exact_int_cur sub curve */
  public static final String OLD_TAG_NAME = "exactcur";

  /**
   * Stays null when the file version is below EXT_CU_SF_VERSION; it is then neither written nor
   * dumped, because those paths use the same version check.
   */
  private BasicAcisInterval range;
  /**
   * The initial _213 values are kept for files older than INTCURVE_EXTRA_VERSION, which carry no
   * extension types; for such versions they are also not written.
   */
  @NotNull
  private ExtendType extendType1 = ExtendType._213;
  private ExtendType extendType2 = ExtendType._213;

  /** @inheritDoc */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Superclass fields precede this curve's own fields in the stream, so this call must come
    // first.
    super.readDataFrom(reader);
    if (reader.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
      range = new BasicAcisInterval(reader);
    }
    if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      // The two enums are parsed from their file representation, first then second, matching the
      // write order in writeDataTo.
      extendType1 = reader.readEnum(ExtendType.class, ExtendType::fromRepresentation);
      extendType2 = reader.readEnum(ExtendType.class, ExtendType::fromRepresentation);
    }
  }

  /** @inheritDoc */
  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Mirrors readDataFrom step for step, so the stream stays readable by it.
    super.writeDataTo(writer);
    if (writer.getFileFormatVersion() >= EXT_CU_SF_VERSION) {
      writer.writeInterval(range);
    }
    if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      writer.writeEnum(extendType1);
      writer.writeEnum(extendType2);
    }
  }

  /** @inheritDoc */
  @Override
  @NotNull
  public String getTag(int fileVersion) {
    // The new tag is returned for every file version.
    return TAG_NAME;
  }

  /** @inheritDoc */
  @Override
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge edge, @NotNull Interval range, boolean reversed) {
    // Only delegates, adding no conversion of its own.
    return super.toNurbsCurve(edge, range, reversed);
  }

  /** @inheritDoc */
  @NotNull
  @Override
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    // Does not own any sub objects
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  @Override
  public NamedPropertyList dumpProperties(int fileVersion) {
    // Base properties come first, then this curve's fields under the same version conditions used
    // when reading.
    NamedPropertyList result = super.dumpProperties(fileVersion);

    if (fileVersion >= EXT_CU_SF_VERSION) {
      result.add("Range", range);
    }
    if (fileVersion >= INTCURVE_EXTRA_VERSION) {
      result.add("Extend Type 1", extendType1);
      result.add("Extend Type 2", extendType2);
    }

    return result;
  }
}
