/*
 * Stores a helix intersection curve record. It is given as a parameter range, an axis position,
 * three direction vectors and a radius, and newer formats add an axis vector and the inherited
 * surfaces and parametric curves. Unlike a plain sub-curve record, it reads and writes every field
 * itself without calling the superclass data methods, and each method tests the same two version
 * thresholds. The version also selects the tag, so writing an older format yields the older tag.
 * equals and hashCode cover the superclass state and all the helix fields.
 */
package de.torrino.acis.entities.primitives.curves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisInterval;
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

/**
 * A helix intersection curve primitive.
 */
public class AcisHelixSubCurvePrimitive extends AcisSubCurvePrimitive {
  public static final String TAG_NAME = "helix_int_cur";
  @SuppressWarnings("WeakerAccess")
  public static final String OLD_TAG_NAME = "helixintcur";

  // data:
  private BasicAcisInterval range;
  private IPoint3D axisPosition;
  private IVector3D xDirection;
  private IVector3D yDirection;
  private IVector3D zDirection;
  private double radius;
  private IVector3D axis;

  @NotNull
  @Override
  public String getTag(int fileFormatVersion) {
    // Formats from VERSION_21200 onward use the new tag, and older ones use OLD_TAG_NAME.
    return fileFormatVersion >=VERSION_21200 ? TAG_NAME : OLD_TAG_NAME;
  }

  /**
   * The optional leading version integer is stored in the inherited version field. The order of
   * fields must match writeDataTo.
   */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      version = reader.readInt();
    }
    range = new BasicAcisInterval(reader);
    axisPosition = reader.readPosition();
    xDirection = reader.readVector();
    yDirection = reader.readVector();
    zDirection = reader.readVector();
    radius = reader.readDouble();
    // For formats before VERSION_21200, axis stays null and no surfaces or parametric curves are
    // read.
    if (reader.getFileFormatVersion() >= VERSION_21200) {
      axis = reader.readVector();
      readSurfacesAndParametricCurves(reader);
    }
  }

  /**
   * Mirrors readDataFrom field by field under the same version checks.
   */
  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    if (writer.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      writer.writeInt(version);
    }
    writer.writeInterval(range);
    writer.writePosition(axisPosition);
    writer.writeVector(xDirection);
    writer.writeVector(yDirection);
    writer.writeVector(zDirection);
    writer.writeDouble(radius);
    if (writer.getFileFormatVersion() >= VERSION_21200) {
      writer.writeVector(axis);
      writeSurfacesAndParametricCurves(writer);
    }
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
    if (fileFormatVersion >= INTCURVE_EXTRA_VERSION) {
      list.add("Version", version);
    }
    list.add("Range", range);
    list.add("Axis Position", axisPosition);
    list.add("X Direction", xDirection);
    list.add("Y Direction", yDirection);
    list.add("Z Direction", zDirection);
    list.add("Radius", radius);
    if (fileFormatVersion >= VERSION_21200) {
      list.add("Axis", axis);
    }
    return list;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (!(o instanceof AcisHelixSubCurvePrimitive))
      return false;
    if (!super.equals(o))
      return false;
    final AcisHelixSubCurvePrimitive that = (AcisHelixSubCurvePrimitive)o;
    // radius is a primitive double and is compared through Primitives.areEqual, while the object
    // fields use null-safe Objects.equals.
    return Primitives.areEqual(that.radius, radius) &&
      Objects.equals(range, that.range) &&
      Objects.equals(axisPosition, that.axisPosition) &&
      Objects.equals(xDirection, that.xDirection) &&
      Objects.equals(yDirection, that.yDirection) &&
      Objects.equals(zDirection, that.zDirection) &&
      Objects.equals(axis, that.axis);
  }

  @Override
  public int hashCode() {
    // radius is boxed for Objects.hash, and the hash uses the same fields as equals.
    return Objects.hash(super.hashCode(), range, axisPosition, xDirection, yDirection, zDirection, Primitives.boxed(radius), axis);
  }
}
