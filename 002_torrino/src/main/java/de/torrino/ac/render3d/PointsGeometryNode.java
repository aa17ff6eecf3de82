/*
 * Leaf node for loose points that are drawn one by one with no connection between them; statistics
 * report one entry per stored point.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;

import java.util.List;

/**
 * A simple collection of points.
 */
public class PointsGeometryNode extends AbstractGeometryRenderNode {
    PointsGeometryNode(@NotNull List<IPoint3D> points, @NotNull EntityTraits traits) {
        super(points, traits);
    }

    PointsGeometryNode(@NotNull Indexable<IPoint3D> indexable, @NotNull EntityTraits traits) {
        super(indexable, traits);
    }

    @Override
    public void requestStatistics(@NotNull Render3DCreator.Statistics statistics) {
        statistics.addPoints(this.points.size());
    }

    @Override
    public void accept(@NotNull RenderNodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isValid() {
        // A single point is enough for the node to draw something.
        return !this.points.isEmpty();
    }

    @NotNull
    @Override
    protected AbstractGeometryRenderNode withPoints(@NotNull Indexable<IPoint3D> points) {
        // Called by withPreparedPoints to build a points node from the mapped points with the same
        // traits.
        return new PointsGeometryNode(points,  this.traits);
    }
}
