/*
 * Renders an ordered point list as triangles and leaves the layout to a TriangleMeshMode.
 * Statistics and the triangle view both go through the mode and use the ordered points, while
 * isValid checks the raw point count.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.trafo.IPoint3D;

import java.util.List;

/**
 * Render node for points forming triangles according to a triangle mesh mode.
 */
public class TriangleMeshNode extends AbstractGeometryRenderNode implements TrianglesNode {

    @NotNull
    private final TriangleMeshMode triangleMeshMode;

    TriangleMeshNode(@NotNull final List<IPoint3D> points, @NotNull final EntityTraits traits,
            @NotNull final TriangleMeshMode triangleMeshMode) {
        super(points, traits);
        this.triangleMeshMode = triangleMeshMode;
    }

    TriangleMeshNode(@NotNull final Indexable<IPoint3D> points, @NotNull final EntityTraits traits,
            @NotNull final TriangleMeshMode triangleMeshMode) {
        super(points, traits);
        this.triangleMeshMode = triangleMeshMode;
    }

    @Override
    @NotNull
    public TriangleMeshMode getTriangleMeshMode() {
        return triangleMeshMode;
    }

    @Override
    public void requestStatistics(@NotNull final Render3DCreator.Statistics statistics) {
        // Counts through the mode instead of calling viewTriangles, so no view is built; in Simple
        // mode, for example, 7 points add 2 triangles.
        statistics.addTriangles(triangleMeshMode.numTriangles(getNumOrderedPoints()));
    }

    @NotNull
    @Override
    public Indexable<Triangle> viewTriangles() {
        return triangleMeshMode.toTriangles(getOrderedPoints());
    }

    @Override
    public void accept(@NotNull final RenderNodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isValid() {
        // Three points is the fewest that any mode turns into a triangle, and Simple's toTriangles
        // throws below that count.
        return points.size() >= 3;
    }

    @Override
    @NotNull
    protected AbstractGeometryRenderNode withPoints(@NotNull final Indexable<IPoint3D> points) {
        // Keeps the traits and the mode, so the copy lays out its new points the same way.
        return new TriangleMeshNode(points, traits, triangleMeshMode);
    }

}
