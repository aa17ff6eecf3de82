/*
 * Represents a planar surface entity on top of AcSurfaceBase. It supplies its type names, a
 * factory for new instances and dispatch to converters and visitors. It writes no surface-specific
 * DXF data and adds nothing to bounds. It rejects translation by throwing, so any move applied to
 * it fails.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

/**
 * DXF entity "PLANESURFACE".
 */
public class AcPlaneSurface extends AcSurfaceBase<AcPlaneSurface> {

  public static final String ENTITY_TYPE = "PLANESURFACE";
  public static final String AUTOCAD_CLASS_NAME = "AcDbPlaneSurface";


  /**
   * Creates a planeSurface. It has no data yet.
   *
   * @param drawing the owning drawing
   */
  public AcPlaneSurface(@NotNull Drawing drawing) {
    super(drawing);
  }

  @Nullable
  @Override
  public String getAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  @NotNull
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @Override
  @Nullable
  public AcConverter.EntityTypeEnum getEntityTypeEnum() {
    return AcConverter.ENTITY_TYPE_PLANESURFACE;
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S destination) {
    converter.convert(this, destination);
  }

  @NotNull
  @Override
  protected AcPlaneSurface create(@NotNull Drawing dwg) {
    // Returns an empty instance for dwg.
    return new AcPlaneSurface(dwg);
  }

  @Override
  protected void writeSurfaceData(@NotNull ExtendedDxfWriter writer) throws AcException {
    // nothing to do here
  }

  @Override
  public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation, @NotNull final RayBoundsHandling rayBoundsMode, final boolean includeInvisibleEntities) {
    // nothing to add
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException {
    // Always throws, with the key err!NoTranslation and the entity type, so callers that move
    // entities must handle AcException here.
    throw new AcException("err!NoTranslation", ENTITY_TYPE);
  }

  @Override
  public void accept(@NotNull AcEntityVisitor visitor) {
    visitor.visit(this);
  }

}
