/*
 * Adds a single flag to the sub-curve record, stored after the superclass data, and adds that flag
 * to the dump, equality and hashing. The flag is read and written only when the file format
 * version is at least PARCUR_VERSION; for older files it keeps its default of true. Writing always
 * uses TAG_NAME, whatever the major version.
 */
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
import java.util.Objects;

public class AcisSurfaceSubCurvePrimitive extends AcisSubCurvePrimitive {
  public static final String TAG_NAME = "surf_int_cur";
  public static final String OLD_TAG_NAME = "surfcur";

  private boolean firstSurface = true;

  @Override
  public @NotNull String getTag(int majorVersion) {
    return TAG_NAME;
  }

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readDataFrom(reader);
    // The version check here must match the one in writeDataTo, or a file written by this class
    // would not read back.
    if (reader.getFileFormatVersion() >= PARCUR_VERSION)
      firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeDataTo(writer);
    if (writer.getFileFormatVersion() >= PARCUR_VERSION)
      writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    // A new empty list is built on each call rather than a shared constant, so a caller that adds
    // to it affects no other caller.
    return new LinkedList<>();
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int verbosityLevel) {
    return super.dumpProperties(verbosityLevel).add("First Surface", firstSurface);
  }

  @Override
  public @Nullable ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toParamCurve(@NotNull Interval interval,
                                                                              boolean alignWithCoEdge) {
    // This method only delegates to the superclass; the flag does not change the produced curve.
    return super.toParamCurve(interval, alignWithCoEdge);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisSurfaceSubCurvePrimitive)) return false;
    // Superclass equality is checked before the cast, so two objects are equal only if the
    // inherited sub-curve data matches as well as the flag.
    if (!super.equals(o)) return false;
    AcisSurfaceSubCurvePrimitive that = (AcisSurfaceSubCurvePrimitive) o;
    return firstSurface == that.firstSurface;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), firstSurface);
  }
}
