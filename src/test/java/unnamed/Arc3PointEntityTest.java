/*
 * Checks the arc through three points as the views draw it. The arc is created, tessellated and
 * mapped by its own transform. Its points must start on the first given point and end on the
 * third, and for arcs in the xy plane the middle point must lie on the second. The tilted case
 * also runs the proxy graphics library's own three-point arc builder and compares its end points
 * with the given ones.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.torrino.ac.db.proxy.Arc3PointCommandCommand;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;

/**
 * The three point arc of proxy graphics as the views draw it (tessellated, then placed by its
 * transform).
 */
class Arc3PointEntityTest {

    @Test
    void theArcStartsAtTheFirstPointPassesTheSecondAndEndsAtTheThird() {
        // The points (5 - c, 5 ± s) lie on the radius 2 circle at angles pi - 0.1 and pi + 0.1.
        // With cos(0.1) ≈ 0.995, c ≈ 1.990 and s ≈ 0.200, so the third arc crosses angle pi
        // through (3,5).
        final double c = 2 * Math.cos(0.1), s = 2 * Math.sin(0.1);
        // around (5,5) with radius 2: counter-clockwise, clockwise, and across the 180 degree line
        final double[][] arcs = { { 7, 5, 5, 7, 3, 5 }, { 5, 7, 7, 5, 5, 3 }, { 5 - c, 5 + s, 3, 5, 5 - c, 5 - s } };
        for (double[] p : arcs) {
            final Point2 first = new Point3(p[0], p[1], 0), through = new Point3(p[2], p[3], 0), last = new Point3(p[4], p[5], 0);
            final ArcGeometry arc = Arc3PointEntity.createArc(first, through, last, ArcType.Open);
            // Tessellated points are in the arc's own frame until getPoints maps them through the
            // arc's transform into drawing coordinates.
            final List<Point2> points = arc.tessellate(36).getPoints(arc.getTransform());
            assertEquals(0, first.vectorTo(points.get(0)).length(), 1e-9, "start");
            // The middle index matches only because each second point sits halfway along its arc.
            // For example, (5,7) is 90 degrees from both (7,5) and (3,5).
            assertEquals(0, through.vectorTo(points.get(points.size() / 2)).length(), 1e-9, "middle");
            assertEquals(0, last.vectorTo(points.get(points.size() - 1)).length(), 1e-9, "end");
        }
    }

    @Test
    void anArcInATiltedPlaneStartsAtTheFirstPointAndEndsAtTheThird() {
        // three points in a plane tilted to all axes, in the viewer and the library
        final double[] p = { 3, 1, 2, 1, 4, 0, 0, 0, 5 };
        // Only the ends are compared in the tilted plane, since the second point need not sit at
        // the arc's midpoint.
        final Point2 first = new Point3(p[0], p[1], p[2]), last = new Point3(p[6], p[7], p[8]);
        final ArcGeometry arc = Arc3PointEntity.createArc(first, new Point3(p[3], p[4], p[5]), last, ArcType.Open);
        final List<Point2> points = arc.tessellate(36).getPoints(arc.getTransform());
        assertEquals(0, first.vectorTo(points.get(0)).length(), 1e-9, "viewer start");
        assertEquals(0, last.vectorTo(points.get(points.size() - 1)).length(), 1e-9, "viewer end");
        final IPoint3D start = new ImmutablePoint3D(p[0], p[1], p[2]), end = new ImmutablePoint3D(p[6], p[7], p[8]);
        // The library has its own ArcType, hence the fully qualified name.
        final List<IPoint3D> drawn = Arc3PointCommandCommand.arcFrom3Points(start, new ImmutablePoint3D(p[3], p[4], p[5]), end,
                de.torrino.ac.db.proxy.ArcType.Open).toProtoLine3D(36).getOriginalPoints();
        assertEquals(0, start.minus(drawn.get(0)).length(), 1e-9, "library start");
        assertEquals(0, end.minus(drawn.get(drawn.size() - 1)).length(), 1e-9, "library end");
    }
}
