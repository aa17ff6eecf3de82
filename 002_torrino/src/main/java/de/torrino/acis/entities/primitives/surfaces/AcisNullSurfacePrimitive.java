package de.torrino.acis.entities.primitives.surfaces;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.NamedReference;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Interval;
import de.torrino.geom.nurbs.NurbsSurface;

import java.util.Collection;

/**
 * Surface without geometry; it reads and writes no data and has no NURBS form.
 */
public class AcisNullSurfacePrimitive extends AcisSurfacePrimitive {
  /**
   * The current tag name.
   */
  public static final String TAG_NAME = "null_surface";

  /**
   * Private so that the shared NULL_SURFACE stays the only instance.
   */
  private AcisNullSurfacePrimitive() {
  }

  @Override
  public @NotNull String getTag(final int version) {
    // The version is ignored; every version gets the same tag.
    return TAG_NAME;
  }

  /**
   * Reading must store nothing, since NULL_SURFACE is one instance shared by every reference.
   */
  @Override
  public void readDataFrom(@NotNull final AcisReader reader) throws AcisException {
    // nothing to read
  }

  /**
   * Nothing is written, matching the empty read, so a written null surface reads back the same.
   */
  @Override
  public void writeDataTo(@NotNull final AcisWriter writer) {
    // nothing to write
  }

  @Override
  public @Nullable NurbsSurface<?, ?, ?> toNurbsSurface(@NotNull final Interval intervalU, @NotNull final Interval intervalV) {
    // Always null, as the surface has no geometry.
    return null;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisPrimitive>> getContainedPrimitives() {
    // Shared empty collections; the null surface refers to nothing.
    return NO_CONTAINED_PRIMITIVES;
  }

  @Override
  public @NotNull Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives() {
    return NO_REFERENCED_SUB_PRIMITIVES;
  }

  /**
   * The immutable and shared null surface primitive.
   */
  public static final @NotNull AcisSurfacePrimitive NULL_SURFACE = new AcisNullSurfacePrimitive();
}
