/*
 * Triangle mesh whose points are stored once and addressed by an index array that gives the draw
 * order. Both package constructors run points and indices through PointOptHelper.optimize; the
 * second takes the points from a triangulation transformed by the given trafo, along with its
 * combined indices, and uses Simple mode. Unordered accessors come from the base class, while the
 * ordered ones follow the index array, so a point shared by several triangles appears once per
 * use.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.db.EntityTraits;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.generics.IntIndexable;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.ShapeTriangulator;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.List;

/**
 * An indexed polygon mesh render node, that is, one that defines its actual points,
 * and their order in which to draw them.
 */
public class IndexedTriangleMeshNode extends TriangleMeshNode implements IndexedGeometryNode {
    private final int[] indices;

    IndexedTriangleMeshNode(@NotNull List<? extends IPoint3D> points, @NotNull int[] indices, @NotNull EntityTraits traits, @NotNull TriangleMeshMode mode) {
        this(PointOptHelper.optimize(points, indices), traits, mode);
    }

    IndexedTriangleMeshNode(@NotNull ShapeTriangulator.Triangulation triangulation, @NotNull Transformation3D trafo, @NotNull EntityTraits traits) {
        this(PointOptHelper.optimize(triangulation.getPoints(trafo), triangulation.getCombinedIndices()), traits, TriangleMeshMode.Simple);
    }

    private IndexedTriangleMeshNode(@NotNull OrderedPair<Indexable<IPoint3D>, int[]> pair, @NotNull EntityTraits traits, @NotNull TriangleMeshMode mode) {
        super(pair.first, traits, mode);
        this.indices = pair.second;
    }

    @Override
    @NotNull
    public IntIndexable getIndices() {
        return IntIndexable.viewArray(this.indices);
    }

    @Override
    @NotNull
    public Indexable<IPoint3D> getOrderedPoints() {
        // Size and points view are captured once, while each get still looks up the index array.
        final int size = this.indices.length;
        final Indexable<IPoint3D> points = this.getPoints();
        return new Indexable.Base<IPoint3D>() {
            @Override
            public IPoint3D get(int index) {
                // With indices {0,1,2,2,1,3}, ordered position 3 returns point 2.
                return points.get(IndexedTriangleMeshNode.this.indices[index]);
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Override
    public int getNumOrderedPoints() {
        // Counts index entries, not unique points: two triangles sharing an edge give 6 here,
        // while getNumPoints gives 4.
        return this.indices.length;
    }

    @Override
    public void accept(@NotNull RenderNodeVisitor visitor) {
        visitor.visit(this);
    }
}
