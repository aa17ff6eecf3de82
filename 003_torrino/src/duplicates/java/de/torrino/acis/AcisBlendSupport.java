/*
 * Holds one blend support sub-object and reads and writes it in a fixed field order: a tag string,
 * a surface, a curve, a parametric curve, a position and, for versions at or above VERSION_21200,
 * two more curves with an int between them. The tag read at the start selects the BlendType, and
 * the type's new tag name is always the one written back, so a record read with an old tag is
 * written with the new one. getOwnedPrimitives exposes the curve and surface members, and
 * dumpProperties lists the scalar ones, keyed by version as in reading.
 */
package de.torrino.acis;

import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisCurvePrimitive;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Blend support sub object.
 * <p>
 * Its tag depends on its blend type.
 *
 */
public class AcisBlendSupport implements AcisTaggedObject, AcisSubObject {

  /**
   * Each constant carries two tag names, and both are accepted when reading.
   */
  public enum BlendType {
    Curve("bldsupcur", "blend_support_curve"),
    Surface("bldsupsur", "blend_support_surface"),
    ZeroCurve("bldsupzro", "blend_support_zero_curve"),
    CosCurve("bldsupcos", "blend_support_cos_curve"),
    PointCurve("bldsuppnt", "blend_support_point_curve");

    @NotNull
    private final String oldTagName;

    @NotNull
    private final String newTagName;

    BlendType(@NotNull final String oldTagName, @NotNull final String newTagName) {
      this.oldTagName = oldTagName;
      this.newTagName = newTagName;
    }

    @NotNull
    public String getTag(int version) {
      // Always the new tag name, independent of the version
      return newTagName;
    }

    /**
     * The static block below depends on running after both of these initializers, which Java does
     * in textual order.
     */
    private static final BlendType[] VALUES = values();
    private static final Map<String,BlendType> TYPES_BY_TAG = new HashMap<>();
    static {
      // Both tags of every type go into one map. A lookup by either the old or the new name
      // therefore gives the same constant.
      for (BlendType blendType : VALUES) {
        TYPES_BY_TAG.put(blendType.newTagName, blendType);
        TYPES_BY_TAG.put(blendType.oldTagName, blendType);
      }
    }

    /**
     * Returns null for any string that is neither an old nor a new tag name.
     */
    @Nullable
    public static BlendType fromTag(@NotNull final String tag) {
      return TYPES_BY_TAG.get(tag);
    }

    /**
     * Passes the lookup result, which is null for an unmapped tag, together with defaultValue to
     * Types.notNull.
     */
    @NotNull
    public static BlendType fromTag(@NotNull final String tag, @NotNull final BlendType defaultValue) {
      return Types.notNull(TYPES_BY_TAG.get(tag), defaultValue);
    }


  }

  /**
   * Also used as the fallback in readDataFrom, so a record with an unmapped tag keeps whatever
   * type this object already had, which is Surface on a fresh instance. It must not be null,
   * because getTag dereferences it.
   */
  private BlendType blendType = BlendType.Surface;
  private AcisSurfacePrimitive surface;
  private AcisCurvePrimitive curve;
  /**
   * Created once and filled in place by readDataFrom, so unlike surface and curve it is non-null
   * from construction unless a setter replaces it.
   */
  private AcisSpline2DCurvePrimitive parametricCurve = new AcisSpline2DCurvePrimitive();
  private IPoint3D position;

  /**
   * Read, written and dumped only when the version is at or above VERSION_21200.
   */
  private int unknown;

  /**
   * Stays null until a read at version VERSION_21200 or above or a setter assigns it.
   * getOwnedPrimitives skips it while it is null.
   */
  private AcisSpline2DCurvePrimitive whatever1;
  private AcisSpline2DCurvePrimitive whatever2;

  public AcisBlendSupport() {
  }

