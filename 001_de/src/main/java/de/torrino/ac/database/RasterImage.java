/*
 * Image entity that relies on its base class for its data and adds only its identity: the IMAGE
 * type name, the AcDbRasterImage marker, support from R13 on, and visitor dispatch.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Raster image entity.
 */
public class RasterImage extends ImageBase<RasterImage> {

  public RasterImage(Document db) {
    super(db);
  }

  /**
   * Copying starts from a fresh instance in the target document.
   */
  @Override
  protected RasterImage newCopy(Document db) {
    return new RasterImage(db);
  }

  @Override
  protected boolean isRotated() {
    return true;
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion after) {
    return after.isR13OrLater();
  }

  @Override
  public String getTypeName() {
    return "IMAGE";
  }

  @Override
  public EntityType getEntityType() {
    return EntityTypes.IMAGE;
  }

  @Override
  public <T> void accept(EntityTypes<T> visitor, T arg) {
    visitor.visit(this, arg);
  }

  @Override
  public void render(EntityVisitor entityVisitor) {
    entityVisitor.visit(this);
  }

  @Override
  public boolean isSelectable2() {
    return false;
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbRasterImage";
  }
}
