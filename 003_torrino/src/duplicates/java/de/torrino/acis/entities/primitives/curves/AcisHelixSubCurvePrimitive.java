/*
 * Reads, writes and dumps a helix intersection subcurve record whose whole layout is handled here,
 * without calling the superclass read or write. The fields are, in order: an optional version int,
 * the range, axis position, three direction vectors and the radius. Newer files then add an axis
 * vector, followed by surfaces and parametric curves handled by inherited helpers. VERSION_21200
 * also selects the tag, so older files are written under the old name. Read, write and dump all
 * apply the same version checks in the same order.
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
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;

/**
 * A {@code helix_int_cur} curve primitive (subcurve primitive).
 * May also be {@code helixintcur}
 */
public class AcisHelixSubCurvePrimitive extends AcisSubCurvePrimitive {
  /** The new tag name of this helix_int_cur sub curve */
  public static final String TAG_NAME = "helix_int_cur";
  /** The old tag name of this helix_int_cur sub curve */
  public static final String OLD_TAG_NAME = "helixintcur";

  /**
   * Unlike in the exact intersection curve, this range is present at every file version.
   */
  private BasicAcisInterval range;
  private IPoint3D axisPosition;
  private IVector3D xDirection;
  private IVector3D yDirection;
  private IVector3D zDirection;
  private double radius;
  /**
   * Set only for files at VERSION_21200 or later; otherwise it stays null and is neither written
   * nor dumped.
   */
  private IVector3D axis;

  /**
   * Returns the tag of this element
   * @param fileVersion the file version
   * @return a tag, never null
   */
  @Override
  @NotNull
  public String getTag(int fileVersion) {
    // For example, a file version below VERSION_21200 yields "helixintcur".
    return fileVersion >= VERSION_21200 ? TAG_NAME : OLD_TAG_NAME;
  }

  /** @inheritDoc */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    if (reader.getFileFormatVersion() >= INTCURVE_EXTRA_VERSION) {
      // Fills the inherited version field, which exists in the stream only from
      // INTCURVE_EXTRA_VERSION on.
      version = reader.readInt();
    }
    range = new BasicAcisInterval(reader);
    axisPosition = reader.readPosition();
    xDirection = reader.readVector();
    yDirection = reader.readVector();
    zDirection = reader.readVector();
    radius = reader.readDouble();
    // Axis and surface data exist only in newer files; the axis must be read before the surfaces
    // and parametric curves, as writeDataTo emits them in that order.
    if (reader.getFileFormatVersion() >= VERSION_21200) {
      axis = reader.readVector();
      readSurfacesAndParametricCurves(reader);
    }
  }

  /** @inheritDoc */
  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Field order here must match readDataFrom exactly, or the record cannot be read back.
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

  /** @inheritDoc */
  @Override
  @Nullable
  public NurbsCurve<?, ?, ?, IPoint3D, IVector3D> toNurbsCurve(@Nullable AcisEdge edge, @NotNull Interval range, boolean reversed) {
    // Only delegates to the superclass conversion.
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
    NamedPropertyList result = super.dumpProperties(fileVersion);

    // Version is listed under the same condition as it is read, so older files show no value.
    if (fileVersion >= INTCURVE_EXTRA_VERSION) {
      result.add("Version", version);
    }
    result.add("Range", range);
    result.add("Axis Position", axisPosition);
    result.add("X Direction", xDirection);
    result.add("Y Direction", yDirection);
    result.add("Z Direction", zDirection);
    result.add("Radius", radius);
    // Surfaces and parametric curves are read for this version but are not listed here.
    if (fileVersion >= VERSION_21200) {
      result.add("Axis", axis);
    }

    return result;
  }
}
