package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;

/**
 * One overload per concrete node class, chosen by each node's accept; a new node type needs its
 * own method here.
 */
public interface RenderNodeVisitor {
    void visit(@NotNull GroupRenderNode node);

    void visit(@NotNull PointsGeometryNode node);

    void visit(@NotNull PolylineGeometryNode node);

    void visit(@NotNull IndexedLineSegmentsGeometryNode node);

    void visit(@NotNull TriangleMeshNode node);

    void visit(@NotNull IndexedTriangleMeshNode node);


    /**
     * Utility method - lets the given visitor visit all nodes in the given iterable.
     *
     * @param nodes   iterable with the nodes to visit
     * @param visitor the visitor implementation
     */
    static void visitAll(@NotNull Iterable<RenderNode> nodes, @NotNull RenderNodeVisitor visitor) {
        // Visits only the given nodes; descending into groups is up to the visitor.
        nodes.forEach(node -> node.accept(visitor));
    }
}
