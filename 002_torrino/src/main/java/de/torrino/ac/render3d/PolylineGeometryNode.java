/*
 * Connected polyline whose stored points are taken in order, with each neighbouring pair forming
 * one segment, so n points give n - 1 segments.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.param.LineSegment3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.TrafoUtil;

import java.util.List;

/**
 * A renderable polyline.
 */
public class PolylineGeometryNode extends AbstractGeometryRenderNode implements LineSegmentsRenderNode {
    PolylineGeometryNode(@NotNull List<IPoint3D> points, @NotNull EntityTraits traits) {
        super(points, traits);
    }

    PolylineGeometryNode(@NotNull Indexable<IPoint3D> indexable, @NotNull EntityTraits traits) {
        super(indexable, traits);
    }

    @Override
    public void requestStatistics(@NotNull Render3DCreator.Statistics statistics) {
        statistics.addLineSegments(this.points.size() - 1);
    }

    @NotNull
    @Override
    public Indexable<LineSegment3D> viewSegments() {
        // Fewer than two points cannot form a segment, so an empty view is returned; for points A,
        // B, C, segment 0 is A-B and segment 1 is B-C, built on demand.
        return this.points.size() < 2 ? Indexable.emptyIndexable() :
                Indexable.viewByIndex(this.points.size() - 1, n -> new LineSegment3D(
                        this.points.get(n), this.points.get(n + 1))
                );
    }

    /**
     * Needs at least four points: A, B, C, A has three segments and returns to its start, while A,
     * B, A is not counted as closed.
     */
    public boolean isClosed() {
        // closed if there are more than 2 segments and the end point returns to the start point
        return this.points.size() > 3 && TrafoUtil.equals(this.points.get(0), this.points.get(this.points.size() - 1));
    }

    @Override
    public void accept(final @NotNull RenderNodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isValid() {
        // Two points make one segment, the least that can be drawn.
        return points.size() >= 2;
    }

    @NotNull
    @Override
    protected AbstractGeometryRenderNode withPoints(@NotNull Indexable<IPoint3D> points) {
        return new PolylineGeometryNode(points, this.traits);
    }
}
