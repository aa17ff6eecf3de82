package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Countable;

/**
 * Basic callback for the {@link Render3DCreator} for adding generated nodes.
 */
public interface RenderNodeCollector {
    /**
     * Add the given render node.
     *
     * @param node the node to add
     */
    void addNode(@NotNull AbstractGeometryRenderNode node);

    /**
     * Returns a view of collected nodes.
     *
     * @return a collection of render nodes, never {@code null}, might be empty
     */
    @NotNull
    Countable<RenderNode> getNodes();
}
