package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;

/**
 * ACIS surface sub curve primitive.
 *
 */
public class AcisSurfaceSubCurvePrimitive extends AcisSubCurvePrimitive {
  public static final String TAG_NAME = "surf_int_cur";
  public static final String OLD_TAG_NAME = "surfcur";
  /**
   * Reads leave this at true for files older than PARCUR_VERSION, which carry no first-surface
   * flag.
   */
  private boolean firstSurface = true;

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readDataFrom(reader);
    // The flag is only present from PARCUR_VERSION on. The version test must match the one in
    // writeDataTo, or older files no longer read back.
    if (reader.getFileFormatVersion() >= PARCUR_VERSION) {
      firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
    }
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);
    if (writer.getFileFormatVersion() >= PARCUR_VERSION) {
      writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
    }
  }

  /**
   * Returns the owned sub objects of this primitive.
   *
   * @return list of name reference pairs representing the owned sub objects
   */
  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    // No sub objects for now
    return new LinkedList<>();
  }

  /**
   * Returns a NamedPropertyList containing the most important properties of this data structure.
   * Use this for test/dump/debug purposes!
   *
   * @param fileFormatVersion ACIS file format version number
   * @return a property list
   */
  @Override
  @NotNull
  public NamedPropertyList dumpProperties(final int fileFormatVersion) {
    return super.dumpProperties(fileFormatVersion).
        add("First Surface", firstSurface);
  }

  /**
   * firstSurface takes no part in the conversion; it is left to the superclass.
   */
  @Override
  @Nullable
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval interval, boolean reversed) {
    return super.toParamCurve(interval, reversed);
  }
}
