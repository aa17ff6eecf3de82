/*
 * Collapses the visitor callbacks for ACIS based entity kinds into one method. Each of the nine
 * default visit overloads (3D solid, body, region and six surface kinds) hands its entity
 * unchanged to visitAcisEntity, so an implementer writes only that method and overrides a single
 * overload only where one kind needs its own handling.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Interface to handle {@link AcAcisBasedEntity}s instances.
 */
public interface GroupAcisBasedEntityVisitor extends AcEntityVisitor {

    /**
     * Called for any {@link AcAcisBasedEntity}.
     * @param entity the ACIS based entity
     */
    void visitAcisEntity(@NotNull AcAcisBasedEntity<?> entity);

    /**
     * Each of these entity types is accepted as an AcAcisBasedEntity, so the call widens to the
     * shared parameter type.
     */
    @Override
    default void visit(@NotNull Ac3dSolid entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcBody entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcExtrudedSurface entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcLoftedSurface entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcPlaneSurface entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcRegion entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcRevolvedSurface entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcSurface entity) {
        visitAcisEntity(entity);
    }

    @Override
    default void visit(@NotNull AcSweptSurface entity) {
        visitAcisEntity(entity);
    }
}
