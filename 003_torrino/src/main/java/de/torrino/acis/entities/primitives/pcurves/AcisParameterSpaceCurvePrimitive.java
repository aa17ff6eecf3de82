package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation2D;

import java.util.Collection;
import java.util.Collections;

/**
 * ACIS parameter space curve primitive.
 *
 */
public class AcisParameterSpaceCurvePrimitive implements AcisTaggedObject, AcisPrimitive {
  public static final String TAG_NAME = "pcurve";
  public static final String NULL_TAG_NAME = "null_pcurve";
  /**
   * Placeholder with no data of its own: reading or writing it touches nothing beyond its tag.
   */
  public static final AcisTaggedObject NULL_PCURVE = new AcisTaggedObject() {
    @Override
    @NotNull
    public String getTag(int fileFormatVersion) {
      return NULL_TAG_NAME;
    }

    @Override
    public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    }

    @Override
    public void writeDataTo(@NotNull AcisWriter writer) {
    }
  };

  private boolean reversed;
  /**
   * Null until read. It may be a shared instance resolved from a "ref" entry, so it is reported as
   * referenced rather than owned.
   */
  private AcisParameterSpaceSubCurvePrimitive subCurve;
  private double offsetU;
  private double offsetV;

  public boolean isReversed() {
    return reversed;
  }

  public AcisParameterSpaceSubCurvePrimitive getSubCurve() {
    return subCurve;
  }

  public double getOffsetU() {
    return offsetU;
  }

  public double getOffsetV() {
    return offsetV;
  }

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  /**
   * Read in the data of this {@link de.torrino.acis.AcisTaggedObject},
   * and try to resolve pointers etc. using the given {@link de.torrino.acis.AcisReader}.
   *
   * @param reader reader object
   * @throws de.torrino.acis.AcisException in case of (logical) I/O issues
   */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Direction reversed flag
    reversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);

    // Sub curve
    subCurve = AcisParameterSpaceSubCurvePrimitive.read(reader);

    // Offsets
    offsetU = reader.readDouble();
    // The order is flag, sub curve, U offset, V offset. writeDataTo must keep exactly this order.
    offsetV = reader.readDouble();
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    // Direction reversed flag
    writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);

    // Sub curve
    AcisParameterSpaceSubCurvePrimitive.write(writer, subCurve);

    // Offsets
    writer.writeDouble(offsetU);
    writer.writeDouble(offsetV);
  }

  /**
   * The keyword is consumed before dispatch. NULL_TAG_NAME yields null with no further data, and
   * any other unknown tag throws.
   */
  @Nullable
  public static AcisParameterSpaceCurvePrimitive read(@NotNull AcisReader reader) throws AcisException {
    final String tag = reader.readKeyword();
    switch (tag) {
      case TAG_NAME: {
        AcisParameterSpaceCurvePrimitive pcurve = new AcisParameterSpaceCurvePrimitive();
        pcurve.readDataFrom(reader);
        return pcurve;
      }
      case NULL_TAG_NAME: {
        return null;
      }
      default: {
        throw new AcisException("Unsupported type of parameter space curve primitive: " + tag + "!");
      }
    }
  }

  /**
   * Inverse of read: null is written as NULL_TAG_NAME alone, so it reads back as null.
   */
  public static void write(@NotNull AcisWriter writer, @Nullable AcisParameterSpaceCurvePrimitive pcurve) throws AcisException {
    if (null == pcurve) {
      writer.writeKeyword(NULL_TAG_NAME);
    } else {
      // getTag ignores the version, so the keyword is always TAG_NAME.
      writer.writeKeyword(pcurve.getTag(writer.getFileFormatVersion()));
      pcurve.writeDataTo(writer);
    }
  }

  /**
   * Returns the primitives contained by this primitive.
   * Alongside with the result of {@link #getReferencedSubPrimitives()}, this allows to fully traverse
   * and iterate through the whole model data structure.
   * <p>
   * OTOH, {@link #getOwnedPrimitives} is intended to be used for purposes such as "deep copy", i.e.
   * for making an "almost equal" data structure:
   * Here, for example the {@link de.torrino.acis.entities.AcisCollection} counts/desn't count as
   * an owned primitive while of course the {@link de.torrino.acis.entities.AcisCollection} is considered
   * to contain all its "children" as contained primitives.
   *
   * @return list of name reference pairs representing the contained primitives
   */
  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    // The sub curve is not listed here; it appears in getReferencedSubPrimitives because it may be
    // shared.
    return NO_CONTAINED_PRIMITIVES;
  }

  /**
   * Returns the sub primitives of this primitive this primitive keeps a reference to.
   * Some data structure may be referenced by different "owners".
   * <p>
   * Alongside with the result of {@link #getContainedPrimitives()}, this allows to fully traverse
   * and iterate through the whole model data structure.
   *
   * @return list of name reference pairs representing the references sub primitives
   */
  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    // Before reading, subCurve is null, and the result is then an empty list.
    return null != subCurve ?
        Collections.singleton(NamedReference.<AcisSubObject>make("Sub Curve", subCurve)) :
        Collections.<NamedReference<AcisSubObject>>emptyList();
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
    // The sub curve is not dumped here; it is reachable through getReferencedSubPrimitives.
    final NamedPropertyList result = new NamedPropertyList();
    result.add("Tag", getTag(fileFormatVersion));
    result.add("Reversed", reversed);
    result.add("U Offset", offsetU);
    result.add("V Offset", offsetV);
    return result;
  }

  @Nullable
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toSpatialCurve(@NotNull Interval interval, boolean reverse) {
    return (this.subCurve != null)
           ? this.subCurve.toSpatialCurve(interval, reverse ^ reversed)
           : null;
  }

  public boolean isOnSurface(@NotNull AcisSurfacePrimitive surface) {
    return subCurve != null && subCurve.isOnSurface(surface);
  }

  @Nullable
  public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve(@NotNull Interval iv) {
    NurbsCurve<?, ?, ?, IPoint2D, IVector2D> curve = null;
    if (null != subCurve) {
      // Reversal is applied by the sub curve before the offset translation.
      curve = subCurve.toParamNurbsCurve(iv, reversed);
      // The translation is skipped when both offsets are zero. For example, offsets (0.5, 0) shift
      // the curve by 0.5 in u only.
      if (null != curve && (offsetU != 0 || offsetV != 0)) {
        curve = curve.transformed(Transformation2D.createTranslation(offsetU, offsetV));
      }
    }
    // Null when there is no sub curve or the sub curve cannot be converted, as with implicit sub
    // curves.
    return curve;
  }
}
