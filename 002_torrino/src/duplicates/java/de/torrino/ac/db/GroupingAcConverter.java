/*
 * Collapses the many per-type convert callbacks of AcConverter into a few methods, so a subclass
 * only has to implement convertSimple and convertPolyline. The four old-style polyline and mesh
 * types go to convertPolyline; everything else ends in convertSimple, some of it through
 * intermediate hooks (convertSimpleText, convertAttrib, convertAcis, convertOle, convertInfinite)
 * that a subclass can override to treat a whole family differently. An entity set is not grouped
 * but unpacked: each member dispatches itself back into this converter.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Converter which forwards the various entity types to a few grouping methods.
 *
 */
public abstract class GroupingAcConverter<T> implements AcConverter<T> {

    /**
     * Receives every entity not routed to convertPolyline, including those passing through the
     * intermediate hooks unless a subclass overrides them; data is handed on unchanged from the
     * convert call.
     */
    public abstract void convertSimple(@NotNull final AcEntity<?> entity, final T data);
    /**
     * Receives 2D and 3D polylines, polygon meshes and polyface meshes.
     */
    public abstract void convertPolyline(@NotNull final AcPolyline<?,?,?> entity, final T data);

    // From AcEntity

    @Override
    public void convert(@NotNull final Ac3dFace entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcArc entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcCircle entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcLine entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcPoint entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * The polyline group starts here: this and the next three overloads are the only ones that
     * call convertPolyline.
     */
    @Override
    public void convert(@NotNull final AcPolyline2D entity, final T data) {
        convertPolyline(entity, data);
    }

    @Override
    public void convert(@NotNull final AcPolyline3D entity, final T data) {
        convertPolyline(entity, data);
    }

    @Override
    public void convert(@NotNull final AcPolyMesh entity, final T data) {
        convertPolyline(entity, data);
    }

    @Override
    public void convert(@NotNull final AcPolyFaceMesh entity, final T data) {
        convertPolyline(entity, data);
    }

    @Override
    public void convert(@NotNull final AcShape entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcSolid entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * Shared hook for AcText and, through convertAttrib, for attributes and attribute definitions;
     * overriding it changes all of them at once, while overriding convertAttrib separates only the
     * attribute types.
     */
    public void convertSimpleText(@NotNull AcSimpleTextBase<?> entity, T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull AcText entity, T data) {
        convertSimpleText(entity, data);
    }

    /**
     * Hook for AcAttribute and AcAttributeDefinition, by default treated as plain text.
     */
    public void convertAttrib(@NotNull final AcAttributeBase<?> entity, final T data) {
        convertSimpleText(entity, data);
    }

    @Override
    public void convert(@NotNull final AcTrace entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcAttributeDefinition entity, final T data) {
        convertAttrib(entity, data);
    }

    @Override
    public void convert(@NotNull final AcAttribute entity, final T data) {
        convertAttrib(entity, data);
    }

    @Override
    public void convert(@NotNull final AcEntitySet<?> entities, final T data) {
        for (AcEntity<?> entity : entities) {
            // Each member calls back into the overload matching its own type, so the members reach
            // the same grouping as entities converted one by one.
            entity.convert(this, data);
        }
    }

    /**
     * Catch-all overload for an entity typed only as AcEntity; it is handled as a simple entity.
     */
    @Override
    public void convert(@NotNull final AcEntity<?> entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * Lightweight polylines are routed to convertSimple, so convertPolyline never sees them.
     */
    @Override
    public void convert(@NotNull final AcLwPolyline entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcEllipse entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcSpline entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * AcMText goes straight to convertSimple and bypasses convertSimpleText, so overriding the
     * text hook does not affect it.
     */
    @Override
    public void convert(@NotNull final AcMText entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcHatch entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcHelix entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcLeader entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcLight entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * Hook for ACIS-based solids, bodies, regions and surfaces; by default handled as simple
     * entities.
     */
    public void convertAcis(@NotNull final AcAcisBasedEntity<?> entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcRegion entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcTolerance entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcMLine entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcImage entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcWipeout entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * Hook for both OLE frame types.
     */
    public void convertOle(@NotNull final AcOleBase<?> ole, final T data) {
        convertSimple(ole, data);
    }

    @Override
    public void convert(@NotNull final AcOleFrame ole, final T data) {
        convertOle(ole, data);
    }

    @Override
    public void convert(@NotNull final AcOle2Frame ole, final T data) {
        convertOle(ole, data);
    }
    @Override
    public void convert(@NotNull final AcMesh entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcMLeader entity, final T data) {
        convertSimple(entity, data);
    }

    /**
     * Hook for rays and construction lines; by default handled as simple entities.
     */
    public void convertInfinite(@NotNull final AcInfiniteLineBase<?> entity, final T data) {
        convertSimple(entity, data);
    }

    @Override
    public void convert(@NotNull final AcRay entity, final T data) {
        convertInfinite(entity, data);
    }

    @Override
    public void convert(@NotNull final AcXLine entity, final T data) {
        convertInfinite(entity, data);
    }

    @Override
    public void convert(@NotNull final Ac3dSolid entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcBody entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcExtrudedSurface entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void concert(@NotNull final AcLoftedSurface entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcPlaneSurface entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcRevolvedSurface entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcSurface entity, final T data) {
        convertAcis(entity, data);
    }

    @Override
    public void convert(@NotNull final AcSweptSurface entity, final T data) {
        convertAcis(entity, data);
    }
}
