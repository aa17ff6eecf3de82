/*
 * Folds the visitor callbacks for the seven dimension kinds (angular, aligned, diametric, linear,
 * ordinate and radial) into visitDimension. Each default visit overload forwards its entity
 * unchanged, so implementers write one method for all dimensions and override a single overload
 * only where one kind needs its own handling.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

public interface GroupDimensionsEntityVisitor extends AcEntityVisitor {

    /**
     * Handle any dimension.
     * @param dimension the dimension
     */
    void visitDimension(@NotNull AcDimension<?> dimension);

    @Override
    default void visit(@NotNull Ac2LineAngularDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(@NotNull Ac3PointAngularDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(@NotNull AcAlignedDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(@NotNull AcDiametricDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(@NotNull AcLinearDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(@NotNull AcOrdinateDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(@NotNull AcRadialDimension entity) {
        visitDimension(entity);
    }
}
