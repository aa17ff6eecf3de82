/*
 * Reads, writes and dumps a radius profile stored as a keyword followed by its fields, picking one
 * of four concrete shapes by that keyword. The static read looks up a constructor by keyword,
 * creates the subclass and lets it parse its fields, while write emits the subclass tag and then
 * the same fields in the same order. Each subclass calls the base readDataFrom and writeDataTo
 * first, so every record starts with the shared part (an optional enum, the calibration flag, the
 * start and end radius) and then has the subclass fields. The registry map is shared by all
 * callers and filled lazily on the first read.
 */
package de.torrino.acis.misc;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisTool;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BasicAcisBooleanEnum;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Angle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AcisRadiusVariation implements AcisTaggedObject, AcisSubObject {
  /**
   * Maps each tag name to a constructor; it stays empty until the first call to read, which fills
   * it while holding a lock on the map itself.
   */
  private static final Map<String, Function0<AcisRadiusVariation>> RADIUS_VARIATION_BY_NAME = new HashMap<>();

  /**
   * Names the two states of the calibrated flag, used by both readBool and writeBool.
   */
  private static final AcisBooleanEnum CALIBRATION = new BasicAcisBooleanEnum("uncalibrated", "calibrated");

  /**
   * Format version threshold: files at or above it carry an UnknownEnum before the calibration
   * flag, and older files do not.
   */
  private static final int UNKNOWN_ENUM_VERSION = AcisTool.PORTMANTEAU(223, 0);

  private boolean calibrated;
  private double radiusStart;
  private double radiusEnd;
  /**
   * Stays null when the record comes from a file older than UNKNOWN_ENUM_VERSION, because
   * readDataFrom then skips it.
   */
  private UnknownEnum unknownEnum;

  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // The reader's format version decides whether the enum is present, so this test must match the
    // one in writeDataTo, or every following field would be read from the wrong position.
    if (reader.getFileFormatVersion() >= UNKNOWN_ENUM_VERSION) {
      unknownEnum = reader.readEnum(UnknownEnum.class, UnknownEnum::fromRepresentation);
    }
    calibrated = reader.readBool(CALIBRATION);
    radiusStart = reader.readDouble();
    radiusEnd = reader.readDouble();
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    if (writer.getFileFormatVersion() >= UNKNOWN_ENUM_VERSION) {
      writer.writeEnum(unknownEnum);
    }
    writer.writeBool(CALIBRATION, calibrated);
    writer.writeDouble(radiusStart);
    writer.writeDouble(radiusEnd);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int version) {
    // Lists only the shared calibration and radius values; subclasses append their own fields to
    // the returned list.
    return new NamedPropertyList(getClass(), getTag(version))
      .add("Calibration", calibrated)
      .add("Radius Start", radiusStart)
      .add("Radius End", radiusEnd);
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // A radius variation holds no primitives by default; Functional overrides this to expose its
    // spline.
    return NO_OWNED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @NotNull
  public static AcisRadiusVariation read(@NotNull AcisReader reader) throws AcisException {
    // The keyword names the concrete type; for example "fixed_width" selects FixedWidth, whose
    // record then goes on with the shared fields and one width value.
    final String keyword = reader.readKeyword();

    final Function0<AcisRadiusVariation> function;
    //noinspection SynchronizationOnStaticField
    synchronized (RADIUS_VARIATION_BY_NAME) {
      // open for initialization?
      if (RADIUS_VARIATION_BY_NAME.isEmpty()) {
        RADIUS_VARIATION_BY_NAME.put(Elliptical.TAG_NAME, Elliptical::new);
        RADIUS_VARIATION_BY_NAME.put(FixedWidth.TAG_NAME, FixedWidth::new);
        RADIUS_VARIATION_BY_NAME.put(Functional.TAG_NAME, Functional::new);
        RADIUS_VARIATION_BY_NAME.put(TwoEnds.TAG_NAME, TwoEnds::new);
      }

      // get function for keyword
      function = RADIUS_VARIATION_BY_NAME.get(keyword);
    }
    // An unregistered keyword ends the read with an AcisException before any more data is
    // consumed.
    if (function == null) {
      throw new AcisException("Unsupported type of radius variation: " + keyword);
    }
    // Each call creates a fresh instance, so parsed fields are never shared between records.
    final AcisRadiusVariation variation = function.apply();
    variation.readDataFrom(reader);
    return variation;
  }

  public static void write(@NotNull AcisWriter writer, @NotNull AcisRadiusVariation variation) throws AcisException {
    // The tag goes first so that read can dispatch on it; in every subclass here getTag ignores
    // the version.
    writer.writeKeyword(variation.getTag(writer.getFileFormatVersion()));
    variation.writeDataTo(writer);
  }

  /**
   * Adds two doubles after the shared radii, read and written in the order end1, end2.
   */
  public static class TwoEnds extends AcisRadiusVariation {
    public static final String TAG_NAME = "two_ends";

    private double end1;
    private double end2;

    @Override
    public @NotNull String getTag(int version) {
      return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      super.readDataFrom(reader);
      end1 = reader.readDouble();
      end2 = reader.readDouble();
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
      super.writeDataTo(writer);
      writer.writeDouble(end1);
      writer.writeDouble(end2);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
      return super.dumpProperties(version)
        .add("End 1", end1)
        .add("End 2", end2);
    }
  }

  public static class Functional extends AcisRadiusVariation {
    public static final String TAG_NAME = "functional";

    /**
     * Created once per instance and filled in place by readBasicDataFrom, which lets the field be
     * final; its data follows the shared fields in the record.
     */
    private final AcisSpline2DCurvePrimitive splineCurve = new AcisSpline2DCurvePrimitive();

    @Override
    public @NotNull String getTag(int version) {
      return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      super.readDataFrom(reader);
      splineCurve.readBasicDataFrom(reader);
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
      super.writeDataTo(writer);
      splineCurve.writeBasicDataTo(writer);
    }

    @Override
    public @NotNull Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
      // Exposes the embedded spline under the name "Spline Curve"; dumpProperties is not
      // overridden here, so the property list shows only the shared fields.
      return Collections.singleton(NamedReference.make("Spline Curve", splineCurve));
    }
  }

  public static class FixedWidth extends AcisRadiusVariation {
    public static final String TAG_NAME = "fixed_width";

    private double width;

    @Override
    public @NotNull String getTag(int version) {
      return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      super.readDataFrom(reader);
      width = reader.readDouble();
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
      super.writeDataTo(writer);
      writer.writeDouble(width);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
      return super.dumpProperties(version)
        .add("Width", width);
    }
  }

  /**
   * After the shared fields the record holds the major radii (start, end), the minor radii (start,
   * end), two rotation angles and then the turn direction.
   */
  public static class Elliptical extends AcisRadiusVariation {
    public static final String TAG_NAME = "elliptical";

    private double startMajorRadius;
    private double endMajorRadius;
    private double startMinorRadius;
    private double endMinorRadius;
    /**
     * Both angles stay at zero until read; they are held as Angle objects but stored in the file
     * as plain radian doubles.
     */
    private @NotNull Angle startRotationAngle = Angle.ZERO_RADIANS;
    private @NotNull Angle endRotationAngle = Angle.ZERO_RADIANS;
    private boolean leftTurn;

    @Override
    public @NotNull String getTag(int version) {
      return TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
      super.readDataFrom(reader);
      startMajorRadius = reader.readDouble();
      endMajorRadius = reader.readDouble();
      startMinorRadius = reader.readDouble();
      endMinorRadius = reader.readDouble();
      startRotationAngle = Angle.radians(reader.readDouble());
      endRotationAngle = Angle.radians(reader.readDouble());
      leftTurn = reader.readBool(AcisBooleanEnum.LEFT_OR_RIGHT);
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
      super.writeDataTo(writer);
      writer.writeDouble(startMajorRadius);
      writer.writeDouble(endMajorRadius);
      writer.writeDouble(startMinorRadius);
      writer.writeDouble(endMinorRadius);
      // Converting back with radians() mirrors the Angle.radians call in readDataFrom, so the file
      // always holds radians.
      writer.writeDouble(startRotationAngle.radians());
      writer.writeDouble(endRotationAngle.radians());
      writer.writeBool(AcisBooleanEnum.LEFT_OR_RIGHT, leftTurn);
    }

    @Override
    public @NotNull NamedPropertyList dumpProperties(int version) {
      return super.dumpProperties(version)
        .add("Start Major Radius", startMajorRadius)
        .add("End Major Radius", endMajorRadius)
        .add("Start Minor Radius", startMinorRadius)
        .add("End Minor Radius", endMinorRadius)
        .add("Start Rotation Angle", startRotationAngle)
        .add("End Rotation Angle", endRotationAngle)
        .add("Left Turn", leftTurn);
    }
  }
}
