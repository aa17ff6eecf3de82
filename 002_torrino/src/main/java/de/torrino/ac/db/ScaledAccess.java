package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

/**
 * An interface through which an entity can be accessed together with a scale.
 *
 * @param <T> the entity type
 */
public interface ScaledAccess<T extends AcEntity<T>> {

    /**
     * Returns the non-scaled entity itself for access.
     *
     * @return the non-scaled entity
     */
    @NotNull
    T getEntity();

    /**
     * Returns the scale used for this object.
     *
     * @return the scale used
     */
    @NotNull
    AcScale getScale();

    /**
     * Adds the scaled bounds of the entity, using the given transformation.
     *
     * @param bounds the object to add the bounds to
     * @param t      the transformation to apply to scaled coordinates and add to {@code bounds}
     */
    void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D t);

    /**
     * Adds the scaled bounds of the entity.
     *
     * @param bounds the object to add the bounds to
     */
    default void addBounds(@NotNull VariableBounds3D bounds) {
        // Same as passing the identity transformation, so the bounds are the scaled coordinates
        // themselves.
        addBounds(bounds, Transformation3D.IDENTITY);
    }

    /**
     * Returns the scaled bounds of the entity, using the given transformation.
     *
     * @param t the transformation to apply to scaled coordinates
     * @return the bounds
     */
    @NotNull
    default BoundingBox3D getBounds(@NotNull Transformation3D t) {
        // Starts from a fresh box, so the result holds only the bounds of this entity.
        BoundingBox3D bounds = new BoundingBox3D();
        addBounds(bounds, t);
        return bounds;
    }

    /**
     * Returns the scaled bounds of the entity.
     *
     * @return the bounds
     */
    @NotNull
    default BoundingBox3D getBounds() {
        return getBounds(Transformation3D.IDENTITY);
    }


    /**
     * Provides a non scaled access object, so an entity can handle the scaled/non-scaled logic uniformly.
     * Bounds are those of the entity itself.
     *
     * @param e the entity to wrap
     * @param <T> the static  entity type
     * @param s the scale to return from {@link #getScale()}
     * @return base unit access object
     */
    @NotNull
    static <T extends AcEntity<T>> ScaledAccess<T> nonScaled(@NotNull T e, @NotNull AcScale s) {
        // The given scale is only reported back by getScale; the bounds are the entity's own
        // unscaled bounds.
        return new ScaledAccess<T>() {
            @Override
            @NotNull
            public T getEntity() {
                return e;
            }

            @NotNull
            @Override
            public AcScale getScale() {
                return s;
            }

            @Override
            public void addBounds(@NotNull VariableBounds3D b, @NotNull Transformation3D t) {
                // Delegates directly to the entity, so no scaling is applied before the
                // transformation t.
                e.addBounds(b, t);
            }
        };
    }

}
