/*
 * Provides a converter base in which every entity-specific convert method does nothing, so a
 * subclass overrides only the entity types it needs. Only the entity-set method has a body. It
 * hands each member back to that entity, which calls the matching overload on this converter. A
 * member that is itself a set comes back to the same method, so the walk descends through nested
 * sets. The overload for the plain entity type only logs a warning, and the drawing-level method
 * starts no walk, so a subclass must begin the traversal itself.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

/**
 * A basic {@link de.torrino.ac.db.AcConverter} that ignores all entities,
 * except entity sets whose entities are converted one by one.
 * Useful as partial base implementation.
 *
 *
 */
public abstract class AbstractBasicAcConverter<T> implements AcConverter<T> {
    /**
     * Empty, so nothing is visited from the drawing unless a subclass overrides this and passes
     * sets or entities on.
     */
    @Override
    public void convert(@NotNull Drawing drawing) {
    }

    @Override
    public void convert(@NotNull Ac3dFace p3dFace, T data) {
    }

    @Override
    public void convert(@NotNull AcArc arc, T data) {
    }

    @Override
    public void convert(@NotNull AcBlock block, T data) {
    }

    @Override
    public void convert(@NotNull AcCircle circle, T data) {
    }

    @Override
    public void convert(@NotNull AcDimension<?> dimension, T data) {
    }

    @Override
    public void convert(@NotNull AcInsert insert, T data) {
    }

    @Override
    public void convert(@NotNull AcWipeout wipeout, T data) {
    }

    @Override
    public void convert(@NotNull AcLine line, T data) {
    }

    @Override
    public void concert(@NotNull AcLoftedSurface loftedSurface, T data) {
    }

    @Override
    public void convert(@NotNull AcPoint point, T data) {
    }

    @Override
    public void convert(@NotNull AcPolyline2D polyline2D, T data) {
    }

    @Override
    public void convert(@NotNull AcPolyline3D polyline3D, T data) {
    }

    @Override
    public void convert(@NotNull AcPolyMesh polyMesh, T data) {
    }

    @Override
    public void convert(@NotNull AcPolyFaceMesh polyFaceMesh, T data) {
    }

    @Override
    public void convert(@NotNull AcShape shape, T data) {
    }

    @Override
    public void convert(@NotNull AcSolid solid, T data) {
    }

    @Override
    public void convert(@NotNull AcText text, T data) {
    }

    @Override
    public void convert(@NotNull AcTrace trace, T data) {
    }

    @Override
    public void convert(@NotNull AcAttributeDefinition attributeDefinition, T data) {
    }

    @Override
    public void convert(@NotNull AcAttribute attribute, T data) {
    }

    /**
     * The data object is passed unchanged to every member, so all entities in the set and in
     * nested sets share it; an empty set produces no calls at all.
     */
    @Override
    public void convert(@NotNull AcEntitySet<?> entityBlock, T data) {
        for (AcEntity<?> entity : entityBlock.getEntities()) {
            // Double dispatch: the entity picks the overload for its own type, as Ac3dFace does
            // with converter.convert(this, data). Because this is the subclass instance, an
            // override in the subclass receives the call.
            entity.convert(this, data);
        }
    }

    @Override
    public void convert(@NotNull AcLwPolyline lwPolyline, T data) {
    }

    @Override
    public void convert(@NotNull AcEllipse ellipse, T data) {
    }

    @Override
    public void convert(@NotNull AcSpline spline, T data) {
    }

    @Override
    public void convert(@NotNull AcMText mText, T data) {
    }

    @Override
    public void convert(@NotNull AcHatch hatch, T data) {
    }

    @Override
    public void convert(@NotNull AcHelix helix, T data) {
    }

    @Override
    public void convert(@NotNull AcImage image, T data) {
    }

    @Override
    public void convert(@NotNull AcLeader leader, T data) {
    }

    @Override
    public void convert(@NotNull AcViewport viewport, T data) {
    }

    @Override
    public void convert(@NotNull AcRegion region, T data) {
    }

    @Override
    public void convert(@NotNull AcTolerance tolerance, T data) {
    }

    @Override
    public void convert(@NotNull AcMLine mLine, T data) {
    }

    @Override
    public void convert(@NotNull AcTable table, T data) {
    }

    @Override
    public void convert(@NotNull AcIdBlockReference idBlockReference, T data) {
    }

    @Override
    public void convert(@NotNull AcOleFrame oleFrame, T data) {
    }

    @Override
    public void convert(@NotNull AcOle2Frame ole2Frame, T data) {
    }

    @Override
    public void convert(@NotNull AcMesh mesh, T data) {
    }

    @Override
    public void convert(@NotNull AcMLeader mLeader, T data) {
    }

    @Override
    public void convert(@NotNull AcRay ray, T data) {
    }

    @Override
    public void convert(@NotNull AcXLine xLine, T data) {
    }

    @Override
    public void convert(@NotNull Ac3dSolid ac3dSolid, T data) {
    }

    @Override
    public void convert(@NotNull AcBody body, T data) {
    }

    @Override
    public void convert(@NotNull AcExtrudedSurface extrudedSurface, T data) {
    }

    @Override
    public void convert(@NotNull AcPlaneSurface planeSurface, T data) {
    }

    @Override
    public void convert(@NotNull AcRevolvedSurface revolvedSurface, T data) {
    }

    @Override
    public void convert(@NotNull AcSurface surface, T data) {
    }

    @Override
    public void convert(@NotNull AcSweptSurface sweptSurface, T data) {
    }

    /**
     * Reached when an entity passes itself as the generic entity type; nothing is converted and
     * only a warning is logged, so such an entity leaves no result besides the log line.
     */
    @Override
    public void convert(@NotNull AcEntity<?> entity, T data) {
        Debug.warn("Converting simple ENTITY!");
    }
}
