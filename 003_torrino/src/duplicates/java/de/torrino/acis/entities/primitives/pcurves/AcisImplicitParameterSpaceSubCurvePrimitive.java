package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisBooleanEnum;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisInterpolatedCurvePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;
import java.util.Collections;

/**
 * ACIS implicit parameter space sub curve primitive.
 *
 */
public class AcisImplicitParameterSpaceSubCurvePrimitive extends AcisParameterSpaceSubCurvePrimitive {
  /**
   * getTag always returns TAG_NAME. OLD_TAG_NAME is only recognised on reading.
   */
  public static final String TAG_NAME = "imp_par_cur";
  public static final String OLD_TAG_NAME = "imppc";

  /**
   * Created up front and filled in place by readDataFrom.
   */
  private AcisInterpolatedCurvePrimitive curvePrimitive = new AcisInterpolatedCurvePrimitive();
  /**
   * Defaults to false, but it is always overwritten on reading because no version test guards the
   * flag here.
   */
  private boolean firstSurface;

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  /**
   * Read in the data of this {@link de.torrino.acis.AcisTaggedObject},
   * and try to resolve pointers etc. using the given {@link AcisReader}.
   *
   * @param reader reader object
   * @throws AcisException in case of (logical) I/O issues
   */
  @Override
  public void readDataFrom(@NotNull AcisReader reader) throws AcisException {
    // Curve data comes first, then the flag, with no version check. writeDataTo must use the same
    // order.
    curvePrimitive.readDataFrom(reader);
    firstSurface = reader.readBool(AcisBooleanEnum.FIRST_SURFACE);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    curvePrimitive.writeDataTo(writer);
    writer.writeBool(AcisBooleanEnum.FIRST_SURFACE, firstSurface);
  }

  /**
   * Returns the primitives owned by this primitive.
   *
   * @return list of name reference pairs representing the owned primitives
   */
  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    // Returns an immutable single-element collection.
    return Collections.singleton(NamedReference.make("Curve", curvePrimitive));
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
    return NO_OWNED_SUB_OBJECTS;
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
   * No NURBS form is produced for this sub curve. Callers, including
   * AcisParameterSpaceCurvePrimitive.toNurbsCurve, always get null here.
   */
  @Nullable
  @Override
  public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve(@NotNull Interval interval, boolean reversed) {
    return null;
  }

}
