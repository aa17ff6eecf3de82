package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * A converter that reduces the number of visitor methods
 * by calling the following methods when appropriate
 * <ul>
 *     <li>{@link #convertSimple(AcEntity, Object)}</li>
 *     <li>{@link #convertPolyline(AcPolyline, Object)}</li>
 *     <li>{@link #convertSimpleText(AcSimpleTextBase, Object)}</li>
 * </ul>
 * The user only needs to override {@code convertSimple} and {@code convertPolyline}.
 */
public abstract class GroupingAcConverter<T> implements AcConverter<T> {

    // ************************************
    // Item group.
    // ************************************

    /**
     * Handle any entity.
     * @param entity the entity
     * @param object optional object
     */
    public abstract void convertSimple(@NotNull AcEntity<?> entity, T object);

    /**
     * Handle a polyline.
     * @param polyline the polyline entity
     * @param object optional object
     */
    public abstract void convertPolyline(@NotNull AcPolyline<?, ?, ?> polyline, T object);

    /**
     * Handle a simple text like a {@link AcText}.
     * Delegates to {@link #convertSimple(AcEntity, Object)} by default.
     * @param textBase the text base
     * @param object optional object
     */
    public void convertSimpleText(@NotNull AcSimpleTextBase<?> textBase, T object) {
        // Text is treated like any other simple entity unless a subclass overrides this.
        convertSimple(textBase, object);
    }

    /**
     * Handle an attribute base.
     * Delegates to {@link #convertSimpleText(AcSimpleTextBase, Object)} by default.
     * @param attributeBase the attribute base
     * @param object optional object
     */
    public void convertAttrib(@NotNull AcAttributeBase<?> attributeBase, T object) {
        // Attributes and attribute definitions go through the text step first, so overriding
        // convertSimpleText also covers them.
        convertSimpleText(attributeBase, object);
    }

    /**
     * Handle an ACIS based entity like a {@link AcBody}.
     * Delegates to {@link #convertSimple(AcEntity, Object)} by default.
     * @param acisEntity the ACIS based entity
     * @param object optional object
     */
    public void convertAcis(@NotNull AcAcisBasedEntity<?> acisEntity, T object) {
        // The grouping step lets a subclass treat all solids, bodies, regions and surfaces alike
        // with one override.
        convertSimple(acisEntity, object);
    }

    /**
     * Handle an ole base type, e.g. {@link AcOleFrame}.
     * Delegates to {@link #convertSimple(AcEntity, Object)} by default.
     * @param oleBase the ole base
     * @param object optional object
     */
    public void convertOle(@NotNull AcOleBase<?> oleBase, T object) {
        // Both OLE frame kinds pass through here before reaching convertSimple.
        convertSimple(oleBase, object);
    }

    /**
     * Handle an {@link AcInfiniteLineBase}
     * Delegates to {@link #convertSimple(AcEntity, Object)} by default.
     * @param infiniteLineBase the infinite line base entity
     * @param object optional object
     */
    public void convertInfinite(@NotNull AcInfiniteLineBase<?> infiniteLineBase, T object) {
        // Rays and construction lines are grouped here because both extend infinitely.
        convertSimple(infiniteLineBase, object);
    }

    // *****************************************************************
    // Item simple: These delegate to the group methods above, overridable.
    // *****************************************************************

    @Override
    public void convert(@NotNull Ac3dFace entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcArc entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcCircle entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcLine entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcPoint entity, T object) {
        convertSimple(entity, object);
    }

    /**
     * The polyline variants go to convertPolyline, which subclasses have to implement.
     */
    @Override
    public void convert(@NotNull AcPolyline2D entity, T object) {
        convertPolyline(entity, object);
    }

    @Override
    public void convert(@NotNull AcPolyline3D entity, T object) {
        convertPolyline(entity, object);
    }

    @Override
    public void convert(@NotNull AcPolyMesh entity, T object) {
        convertPolyline(entity, object);
    }

    @Override
    public void convert(@NotNull AcPolyFaceMesh entity, T object) {
        convertPolyline(entity, object);
    }

    @Override
    public void convert(@NotNull AcShape entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcSolid entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcText entity, T object) {
        convertSimpleText(entity, object);
    }

    @Override
    public void convert(@NotNull AcTrace entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcAttributeDefinition attributeDefinition, T object) {
        convertAttrib(attributeDefinition, object);
    }

    @Override
    public void convert(@NotNull AcAttribute attribute, T object) {
        convertAttrib(attribute, object);
    }

    @Override
    public void convert(@NotNull AcEntitySet<?> entitySet, T object) {
        // Sets are expanded and each member is dispatched by its own type, so nested entities
        // reach their group methods.
        for (final AcEntity<?> entity : entitySet) {
            // Double dispatch: the entity chooses the matching convert overload on this converter.
            entity.convert(this, object);
        }
    }

    /**
     * The catch-all overload for the general entity type goes straight to convertSimple.
     */
    @Override
    public void convert(@NotNull AcEntity<?> entity, T object) {
        convertSimple(entity, object);
    }

    /**
     * This lightweight polyline goes to convertSimple and not to convertPolyline.
     */
    @Override
    public void convert(@NotNull AcLwPolyline entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcEllipse entity, T object) {
        convertSimple(entity, object);
    }

    /**
     * Splines and helices go to convertSimple; this converter has no spline group.
     */
    @Override
    public void convert(@NotNull AcSpline entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcMText entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcHatch entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcHelix entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcLeader entity, T object) {
        convertSimple(entity, object);
    }

    /**
     * Regions are handled in the ACIS group.
     */
    @Override
    public void convert(@NotNull AcRegion entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcTolerance entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcMLine entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcImage entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcWipeout entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcOleFrame entity, T object) {
        convertOle(entity, object);
    }

    @Override
    public void convert(@NotNull AcOle2Frame entity, T object) {
        convertOle(entity, object);
    }

    @Override
    public void convert(@NotNull AcMesh entity, T object) {
        convertSimple(entity, object);
    }

    @Override
    public void convert(@NotNull AcMLeader entity, T object) {
        convertSimple(entity, object);
    }

    /**
     * Rays use the infinite line group instead of the simple handler.
     */
    @Override
    public void convert(@NotNull AcRay entity, T object) {
        convertInfinite(entity, object);
    }

    @Override
    public void convert(@NotNull AcXLine entity, T object) {
        convertInfinite(entity, object);
    }

    @Override
    public void convert(@NotNull Ac3dSolid entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcBody entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcExtrudedSurface entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcLoftedSurface entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcPlaneSurface entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcRevolvedSurface entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcSurface entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcSweptSurface entity, T object) {
        convertAcis(entity, object);
    }

    @Override
    public void convert(@NotNull AcLight entity, T object) {
        convertSimple(entity, object);
    }

}
