package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Dict;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

/**
 * Basic interface for all render nodes in the tree.
 */
public interface RenderNode {
    /**
     * Adds the contents of this node to the given bounding box.
     *
     * @param bounds the bounds to amend by this nodes' contents.
     */
    void addBounds(@NotNull VariableBounds3D bounds);

    /**
     * Calculates and returns the bounds of this node.
     *
     * @return the bounds, never {@code null}
     */
    @NotNull
    default BoundingBox3D getBounds() {
        // A fresh box each call, so the bounds are recomputed and reflect later transforms.
        BoundingBox3D bounds = new BoundingBox3D();
        // Groups fill the box from all their sub nodes, so this also covers nested contents.
        this.addBounds(bounds);
        return bounds;
    }

    /**
     * Transforms this node (and all of its sub-nodes) by the given transformation.
     *
     * @param trafo the trafo to apply
     */
    void transform(@NotNull Transformation3D trafo);

    /**
     * Puts user data into this render node's data map.
     *
     * @param key      the User Data key
     * @param userData some User Data to be stored
     */
    void putUserData(@NotNull String key, @NotNull Object userData);

    /**
     * Returns a read-only view of this node's User Data map.
     *
     * @return the User Data
     */
    @NotNull
    Dict<String, Object> getUserData();

    /**
     * Asks the node to fill in the given rendering {@code Statistics} with his information.
     *
     * @param statistics the statistics to be filled up
     */
    void requestStatistics(@NotNull Render3DCreator.Statistics statistics);

    /**
     * Accepts a {@link RenderNodeVisitor Visitor} which allows him to visit the given node's type.
     *
     * @param visitor the visitor
     */
    void accept(@NotNull RenderNodeVisitor visitor);

    /**
     * Predicate whether this node does contain contents, that is, anything
     * that would get actually be drawn.
     *
     * @return {@code true} if the node does contain data to draw
     */
    boolean isValid();
}
