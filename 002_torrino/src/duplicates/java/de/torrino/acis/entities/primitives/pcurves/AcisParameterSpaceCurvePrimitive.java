/*
 * Reads, writes and converts an ACIS "pcurve" record: a direction flag, a parameter-space
 * sub-curve and, in newer formats, a U/V offset. The version threshold PCURVE_VERSION selects the
 * layout. Older versions hold an explicit sub-curve read in place with no offsets, and newer ones
 * read the sub-curve through the shared sub-curve reader and then two doubles. The conversion
 * methods pass work to the sub-curve, XOR-ing the caller's reverse flag with the stored one, and
 * return null when there is no sub-curve. The static read and write map the "null_pcurve" keyword
 * to a null reference and back.
 */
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
 * A parameter-space curve.
 */
@SuppressWarnings("WeakerAccess")
public class AcisParameterSpaceCurvePrimitive implements AcisTaggedObject, AcisPrimitive
{
  public static final String TAG_NAME = "pcurve";
  public static final String NULL_TAG_NAME = "null_pcurve";
  /**
   * Object whose tag is the null keyword and which holds no data, so reading or writing it leaves
   * the stream untouched.
   */
  public static final AcisTaggedObject NULL_PCURVE = new AcisTaggedObject()
  {
    @NotNull
    public String getTag(final int version)
    {
      return NULL_TAG_NAME;
    }

    public void readDataFrom(@NotNull final AcisReader reader) throws AcisException
    {
    }

    public void writeDataTo(@NotNull final AcisWriter writer)
    {
    }
  };

  private boolean reversed;
  private AcisParameterSpaceSubCurvePrimitive subCurve;
  /**
   * Offsets stay 0 for records read in the older layout, because that branch never reads them.
   */
  private double offsetU;
  private double offsetV;

  public boolean isReversed()
  {
    return reversed;
  }

  public AcisParameterSpaceSubCurvePrimitive getSubCurve()
  {
    return subCurve;
  }

  public double getOffsetU()
  {
    return offsetU;
  }

  public double getOffsetV()
  {
    return offsetV;
  }

  @NotNull
  public IVector2D getOffset()
  {
    return IVector2D.view(offsetU, offsetV);
  }

  @Nullable
  public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParamNurbsCurve(@NotNull final Interval interval, final boolean reverse)
  {
    // XOR makes the two flags cancel: a reversed request on a stored reversed curve (true ^ true)
    // asks the sub-curve for its natural direction.
    return (this.subCurve != null)
           ? this.subCurve.toParamNurbsCurve(interval, reverse ^ reversed)
           : null;
  }

  @Nullable
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toSpatialCurve(@NotNull final Interval interval, final boolean reverse)
  {
    return (this.subCurve != null)
           ? this.subCurve.toSpatialCurve(interval, reverse ^ reversed)
           : null;
  }

  public boolean isOnSurface(@NotNull final AcisSurfacePrimitive surface)
  {
    return subCurve != null && subCurve.isOnSurface(surface);
  }

  @NotNull
  public String getTag(final int version)
  {
    return TAG_NAME;
  }

  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    reversed = reader.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
    // Older files keep the explicit sub-curve data directly after the flag, without the sub-type
    // wrapper or a type keyword, so the class is fixed here.
    if (reader.getFileFormatVersion() < PCURVE_VERSION)
    {
      subCurve = new AcisExplicitParameterSpaceSubCurvePrimitive();
      subCurve.readDataFrom(reader);
    }
    else
    {
      subCurve = AcisParameterSpaceSubCurvePrimitive.read(reader);
      offsetU = reader.readDouble();
      offsetV = reader.readDouble();
    }
  }

  public void writeDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    writer.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reversed);
    AcisParameterSpaceSubCurvePrimitive.write(writer, subCurve);
    // Offsets are written only at or above the threshold, matching the layout that readDataFrom
    // expects for the same version.
    if (writer.getFileFormatVersion() >= PCURVE_VERSION)
    {
      writer.writeDouble(offsetU);
      writer.writeDouble(offsetV);
    }
  }

  @Nullable
  public static AcisParameterSpaceCurvePrimitive read(@NotNull final AcisReader reader) throws AcisException
  {
    // The keyword chooses the result: "pcurve" reads a full record, "null_pcurve" gives null and
    // any other keyword throws.
    final String type = reader.readKeyword();
    switch (type)
    {
      case TAG_NAME:
        final AcisParameterSpaceCurvePrimitive pc = new AcisParameterSpaceCurvePrimitive();
        pc.readDataFrom(reader);
        return pc;
      case NULL_TAG_NAME:
        return null;
      default:
        throw new AcisException("Unsupported type of parameter space curve primitive: " + type + "!");
    }
  }

  public static void write(@NotNull final AcisWriter writer, @Nullable final AcisParameterSpaceCurvePrimitive pcurve) throws AcisException
  {
    if (pcurve == null)
    {
      writer.writeKeyword(NULL_TAG_NAME);
    }
    else
    {
      // getTag ignores the version, so this always writes "pcurve".
      writer.writeKeyword(pcurve.getTag(writer.getFileFormatVersion()));
      pcurve.writeDataTo(writer);
    }
  }

  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getContainedPrimitives()
  {
    // Holds no contained primitives; its sub-curve is reported as a referenced sub-object below.
    return NO_CONTAINED_PRIMITIVES;
  }

  @NotNull
  public Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives()
  {
    // The sub-curve is reported here under the name "Sub Curve", so property dumps reach it
    // without dumpProperties listing it.
    return (subCurve != null)
           ? Collections.singleton(NamedReference.make("Sub Curve", subCurve))
           : Collections.emptyList();
  }

  @NotNull
  public NamedPropertyList dumpProperties(final int version)
  {
    final NamedPropertyList result = new NamedPropertyList();
    result.add("Tag", getTag(version));
    result.add("Reversed", reversed);
    result.add("U Offset", offsetU);
    result.add("V Offset", offsetV);
    // we don't add sub curves - they will be added nevertheless by the other methods
    return result;
  }

  @Nullable
  public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve(@NotNull Interval interval, boolean reverse)
  {
    if (subCurve != null)
    {
      // Unlike toParamNurbsCurve, this passes a negated interval when the stored flag is set and
      // then applies the offset to the result.
      final NurbsCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve = subCurve.toParamNurbsCurve(reversed ? interval.negated() : interval, reverse ^ reversed);
      if (paramCurve != null)
      {
        // The translation shifts each point by the offset, so with offsets (0.5, 0) a curve point
        // at (1, 2) moves to (1.5, 2).
        return paramCurve.transformed(Transformation2D.createTranslation(offsetU, offsetV));
      }
    }
    return null;
  }
}
