package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;

/**
 * A render node for geometry, which is, points that build some shape.
 */
public interface GeometryRenderNode extends RenderNode {
    /**
     * Returns the traits of the original DXF entity that created this node.
     *
     * @return the original entity traits, never {@code null}
     */
    @NotNull
    EntityTraits getTraits();

    /**
     * Returns an (unordered) view of all the points.
     * Should be derived from a set or similar to eliminate duplicates.
     *
     * @return the points
     */
    @NotNull
    Indexable<IPoint3D> getPoints();

    /**
     * Returns the number of (unique) points.
     *
     * @return the number of points
     */
    int getNumPoints();

    /**
     * Returns an (ordered) view of the points
     * in the order they would have get passed when the geometry
     * was drawn. Might contain duplicates. The default implementation
     * simply delegates to {@link #getPoints()}.
     *
     * @return the points
     */
    @NotNull
    Indexable<IPoint3D> getOrderedPoints();

    /**
     * Returns the (total) number of points the geometry consists of.
     * The default implementation simply delegates to {@link #getNumPoints()}.
     *
     * @return the number of points
     */
    int getNumOrderedPoints();
}