  @Override
  @NotNull
  public String getTag(int version) {
    return blendType.getTag(version);
  }

  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    // The first string of the record is the tag. The current blendType is the fallback when the
    // tag is unknown.
    blendType = BlendType.fromTag(reader.readString(), blendType);
    surface = AcisSurfacePrimitive.read(reader);
    curve = AcisCurvePrimitive.read(reader);
    // Reads into the existing instance instead of allocating a new one, as happens for whatever1
    // and whatever2 below.
    parametricCurve.readBasicDataFrom(reader);
    position = reader.readPosition();
    // Inside this branch the order whatever1, int, whatever2 has to match writeDataTo exactly, or
    // every later field would be read from the wrong offset.
    if (reader.getFileFormatVersion() >= VERSION_21200) {
      this.whatever1 = new AcisSpline2DCurvePrimitive();
      this.whatever2 = new AcisSpline2DCurvePrimitive();
      whatever1.readBasicDataFrom(reader);
      unknown = reader.readInt();
      whatever2.readBasicDataFrom(reader);
    }
  }

  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException {
    // Writes the same tag that getTag returns, which is the string readDataFrom consumes first to
    // choose the type.
    writer.writeString(getTag(writer.getFileFormatVersion()));
    AcisSurfacePrimitive.write(writer, surface);
    AcisCurvePrimitive.write(writer, curve);
    parametricCurve.writeBasicDataTo(writer);
    writer.writePosition(position);
    // Writing a version at or above VERSION_21200 uses whatever1 and whatever2, which reading
    // only sets for such versions; unset ones are written as empty curves.
    if (writer.getFileFormatVersion() >= VERSION_21200) {
      (whatever1 != null ? whatever1 : new AcisSpline2DCurvePrimitive()).writeBasicDataTo(writer);
      writer.writeInt(unknown);
      (whatever2 != null ? whatever2 : new AcisSpline2DCurvePrimitive()).writeBasicDataTo(writer);
    }
  }

  @NotNull
  @Override
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    final Collection<NamedReference<AcisPrimitive>> ownedObjects = new LinkedList<>();
    // Surface and curve are added unconditionally, even when no read or setter has assigned them.
    ownedObjects.add(NamedReference.make("Surface", surface));
    ownedObjects.add(NamedReference.make("Curve", curve));
    ownedObjects.add(NamedReference.make("Parametric Curve", parametricCurve));
    // The two extra curves appear only when present. For a read below VERSION_21200 this gives
    // three entries, and for one at or above it gives five.
    if (whatever1 != null) {
      ownedObjects.add(NamedReference.make("Additional Curve 1", whatever1));
    }
    if (whatever2 != null) {
      ownedObjects.add(NamedReference.make("Additional Curve 2", whatever2));
    }
    return ownedObjects;
  }

  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
    return NO_OWNED_SUB_OBJECTS;
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(final int version) {
    final NamedPropertyList np = new NamedPropertyList(getClass(), "<blendsupport>");
    np.add("Blend Type", blendType);
    np.add("Position", position);
    // Uses the same version threshold as reading and writing, so the listed fields match the data
    // actually stored for that version.
    if (version >= VERSION_21200) {
      np.add("Unknown", unknown);
    }
    return np;
  }

  public BlendType getBlendType() {
    return blendType;
  }

  public void setBlendType(BlendType blendType) {
    this.blendType = blendType;
  }

  public AcisSurfacePrimitive getSurface() {
    return surface;
  }

  public void setSurface(AcisSurfacePrimitive surface) {
    this.surface = surface;
  }

  public AcisCurvePrimitive getCurve() {
    return curve;
  }

  public void setCurve(AcisCurvePrimitive curve) {
    this.curve = curve;
  }

  public AcisSpline2DCurvePrimitive getParametricCurve() {
    return parametricCurve;
  }

  public void setParametricCurve(AcisSpline2DCurvePrimitive parametricCurve) {
    this.parametricCurve = parametricCurve;
  }

  public IPoint3D getPosition() {
    return position;
  }

  public void setPosition(IPoint3D position) {
    this.position = position;
  }

  public int getUnknown() {
    return unknown;
  }

  public void setUnknown(int unknown) {
    this.unknown = unknown;
  }

  public AcisSpline2DCurvePrimitive getWhatever1() {
    return whatever1;
  }

  public void setWhatever1(AcisSpline2DCurvePrimitive whatever1) {
    this.whatever1 = whatever1;
  }

  public AcisSpline2DCurvePrimitive getWhatever2() {
    return whatever2;
  }

  public void setWhatever2(AcisSpline2DCurvePrimitive whatever2) {
    this.whatever2 = whatever2;
  }
}
