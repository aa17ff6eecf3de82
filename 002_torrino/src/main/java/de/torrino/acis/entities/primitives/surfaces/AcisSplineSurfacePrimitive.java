/*
 * A surface primitive tagged "spline" that adds a V-direction reversal flag and a sub surface to
 * the data of its superclass. Reading and writing handle the flag first, and only from
 * SPLINE_VERSION on, then the sub surface, then the superclass data. Conversion to NURBS is handed
 * to the sub surface.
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
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * A surface primitive storing a spline.
 */
@SuppressWarnings("SpellCheckingInspection")
public class AcisSplineSurfacePrimitive extends AcisSurfacePrimitive {
  public static final String TAG_NAME = "spline";

  @Override
  public @NotNull String getTag(int subversionId) {
    return TAG_NAME;
  }

  /**
   * Read and written only when the file format version is at least SPLINE_VERSION; otherwise it
   * keeps its value, which is false for a new instance.
   */
  private boolean reverseV;

  private AcisSubSurfacePrimitive subSurface;

  @SuppressWarnings("unused")
  public AcisSplineSurfacePrimitive() {}


  @Override
  public void readDataFrom(@NotNull AcisReader in) throws AcisException {
    // The order of flag, sub surface and superclass data must match writeDataTo exactly.
    if (in.getFileFormatVersion() >= SPLINE_VERSION) {
      reverseV = in.readBool(AcisBooleanEnum.DIRECTION_REVERSED);
    }
    subSurface = AcisSubSurfacePrimitive.read(in);

    super.readDataFrom(in);
  }

  @Override
  public void writeDataTo(@NotNull AcisWriter out) throws AcisException {
    if (out.getFileFormatVersion() >= SPLINE_VERSION) {
      out.writeBool(AcisBooleanEnum.DIRECTION_REVERSED, reverseV);
    }
    AcisSubSurfacePrimitive.write(out, subSurface);

    super.writeDataTo(out);
  }

  public AcisSubSurfacePrimitive getSubSurfacePrimitive() {
    return subSurface;
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(int subversionId) {
    NamedPropertyList result = super.dumpProperties(subversionId);
    // Here the subversion id, not the file format version, is compared against SPLINE_VERSION.
    if (subversionId >= SPLINE_VERSION) {
      result.add("V Direction Reversed?", reverseV);
    }

    return result;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    return NO_CONTAINED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    // The sub surface is reported as a referenced sub primitive, not as a contained primitive.
    return Collections.singleton(NamedReference.make("Sub Surface", subSurface));
  }

  @Override
  @Nullable
  public NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull Interval intervalU, @NotNull Interval intervalV) {
    // Clips both requested intervals to this surface's own u and v ranges before delegating.
    return subSurface.toNurbsSurface(intervalU.intersect(getIntervalU()), intervalV.intersect(getIntervalV()));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AcisSplineSurfacePrimitive)) return false;
    if (!super.equals(o)) return false;
    final AcisSplineSurfacePrimitive that = (AcisSplineSurfacePrimitive) o;
    return reverseV == that.reverseV &&
        Objects.equals(subSurface, that.subSurface);
  }

  /**
   * Unlike equals, this ignores reverseV, so two surfaces that differ only in V direction count as
   * defining the same surface.
   */
  @Override
  public boolean definesSameSurface(@NotNull AcisSurfacePrimitive that) {
    if (this == that) return true;
    if (!(that instanceof AcisSplineSurfacePrimitive)) return false;
    if (!super.definesSameSurface(that)) return false;
    final AcisSplineSurfacePrimitive other = (AcisSplineSurfacePrimitive) that;
    return Objects.equals(subSurface, other.subSurface);
  }

  @Override
  public int hashCode() {
    // Includes reverseV and subSurface, the same fields that equals adds to the superclass check.
    return Objects.hash(super.hashCode(), reverseV, subSurface);
  }
}
