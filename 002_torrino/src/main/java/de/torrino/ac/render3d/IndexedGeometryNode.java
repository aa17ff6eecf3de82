package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.IntIndexable;

/**
 * An indexed geometry node, that is, one where the {@link #getPoints() points} stored in the node
 * are the raw list of points of the underlying geometry (like a vertex buffer in graphics API's),
 * and the {@link #getIndices() indices} define in which order the points are combined to line
 * segments, triangles or similar.
 */
public interface IndexedGeometryNode extends GeometryRenderNode {
    /**
     * Returns the indices that define the draw order (maybe the contents of an index buffer).
     *
     * @return the indices, never {@code null}
     */
    @NotNull
    IntIndexable getIndices();
}
