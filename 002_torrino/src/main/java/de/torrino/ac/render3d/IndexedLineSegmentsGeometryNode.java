/*
 * Line segments stored as a point list plus an index array in which each consecutive pair of
 * indices names the two end points of one segment. The package constructor first runs raw points
 * and indices through PointOptHelper.optimize, which merges duplicate points, drops unused ones
 * and renumbers the indices, before the points reach the base class.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.param.LineSegment3D;
import de.torrino.trafo.IPoint3D;

import java.util.List;

/**
 * A {@link RenderNode} for a collection line segments, defined by a point {@link #getPoints() list}
 * and a {@link #getIndices() index list}.
 *
 * @see IndexedGeometryNode
 */
public class IndexedLineSegmentsGeometryNode extends AbstractGeometryRenderNode implements LineSegmentsRenderNode, IndexedGeometryNode {
    private int[] indices;

    IndexedLineSegmentsGeometryNode(@NotNull List<IPoint3D> points, @NotNull int[] indices, @NotNull EntityTraits traits) {
        // optimize modifies both the given list and the given array, so callers must not rely on
        // them afterwards.
        this(PointOptHelper.optimize(points, indices), traits);
    }

    private IndexedLineSegmentsGeometryNode(@NotNull OrderedPair<Indexable<IPoint3D>, int[]> pair, @NotNull EntityTraits traits) {
        super(pair.first, traits);
        this.indices = pair.second;
    }

    @NotNull
    @Override
    public IntIndexable getIndices() {
        return IntIndexable.viewArray(this.indices);
    }

    @Override
    public void requestStatistics(@NotNull Render3DCreator.Statistics statistics) {
        // Integer division ignores a trailing unpaired index; for example, 5 indices count as 2
        // segments.
        statistics.addLineSegments(this.indices.length / 2);
    }

    /**
     * Segments are created on demand from the current points, so a later transform is reflected;
     * with indices {0,1,1,2}, segment 1 joins points 1 and 2.
     */
    @NotNull
    @Override
    public Indexable<LineSegment3D> viewSegments() {
        // each pair of indices defines one segment
        return this.indices.length < 2 ? Indexable.emptyIndexable() :
                Indexable.viewByIndex(this.indices.length / 2, n -> new LineSegment3D(
                        this.points.get(this.indices[2 * n]),
                        this.points.get(this.indices[2 * n + 1]))
                );
    }

    @Override
    public void accept(@NotNull RenderNodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isValid() {
        // At least one full index pair is needed to draw a segment.
        return this.indices.length >= 2;
    }

    @NotNull
    @Override
    protected AbstractGeometryRenderNode withPoints(@NotNull Indexable<IPoint3D> points) {
        // The index array is passed on as is, and the given points skip the optimize pass because
        // the private constructor takes the pair directly.
        return new IndexedLineSegmentsGeometryNode(OrderedPair.create(points, this.indices), this.traits);
    }
}
