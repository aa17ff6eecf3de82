package de.torrino.ac.render3d;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.param.LineSegment3D;

/**
 * Node that represents line segments <em>or</em> a polyline.
 */
public interface LineSegmentsRenderNode extends RenderNode {
    /**
     * Returns a (derived real-time) view of all line segments of this node.
     *
     * @return an indexable object, never {@code null}
     */
    @NotNull
    Indexable<LineSegment3D> viewSegments();
}
