package de.torrino.acis.entities.primitives.pcurves;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Function0;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;

import java.util.HashMap;
import java.util.Map;

/**
 * ACIS Parameter space sub curve primitive.
 *
 */
public abstract class AcisParameterSpaceSubCurvePrimitive implements AcisTaggedObject, AcisSubObject {
  /**
   * The tag-to-factory registry is filled on first use and shared across threads, so every access
   * holds its lock.
   */
  @NotNull
  private static final Map<String, Function0<AcisParameterSpaceSubCurvePrimitive>> CREATORS_BY_TAG = new HashMap<>();

  @NotNull
  public static AcisParameterSpaceSubCurvePrimitive read(@NotNull AcisReader reader) throws AcisException {
    // Everything is read through the sub-type reader. Both the "ref" path and the full path end
    // with endSubTypeRead.
    final AcisReader subTypeReader = reader.getSubTypeReader();
    final String tag = subTypeReader.readKeyword();

    // "ref" points to a sub curve read earlier, by id. That instance is returned and shared, not
    // copied.
    if ("ref".equals(tag)) {
      final int id = subTypeReader.readInt();
      subTypeReader.endSubTypeRead();
      return subTypeReader.getSubPrimitive(id, AcisParameterSpaceSubCurvePrimitive.class);
    }

    final Function0<AcisParameterSpaceSubCurvePrimitive> creator;
    synchronized (CREATORS_BY_TAG) {
      // Filled only once: after the first call the map is non-empty and is never refilled.
      if (CREATORS_BY_TAG.isEmpty()) {
        // Each current tag and its old tag map to the same class. On writing, getTag yields the
        // current tag, so old-tag input is written back with new tags.
        CREATORS_BY_TAG.put(AcisExplicitParameterSpaceSubCurvePrimitive.TAG_NAME, AcisExplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put(AcisExplicitParameterSpaceSubCurvePrimitive.OLD_TAG_NAME, AcisExplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put(AcisImplicitParameterSpaceSubCurvePrimitive.TAG_NAME, AcisImplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put(AcisImplicitParameterSpaceSubCurvePrimitive.OLD_TAG_NAME, AcisImplicitParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put(AcisLawParameterSpaceSubCurvePrimitive.TAG_NAME, AcisLawParameterSpaceSubCurvePrimitive::new);
        CREATORS_BY_TAG.put(AcisLawParameterSpaceSubCurvePrimitive.OLD_TAG_NAME, AcisLawParameterSpaceSubCurvePrimitive::new);

      }
      creator = CREATORS_BY_TAG.get(tag);
    }
    // An unknown tag throws before anything is registered.
    if (null == creator) {
      throw new AcisException("Unsupported parameter space sub curve type " + tag + "!");
    }

    final AcisParameterSpaceSubCurvePrimitive result = creator.apply();

    // Registered before readDataFrom, in the order sub curves appear, so a later "ref" id can
    // resolve to this instance.
    subTypeReader.registerNextSubPrimitive(result);
    result.readDataFrom(subTypeReader);

    subTypeReader.endSubTypeRead();
    return result;
  }

  public static void write(@NotNull AcisWriter writer, @NotNull AcisParameterSpaceSubCurvePrimitive subPrimitive) throws AcisException {
    writer.writeSubPrimitive(subPrimitive);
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
    // Only the tag is listed here; subclasses add their own properties.
    final NamedPropertyList result = new NamedPropertyList();
    result.add("Tag", getTag(fileFormatVersion));
    return result;
  }

  /**
   * Returns a volatile {@link NurbsCurve} representation matching this
   * sub curve's shape or <code>null</code> if this
   * is not possible.<br>
   * The resulting {@link NurbsCurve} is <b>not</b> associated to this instance,
   * and it is safe to change or even delete it.
   *
   * @param iv   interval
   * @param reversed flag for reversing the curve
   * @return a {@link NurbsCurve} instance or <code>null</code>
   */
  @Nullable
  public abstract NurbsCurve<?, ?, ?, IPoint2D, IVector2D> toNurbsCurve(@NotNull Interval iv, boolean reversed);
}
