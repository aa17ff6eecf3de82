package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.acis.entities.primitives.surfaces.AcisSurfacePrimitive;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;

import java.util.HashMap;
import java.util.Map;

/**
 * A parameter-space sub curve.
 */
public abstract class AcisParameterSpaceSubCurvePrimitive implements AcisTaggedObject, AcisSubObject
{
  /**
   * Maps each tag to a creator. It is filled lazily on first read, and both the long and short
   * spelling of each tag map to the same class.
   */
  @NotNull private static final Map<String, Function0<AcisParameterSpaceSubCurvePrimitive>> CREATORS_BY_TAG = new HashMap<>();

  @NotNull
  public static AcisParameterSpaceSubCurvePrimitive read(@NotNull final AcisReader reader) throws AcisException
  {
    // Every successful path must end with endSubTypeRead() on this sub type reader.
    final AcisReader psr = reader.getSubTypeReader();

    final String type = psr.readKeyword();
    // "ref" plus an index points to a sub curve registered earlier, instead of repeating its data.
    if ("ref".equals(type))
    {
      final int ref = psr.readInt();
      psr.endSubTypeRead();
      return psr.getSubPrimitive(ref, AcisParameterSpaceSubCurvePrimitive.class);
    }

    Function0<AcisParameterSpaceSubCurvePrimitive> creator;
    // All access happens under this lock, so concurrent first reads fill the map only once and
    // never see it half-filled.
    synchronized (CREATORS_BY_TAG)
    {
      if (CREATORS_BY_TAG.isEmpty())
      {
        CREATORS_BY_TAG.put("exp_par_cur", AcisExplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put("exppc", AcisExplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put("imp_par_cur", AcisImplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put("imppc", AcisImplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put("law_par_cur", AcisLawParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put("lawpc", AcisLawParameterSpaceSubCurvePrimitive::new);
      }
      creator = CREATORS_BY_TAG.get(type);
    }
    // An unregistered tag fails the whole read.
    if (creator == null)
    {
      throw new AcisException("Unsupported parameter space sub curve type " + type + "!");
    }
    final AcisParameterSpaceSubCurvePrimitive result = creator.apply();
    // The sub curve is registered before its data is read, so it is registered in order of
    // appearance.
    psr.registerNextSubPrimitive(result);
    result.readDataFrom(psr);
    psr.endSubTypeRead();
    return result;
  }


  public static void write(@NotNull final AcisWriter writer, @NotNull final AcisParameterSpaceSubCurvePrimitive subCurve) throws AcisException
  {
    writer.writeSubPrimitive(subCurve);
  }

  @NotNull
  public NamedPropertyList dumpProperties(final int version)
  {
    return new NamedPropertyList("Tag", getTag(version));
  }

  /**
   * Converts this curve into a 2D parameter space nurbs curve with the specified interval.
   *
   * @param interval the interval
   * @param reverse direction flag
   *
   * @return the curve or {@code null} if not possible
   */
  @Nullable
  public abstract NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toParamNurbsCurve(@NotNull final Interval interval, final boolean reverse);

  /**
   * Converts this curve into a spatial curve with the specified interval.
   *
   * @param interval the interval
   * @param reverse direction flag
   *
   * @return the curve or {@code null} if not possible
   */
  @Nullable
  public ParametricCurve<?, ?, ?, IPoint3D, IVector3D> toSpatialCurve(@NotNull final Interval interval, final boolean reverse)
  {
    // Returns null unless both the 2D curve and an associated surface exist. The 2D curve is then
    // mapped through the surface.
    final NurbsCurve<?, ?, ?, IPoint2D, IVector2D> paramCurve = toParamNurbsCurve(interval, reverse);
    if (paramCurve != null)
    {
      final NurbsSurface<?, ?, ?> surface = getAssociatedSurface();
      if (surface != null)
      {
        return surface.paramCurve(paramCurve);
      }
    }
    return null;
  }

  /**
   * Returns the associated surface.
   * May also be {@code null}.
   *
   * @return an associated surface or {@code null}
   */
  @Nullable
  public abstract NurbsSurface<?, ?, ?> getAssociatedSurface();

  /**
   * Checks if this curve primitive lies on the provided surface.
   *
   * @param surface the surface to check against
   *
   * @return <code>true</code> iff this sub curve primitive is associated with the specified surface
   */
  public abstract boolean isOnSurface(@NotNull final AcisSurfacePrimitive surface);
}
