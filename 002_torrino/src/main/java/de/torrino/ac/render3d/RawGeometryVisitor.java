/*
 * Flattens a render node tree into three callbacks, one each for points, line segments and
 * triangles, so subclasses see only raw geometry. Groups are descended recursively, polylines and
 * indexed segment nodes both arrive as segment views, and both mesh kinds arrive as triangle
 * views. The main method is a command-line demo: it loads each argument as a drawing, converts it
 * with Render3DCreator, prints every primitive and then the totals.
 */
package de.torrino.ac.render3d;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.param.LineSegment3D;
import de.torrino.trafo.IPoint3D;

/**
 * A visitor that just collects all points, line segements and triangles.
 */
public abstract class RawGeometryVisitor implements RenderNodeVisitor {

    protected abstract void visitPoints(@NotNull Indexable<IPoint3D> points);

    protected abstract void visitLineSegments(@NotNull Indexable<LineSegment3D> segments);

    protected abstract void visitTriangles(@NotNull Indexable<Triangle> triangles);

    @Override
    public void visit(@NotNull GroupRenderNode node) {
        // Recursion happens here because GroupRenderNode.accept only visits the group itself.
        for (RenderNode subNode : node.getSubNodes()) {
            subNode.accept(this);
        }
    }

    @Override
    public void visit(@NotNull PointsGeometryNode node) {
        // Points are passed in the order the node stores them.
        this.visitPoints(node.getPoints());
    }

    @Override
    public void visit(@NotNull PolylineGeometryNode node) {
        this.visitLineSegments(node.viewSegments());
    }

    @Override
    public void visit(@NotNull IndexedLineSegmentsGeometryNode node) {
        this.visitLineSegments(node.viewSegments());
    }

    /**
     * The indexed mesh has its own overload, and it is chosen for IndexedTriangleMeshNode because
     * that class's accept passes itself with its own static type.
     */
    @Override
    public void visit(@NotNull TriangleMeshNode node) {
        this.visitTriangles(node.viewTriangles());
    }

    @Override
    public void visit(@NotNull IndexedTriangleMeshNode node) {
        this.visitTriangles(node.viewTriangles());
    }

    public static void main(@NotNull String[] args) throws Exception {
        // Without arguments the demo prints a usage hint and exits with status 1.
        if (args.length == 0) {
            System.err.println("Need at least one argument, either a file or a URL!");
            System.exit(1);
        }

        for (String a : args) {
            // Each argument is passed to the loader as a file name or URL; a load failure
            // propagates out of main.
            Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(a);
            // A fresh creator per drawing keeps nodes from earlier arguments out of this listing.
            Render3DCreator render3DCreator = new Render3DCreator();
            render3DCreator.convert(drawing);

            RawGeometryVisitor visitor = new RawGeometryVisitor() {
                // Counters add up over all nodes of one drawing and are printed by toString.
                private int pointCount = 0;
                private int lineCount = 0;
                private int triangleCount = 0;

                @Override
                protected void visitPoints(@NotNull Indexable<IPoint3D> points) {
                    System.out.printf("\t%d point(s):\n", points.size());
                    this.pointCount += points.size();
                    points.forEach(point -> System.out.printf("\t\t%s\n", point));
                }

                @Override
                protected void visitLineSegments(@NotNull Indexable<LineSegment3D> segments) {
                    System.out.printf("\t%d line segment(s):\n", segments.size());
                    this.lineCount += segments.size();
                    segments.forEach(segment -> System.out.printf("\t\t%s\n", segment));
                }

                @Override
                protected void visitTriangles(@NotNull Indexable<Triangle> triangles) {
                    System.out.printf("\t%d triangle(s):\n", triangles.size());
                    this.triangleCount += triangles.size();
                    triangles.forEach(triangle -> System.out.printf("\t\t%s\n", triangle));
                }

                @NotNull
                @Override
                public String toString() {
                    return String.format("\tStatistics:\n\t\tPoints:        %9d\n\t\tLine Segments: %9d\n\t\tTriangles:     %9d\n",
                            this.pointCount, this.lineCount, this.triangleCount);
                }
            };

            System.out.println(drawing);
            // visitAll calls accept on each top-level node, which routes back into the matching
            // visit overload.
            RenderNodeVisitor.visitAll(render3DCreator.getNodes(), visitor);
            System.out.println(visitor);
        }
    }
}
