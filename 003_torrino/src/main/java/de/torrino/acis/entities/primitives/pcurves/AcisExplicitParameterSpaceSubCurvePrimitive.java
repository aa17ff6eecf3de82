package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.curves.AcisSpline2DCurvePrimitive;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.Collection;

/**
 * ACIS explicit parameter space sub curve primitive.
 *
 */
public class AcisExplicitParameterSpaceSubCurvePrimitive extends AcisParameterSpaceSubCurvePrimitive {
  /**
   * getTag always returns TAG_NAME. OLD_TAG_NAME is accepted on reading only, through the registry
   * in AcisParameterSpaceSubCurvePrimitive.
   */
  public static final String TAG_NAME = "exp_par_cur";
  public static final String OLD_TAG_NAME = "exppc";

  /**
   * Created up front and filled in place by readDataFrom, so it is never null in this class.
   */
  private AcisSpline2DCurvePrimitive splineCurve = new AcisSpline2DCurvePrimitive();
  private double tolerance;
  private AcisSurfacePrimitive surface;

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
    // The order is spline data, then tolerance, then surface. writeDataTo must keep the same
    // order, and subclasses append their data after it.
    splineCurve.readBasicDataFrom(reader);
    tolerance = reader.readDouble();
    surface = AcisSurfacePrimitive.read(reader);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter writer) throws AcisException {
    splineCurve.writeBasicDataTo(writer);
    writer.writeDouble(tolerance);
    AcisSurfacePrimitive.write(writer, surface);
  }

  /**
   * Returns the primitives owned by this primitive.
   *
   * @return list of name reference pairs representing the owned primitives
   */
  @Override
  @NotNull
  public Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives() {
    //noinspection ArgumentCleanup
    return Types.asList(
        NamedReference.make("2D Spline Curve", splineCurve),
        NamedReference.make("Surface", surface)
    );
  }

  /**
   * Returns the owned sub objects of this primitive.
   *
   * @return list of name reference pairs representing the owned sub objects
   */
  @Override
  @NotNull
  public Collection<NamedReference<AcisSubObject>> getOwnedSubObjects() {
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
    // Only tolerance is added here. The spline and the surface are reported through
    // getOwnedPrimitives.
    return super.dumpProperties(fileFormatVersion).
        add("Tolerance", tolerance);
  }

  /**
   * Only the 2D spline is converted; tolerance and surface take no part in the result.
   */
  @Nullable
  @Override
  public NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParamNurbsCurve(@NotNull Interval interval, boolean reversed) {
    return null != splineCurve ? splineCurve.toNurbsCurve2D(interval, reversed) : null;
  }

  @Nullable
  @Override
  public NurbsSurface<?, ?, ?> getAssociatedSurface() {
    return surface != null ? surface.toNurbsSurface(Interval.UNBOUND, Interval.UNBOUND) : null;
  }

  @Override
  public boolean isOnSurface(@NotNull AcisSurfacePrimitive primitive) {
    return primitive.definesSameSurface(surface);
  }
}
