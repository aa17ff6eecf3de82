/*
 * Gives every convert overload an empty body, so a concrete converter overrides only the entity
 * types it handles and receives the context of type T unchanged. Two overloads do work. The
 * entity-set overload forwards each contained entity through that entity's own convert call with
 * this converter and the same context. The plain base-entity overload logs a warning and converts
 * nothing.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

public abstract class AbstractBasicAcConverter<T> implements AcConverter<T> {

  /**
   * Receives the whole drawing but does not walk into it; a subclass that wants its blocks or
   * entities converted has to iterate them itself.
   */
  @Override
  public void convert(@NotNull final Drawing drawing) {

  }

  /**
   * From here on, empty bodies mean unhandled entity types are skipped without any message, unlike
   * the base-type overload at the end.
   */
  @Override
  public void convert(@NotNull final Ac3dFace ac3dFace, final T context) {
  }

  @Override
  public void convert(@NotNull final AcArc arc, final T context) {
  }

  /**
   * A block's contents are left alone by default, so nested entities are only converted if a
   * subclass iterates them here.
   */
  @Override
  public void convert(@NotNull final AcBlock block, final T context) {
  }

  @Override
  public void convert(@NotNull final AcCircle circle, final T context) {
  }

  @Override
  public void convert(@NotNull final AcDimension<?> dimension, final T context) {
  }

  /**
   * Inserts are ignored by default, and no further conversion is started from them.
   */
  @Override
  public void convert(@NotNull final AcInsert insert, final T context) {
  }

  @Override
  public void convert(@NotNull final AcWipeout wipeout, T context) {

  }

  @Override
  public void convert(@NotNull final AcLine line, final T context) {
  }

  @Override
  public void convert(@NotNull final AcLoftedSurface loftedSurface, final T context) {

  }

  @Override
  public void convert(@NotNull final AcPoint point, final T context) {
  }

  @Override
  public void convert(@NotNull final AcPolyline2D polyline2D, final T context) {
  }

  @Override
  public void convert(@NotNull final AcPolyline3D polyline3D, final T context) {
  }

  @Override
  public void convert(@NotNull final AcPolyMesh polyMesh, final T context) {

  }

  @Override
  public void convert(@NotNull final AcPolyFaceMesh polyMesh, final T context) {

  }

  @Override
  public void convert(@NotNull final AcShape shape, final T context) {
  }

  @Override
  public void convert(@NotNull final AcSolid solid, final T context) {
  }

  @Override
  public void convert(@NotNull final AcText text, final T context) {
  }

  @Override
  public void convert(@NotNull final AcTrace trace, final T context) {
  }

  @Override
  public void convert(@NotNull final AcAttributeDefinition attributeDefinition, final T context) {
  }

  @Override
  public void convert(@NotNull final AcAttribute attribute, final T context) {
  }

  /**
   * Which overload runs next is decided inside each entity's convert method, not here. The same
   * context object is passed to every entity of the set.
   */
  @Override
  public void convert(@NotNull final AcEntitySet<?> entitySet, final T context) {
    for (final AcEntity<?> entity: entitySet.getEntities()) {
      entity.convert(this, context);
    }
  }

  @Override
  public void convert(@NotNull final AcLwPolyline acLwPolyline, final T context) {

  }

  @Override
  public void convert(@NotNull final AcEllipse acEllipse, final T context) {

  }

  @Override
  public void convert(@NotNull final AcSpline acSpline, final T context) {

  }

  @Override
  public void convert(@NotNull final AcMText acMText, final T context) {

  }

  @Override
  public void convert(@NotNull final AcHatch acHatch, final T context) {

  }

  @Override
  public void convert(@NotNull final AcHelix acHelix, final T context) {

  }

  @Override
  public void convert(@NotNull final AcImage acImage, final T context) {

  }

  @Override
  public void convert(@NotNull final AcLeader acLeader, final T context) {

  }

  @Override
  public void convert(@NotNull final AcLight acLight, final T context) {

  }

  @Override
  public void convert(@NotNull final AcViewport acViewport, final T context) {

  }

  @Override
  public void convert(@NotNull final AcRegion acRegion, final T context) {

  }

  @Override
  public void convert(@NotNull final AcTolerance acTolerance, final T context) {

  }

  @Override
  public void convert(@NotNull final AcMLine acMLine, final T context) {

  }

  @Override
  public void convert(@NotNull final AcTable acTable, final T context) {

  }

  @Override
  public void convert(@NotNull final AcIdBlockReference acIdBlockReference, final T context) {

  }

  @Override
  public void convert(@NotNull final AcOleFrame acOleFrame, final T context) {

  }

  @Override
  public void convert(@NotNull final AcOle2Frame acOle2Frame, final T context) {

  }

  @Override
  public void convert(@NotNull final AcMesh acMesh, final T context) {

  }

  @Override
  public void convert(@NotNull final AcMLeader acMLeader, final T context) {

  }

  @Override
  public void convert(@NotNull final AcRay acRay, final T context) {

  }


  @Override
  public void convert(@NotNull final AcXLine acXLine, final T context) {

  }

  @Override
  public void convert(@NotNull final Ac3dSolid entity, final T context) {

  }

  @Override
  public void convert(@NotNull final AcBody entity, final T context) {

  }

  @Override
  public void convert(@NotNull final AcExtrudedSurface entity, final T context) {

  }

  @Override
  public void convert(@NotNull final AcPlaneSurface entity, final T context) {

  }

  @Override
  public void convert(@NotNull final AcRevolvedSurface entity, final T context) {

  }

  @Override
  public void convert(@NotNull final AcSurface entity, final T context) {

  }

  @Override
  public void convert(@NotNull final AcSweptSurface entity, final T context) {

  }

  /**
   * Java binds overloads by the static type at the call site, so this body runs when a caller
   * holds the entity only as AcEntity. It produces no output and only logs a warning through
   * Debug.
   */
  @Override
  public void convert(@NotNull final AcEntity<?> entity, final T context) {
    Debug.warn("Converting simple ENTITY!");
  }
}
