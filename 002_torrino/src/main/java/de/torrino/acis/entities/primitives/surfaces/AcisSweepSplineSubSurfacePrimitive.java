/*
 * Reads, writes, compares and describes a sweep spline sub-surface built from a profile curve and
 * a path curve. It also holds orientation vectors, a start position, a V range, draft distances
 * and up to three laws. Reading and writing share one field order with version gates: the path
 * curve normal only from VERSION_21200, the U range only below APPROX_SUMMARY_VERSION, and the
 * laws only from LAW_VERSION. Unlike the summary variant, the base sub-surface block always
 * follows. The curves are reported as owned primitives and any laws present as owned sub-objects.
 */
package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.laws.AcisLaw;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Sweep spline subsurface primitive
 */
public class AcisSweepSplineSubSurfacePrimitive extends AcisSubSurfacePrimitive {


  public static final String TAG_NAME = "sweep_spl_sur";
  public static final String OLD_TAG_NAME = "sweepsur";

  @Override
  public int getDefaultDataVersion(@NotNull AcisReader acisReader) {
    return DEFAULT_DATA_VERSION;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @Override
  @NotNull
  public String getTag(int version) {
    return TAG_NAME;
  }

  /**
   * Fields gated by version keep their Java defaults (false, 0, null) when the stream lacks them,
   * and those defaults take part in equals and hashCode.
   */
  private boolean pathNormal;
  private AcisCurvePrimitive profileCurve;
  private AcisCurvePrimitive pathCurve;
  private boolean sweepNormal;
  private IVector3D profileNormal;
  private IVector3D pathCurveNormal;    // VERSION_21200 and above
  private IPoint3D startPosition;
  private IVector3D xDirection;
  private IVector3D yDirection;
  private IVector3D zDirection;
  private double lowU;                  // version below APPROX_SUMMARY_VERSION
  private double highU;                 // version below APPROX_SUMMARY_VERSION
  private double lowV;
  private double highV;
  private double startingDraftDistance;
  private double endingDraftDistance;
  /**
   * The laws are null when read from a file below LAW_VERSION; getOwnedSubObjects skips null ones.
   */
  private AcisLaw railLaw;              // the rail law
  private AcisLaw draftLaw;             // the draft law
  private AcisLaw scaleLaw;             // the scale law

  @Override
  protected void readSubSurfaceDataFrom(@NotNull AcisReader reader) throws AcisException {
    // The field order here must match writeSubSurfaceDataTo exactly, since the stream carries no
    // field names. For example, at a version at or above both VERSION_21200 and
    // APPROX_SUMMARY_VERSION, two vectors come before the start position and there is no U range.
    pathNormal = reader.readBool(AcisBooleanEnum.NORMAL);
    profileCurve = AcisCurvePrimitive.read(reader);
    pathCurve = AcisCurvePrimitive.read(reader);
    sweepNormal = reader.readBool(AcisBooleanEnum.NORMAL);
    profileNormal = reader.readVector();
    if (reader.getFileFormatVersion() >= VERSION_21200) {
      pathCurveNormal = reader.readVector();
    }
    startPosition = reader.readPosition();
    xDirection = reader.readVector();
    yDirection = reader.readVector();
    zDirection = reader.readVector();
    // Below APPROX_SUMMARY_VERSION the U range is stored here; in newer files it is absent and
    // lowU/highU keep their earlier values.
    if (reader.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
      lowU = reader.readDouble();
      highU = reader.readDouble();
    }
    lowV = reader.readDouble();
    highV = reader.readDouble();
    startingDraftDistance = reader.readDouble();
    endingDraftDistance = reader.readDouble();
    if (reader.getFileFormatVersion() >= LAW_VERSION) {
      railLaw = new AcisLaw(reader);
      draftLaw = new AcisLaw(reader);
      scaleLaw = new AcisLaw(reader);
    }
    // The base block is read whatever the version, after all sweep fields.
    super.readBasicSubSurfaceData(reader);
  }

  @Override
  protected void writeSubSurfaceDataTo(@NotNull AcisWriter writer) throws AcisException {
    writer.writeBool(AcisBooleanEnum.NORMAL, pathNormal);
    AcisCurvePrimitive.write(writer, profileCurve);
    AcisCurvePrimitive.write(writer, pathCurve);
    writer.writeBool(AcisBooleanEnum.NORMAL, sweepNormal);
    writer.writeVector(profileNormal);
    // The version gates mirror readSubSurfaceDataFrom, so a file written at a given version reads
    // back in the same order.
    if (writer.getFileFormatVersion() >= VERSION_21200) {
      writer.writeVector(pathCurveNormal);
    }
    writer.writePosition(startPosition);
    writer.writeVector(xDirection);
    writer.writeVector(yDirection);
    writer.writeVector(zDirection);
    if (writer.getFileFormatVersion() < APPROX_SUMMARY_VERSION) {
      writer.writeDouble(lowU);
      writer.writeDouble(highU);
    }
    writer.writeDouble(lowV);
    writer.writeDouble(highV);
    writer.writeDouble(startingDraftDistance);
    writer.writeDouble(endingDraftDistance);
    if (writer.getFileFormatVersion() >= LAW_VERSION) {
      railLaw.writeDataTo(writer);
      draftLaw.writeDataTo(writer);
      scaleLaw.writeDataTo(writer);
    }
    super.writeBasicSubSurfaceData(writer);
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    Collection<NamedReference<AcisPrimitive>> ownedPrimitives = new LinkedList<NamedReference<AcisPrimitive>>();
    ownedPrimitives.add(NamedReference.make("Profile Curve", profileCurve));
    ownedPrimitives.add(NamedReference.make("Path Curve", pathCurve));
    return ownedPrimitives;
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    // Extends the base collection in place with each law that is present; laws read from files
    // below LAW_VERSION are null and left out.
    Collection<NamedReference<AcisSubObject>> ownedSubObjects = super.getOwnedSubObjects();
    if (railLaw != null) {
      ownedSubObjects.add(NamedReference.make("Rail Law", railLaw));
    }
    if (draftLaw != null) {
      ownedSubObjects.add(NamedReference.make("Draft Law", draftLaw));
    }
    if (scaleLaw != null) {
      ownedSubObjects.add(NamedReference.make("Scale Law", scaleLaw));
    }
    return ownedSubObjects;
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int version) {
    // Lists the normals, the position and the axes, plus the path curve normal and U range only at
    // versions where the stream stores them. The V range, draft distances and laws are not dumped
    // here; the laws are reported through getOwnedSubObjects.
    return super.dumpProperties(version)
                .add("Path Normal", pathNormal)
                .add("Sweep Normal", sweepNormal)
                .add("Profile Normal", profileNormal)
                .addIf(version >= VERSION_21200, "Path Curve Normal", pathCurveNormal)
                .add("Start Position", startPosition)
                .add("X Direction", xDirection)
                .add("Y Direction", yDirection)
                .add("Z Direction", zDirection)
                .addIf(version < APPROX_SUMMARY_VERSION, "U Low", lowU, "U High", highU);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisSweepSplineSubSurfacePrimitive)) return false;
    if (!super.equals(o)) return false;
    AcisSweepSplineSubSurfacePrimitive that = (AcisSweepSplineSubSurfacePrimitive) o;
    // After the base check, doubles are compared through Primitives.areEqual and all other fields,
    // including the laws, through value equality.
    return pathNormal == that.pathNormal &&
        sweepNormal == that.sweepNormal &&
        Primitives.areEqual(that.lowU, lowU) &&
        Primitives.areEqual(that.highU, highU) &&
        Primitives.areEqual(that.lowV, lowV) &&
        Primitives.areEqual(that.highV, highV) &&
        Primitives.areEqual(that.startingDraftDistance, startingDraftDistance) &&
        Primitives.areEqual(that.endingDraftDistance, endingDraftDistance) &&
        Objects.equals(profileCurve, that.profileCurve) &&
        Objects.equals(pathCurve, that.pathCurve) &&
        Objects.equals(profileNormal, that.profileNormal) &&
        Objects.equals(pathCurveNormal, that.pathCurveNormal) &&
        Objects.equals(startPosition, that.startPosition) &&
        Objects.equals(xDirection, that.xDirection) &&
        Objects.equals(yDirection, that.yDirection) &&
        Objects.equals(zDirection, that.zDirection) &&
        Objects.equals(railLaw, that.railLaw) &&
        Objects.equals(draftLaw, that.draftLaw) &&
        Objects.equals(scaleLaw, that.scaleLaw);
  }

  @Override
  public int hashCode() {
    // The doubles are boxed for Objects.hash, covering the same fields that equals compares.
    return Objects.hash(super.hashCode(), pathNormal, profileCurve, pathCurve, sweepNormal, profileNormal, pathCurveNormal, startPosition, xDirection, yDirection, zDirection, Primitives.boxed(lowU), Primitives.boxed(highU), Primitives.boxed(lowV), Primitives.boxed(highV), Primitives.boxed(startingDraftDistance), Primitives.boxed(endingDraftDistance), railLaw, draftLaw, scaleLaw);
  }
}
