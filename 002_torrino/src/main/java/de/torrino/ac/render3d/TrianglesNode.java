package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;

/**
 * Node representing triangles to be rendered.
 */
public interface TrianglesNode extends RenderNode {
    @NotNull
    TriangleMeshMode getTriangleMeshMode();

    /**
     * Triangles derived from this node's points according to getTriangleMeshMode().
     */
    @NotNull
    Indexable<Triangle> viewTriangles();
}
