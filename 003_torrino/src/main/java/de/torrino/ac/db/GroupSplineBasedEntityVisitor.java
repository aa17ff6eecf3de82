package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * A visitor for {@link AcSplineBase} instances.
 */
public interface GroupSplineBasedEntityVisitor extends AcEntityVisitor {

    /**
     * Handle a {@link AcSplineBase}.
     * @param entity the entity
     */
    void visitSplineBase(@NotNull AcSplineBase<?> entity);

    /**
     * Helices and splines both reach visitSplineBase through their shared base type.
     */
    @Override
    default void visit(@NotNull AcHelix entity) {
        visitSplineBase(entity);
    }

    @Override
    default void visit(@NotNull AcSpline entity) {
        visitSplineBase(entity);
    }
}
