/*
 * Clips lines, polylines and polygons to an axis-aligned rectangle and draws what is left through
 * a Graphics or a LineDrawer. Points get region codes with one x bit and one y bit. Segments whose
 * codes show no outside bit are drawn whole, and those wholly beyond one side are dropped. The
 * rest go to intersectSegment, which uses lineIntersection to find where they meet the rectangle's
 * edges. Polygons of three or more points are instead cut by clipPolygon against Boundary objects
 * for the sides their bounds cross, then handed to LineDrawer.drawPolygon. The public drawing
 * methods return false only when they drew nothing.
 */
package unnamed;

import de.torrino.geom.LineDrawer;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LineClipper {
    // Region codes: 0x01 left, 0x02 inside horizontally, 0x04 right,
    // 0x10 above, 0x20 inside vertically, 0x40 below.
    public static boolean clipLine(Graphics g, int x1, int y1, int x2, int y2, int gLeft, int gRight, int gTop, int gBottom) {
        // Each point gets exactly one x bit and one y bit, so an inside point is 0x22; in a box
        // from 0 to 10 on both axes, (-5, 3) gets 0x01 | 0x20 = 0x21 and (10, 3) gets 0x24,
        // because the right and bottom edges count as outside.
        int code1 = 0;
        int code2 = 0;

        if (x1 < gLeft) {
            code1 |= 0x01;
        } else if (x1 >= gRight) {
            code1 |= 0x04;
        } else {
            code1 |= 0x02;
        }

        if (y1 < gTop) {
            code1 |= 0x10;
        } else if (y1 >= gBottom) {
            code1 |= 0x40;
        } else {
            code1 |= 0x20;
        }

        if (x2 < gLeft) {
            code2 |= 0x01;
        } else if (x2 >= gRight) {
            code2 |= 0x04;
        } else {
            code2 |= 0x02;
        }

        if (y2 < gTop) {
            code2 |= 0x10;
        } else if (y2 >= gBottom) {
            code2 |= 0x40;
        } else {
            code2 |= 0x20;
        }

        return drawClippedLine(g, x1, y1, code1, x2, y2, code2, gLeft, gRight, gTop, gBottom);
    }

    /**
     * Takes precomputed region codes so clipPolyline can code each vertex once and reuse it for
     * both segments that share it; returns true only if a line was drawn.
     */
    protected static boolean drawClippedLine(Graphics g, int x1, int y1, int code1, int x2, int y2, int code2, int gLeft, int gRight, int gTop, int gBottom) {
        int code = code1 | code2;
        // 0x55 collects the four outside bits; if neither end has one, the segment lies inside and
        // is drawn unclipped.
        if ((code & 0x55) == 0) {
            g.drawLine(x1, y1, x2, y2);
            return true;
        } else {
            // Each test is zero only when both ends lie beyond the same side: & 3 for right, & 6
            // for left, & 0x30 for below, & 0x60 for above. For example ends coded 0x21 and 0x11,
            // both left, give 0x31, and 0x31 & 6 is 0, so nothing is drawn.
            if ((code & 3) != 0 && (code & 6) != 0 && (code & 0x30) != 0 && (code & 0x60) != 0) {
                Point[] p = intersectSegment(x1, y1, code1, x2, y2, code2, gLeft, gRight, gTop, gBottom);
                // Null means the segment misses the box although its ends differ, as with (-5, 3)
                // to (3, -5) passing outside the top-left corner of a 0 to 10 box.
                if (p != null) {
                    g.drawLine((int) p[0].getX(), (int) p[0].getY(), (int) p[1].getX(), (int) p[1].getY());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Right and bottom are derived as x + width and y + height, which the region codes treat as
     * just outside.
     */
    public static boolean drawPolyline(Graphics g, int[] xPoints, int[] yPoints, int nPoints, Rectangle rect) {
        return clipPolyline(g, xPoints, yPoints, nPoints, rect.x, rect.x + rect.width, rect.y, rect.y + rect.height);
    }

    public static boolean clipPolyline(Graphics g, int[] xPoints, int[] yPoints, int nPoints, int gLeft, int gRight, int gTop, int gBottom) {
        // An empty or negative count draws nothing; only the first nPoints entries of each array
        // are read.
        if (nPoints <= 0) {
            return false;
        }

        int[] codes = new int[nPoints];
        int code = 0;

        for (int k = 0; k < nPoints; k++) {
            if (xPoints[k] < gLeft) {
                codes[k] |= 0x01;
            } else if (xPoints[k] >= gRight) {
                codes[k] |= 0x04;
            } else {
                codes[k] |= 0x02;
            }

            if (yPoints[k] < gTop) {
                codes[k] |= 0x10;
            } else if (yPoints[k] >= gBottom) {
                codes[k] |= 0x40;
            } else {
                codes[k] |= 0x20;
            }

            // code gathers every bit seen and is used only to test whether a single point lies
            // inside.
            code |= codes[k];
        }

        // A lone point inside the box is drawn as a zero-length line; a lone point outside falls
        // through and, with no segments to loop over, returns false.
        if (nPoints == 1 && code == 0x22) {
            g.drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
            return true;
        }

        boolean someDrawn = false;

        // Each segment is clipped on its own, so parts of the polyline that leave and re-enter the
        // box are drawn as separate pieces.
        for (int k = 1; k < nPoints; k++) {
            if (drawClippedLine(g, xPoints[k - 1], yPoints[k - 1], codes[k - 1],
                                xPoints[k], yPoints[k], codes[k],
                                gLeft, gRight, gTop, gBottom)) {
                someDrawn = true;
            }
        }
        return someDrawn;
    }

    /**
     * Mirror of the Graphics overload that draws through a LineDrawer instead; the LineDrawer
     * clipPolyline relies on it.
     */
    protected static boolean drawClippedLine(LineDrawer c, int x1, int y1, int code1, int x2, int y2, int code2, int gLeft, int gRight, int gTop, int gBottom) {
        int code = code1 | code2;
        if ((code & 0x55) == 0) {
            c.drawLine(x1, y1, x2, y2);
            return true;
        } else {
            if ((code & 3) != 0 && (code & 6) != 0 && (code & 0x30) != 0 && (code & 0x60) != 0) {
                Point[] p = intersectSegment(x1, y1, code1, x2, y2, code2, gLeft, gRight, gTop, gBottom);
                if (p != null) {
                    c.drawLine((int) p[0].getX(), (int) p[0].getY(), (int) p[1].getX(), (int) p[1].getY());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same coding, single-point case and segment loop as the Graphics clipPolyline, but drawing
     * through c.
     */
    public static boolean clipPolyline(LineDrawer c, int[] xPoints, int[] yPoints, int nPoints, int gLeft, int gRight, int gTop, int gBottom) {
        if (nPoints <= 0) {
            return false;
        }

        int[] codes = new int[nPoints];
        int code = 0;

        for (int k = 0; k < nPoints; k++) {
            if (xPoints[k] < gLeft) {
                codes[k] |= 0x01;
            } else if (xPoints[k] >= gRight) {
                codes[k] |= 0x04;
            } else {
                codes[k] |= 0x02;
            }

            if (yPoints[k] < gTop) {
                codes[k] |= 0x10;
            } else if (yPoints[k] >= gBottom) {
                codes[k] |= 0x40;
            } else {
                codes[k] |= 0x20;
            }

            code |= codes[k];
        }

        if (nPoints == 1 && code == 0x22) {
            c.drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
            return true;
        }

        boolean someDrawn = false;

        for (int k = 1; k < nPoints; k++) {
            if (drawClippedLine(c, xPoints[k - 1], yPoints[k - 1], codes[k - 1],
                                xPoints[k], yPoints[k], codes[k],
                                gLeft, gRight, gTop, gBottom)) {
                someDrawn = true;
            }
        }
        return someDrawn;
    }

    /**
     * Rectangle form: right and bottom become x + width and y + height.
     */
    public static boolean fillPolygon(Graphics g, int[] xPoints, int[] yPoints, int nPoints, Rectangle rect) {
        return fillPolygon(g, xPoints, yPoints, nPoints, rect.x, rect.x + rect.width, rect.y, rect.y + rect.height);
    }

    /**
     * Wraps g in a GraphicsCanvas and passes it on with the same bounds.
     */
    public static boolean fillPolygon(Graphics g, int[] xPoints, int[] yPoints, int nPoints, int gLeft, int gRight, int gTop, int gBottom) {
        return fillPolygon(new GraphicsCanvas(g), xPoints, yPoints, nPoints, gLeft, gRight, gTop, gBottom);
    }

    public static boolean fillPolygon(LineDrawer c, int[] xPoints, int[] yPoints, int nPoints, int gLeft, int gRight, int gTop, int gBottom) {
        // Zero points draw nothing.
        if (nPoints == 0) {
            return false;
        }
        // One or two points have no area, so they are clipped as a point or segment; a negative
        // count also lands here, and clipPolyline returns false for it.
        if (nPoints < 3) {
            return clipPolyline(c, xPoints, yPoints, nPoints, gLeft, gRight, gTop, gBottom);
        }

        Polygon pg = new Polygon(xPoints, yPoints, nPoints);
        pg = clipPolygon(pg, gLeft, gRight, gTop, gBottom);
        // Null means the polygon's bounds lie wholly beyond one side.
        if (pg == null) {
            return false;
        }

        // A polygon clipped down to no vertices still reaches here and returns true.
        c.drawPolygon(pg.xpoints, pg.ypoints, pg.npoints, true);
        return true;
    }

    // Clips the polygon against each boundary it crosses in turn (Sutherland-Hodgman).
    public static Polygon clipPolygon(Polygon pg, int gLeft, int gRight, int gTop, int gBottom) {
        // An empty polygon, or one whose bounding box lies wholly beyond a side, has nothing to
        // keep, so null is returned rather than an empty polygon.
        if (pg.npoints == 0) {
            return null;
        }

        Rectangle bounds = pg.getBounds();
        if (bounds.getMaxX() < gLeft || bounds.getMinX() > gRight || bounds.getMaxY() < gTop || bounds.getMinY() > gBottom) {
            return null;
        }

        // Only sides the bounding box crosses get a Boundary, in left, right, top, bottom order;
        // each constructor gets the edge twice because the subclass and its base each store it. If
        // none is needed, the same Polygon object is returned.
        Collection boundaries = new LinkedList();
        if (bounds.getMinX() < gLeft) {
            boundaries.add(new LeftBoundary(gLeft, gLeft));
        }
        if (bounds.getMaxX() >= gRight) {
            boundaries.add(new RightBoundary(gRight, gRight));
        }
        if (bounds.getMinY() < gTop) {
            boundaries.add(new TopBoundary(gTop, gTop));
        }
        if (bounds.getMaxY() > gBottom) {
            boundaries.add(new BottomBoundary(gBottom, gBottom));
        }

        if (boundaries.isEmpty()) {
            return pg;
        }

        // One pass adds at most two points per vertex, so 2n fits a single pass; later passes can
        // still grow the lists.
        List inPoints = new ArrayList(2 * pg.npoints);
        List outPoints = new ArrayList(2 * pg.npoints);

        for (int i = 0; i < pg.npoints; i++) {
            inPoints.add(new Point(pg.xpoints[i], pg.ypoints[i]));
        }

        for (Iterator bIter = boundaries.iterator(); bIter.hasNext();) {
            Boundary b = (Boundary) bIter.next();
            // Once a pass leaves no vertices, later boundaries are skipped and an empty polygon is
            // returned.
            if (inPoints.isEmpty()) {
                break;
            }
            outPoints.clear();

            // Starting s at the last vertex makes the first step handle the closing edge from the
            // last vertex back to the first.
            Point s = (Point) inPoints.get(inPoints.size() - 1);
            boolean outFlag = !b.isInside((int) s.getX(), (int) s.getY());

            for (Iterator iter = inPoints.iterator(); iter.hasNext();) {
                Point p = (Point) iter.next();
                // Entering the inside adds the crossing and then p, staying inside adds p, leaving
                // adds only the crossing, and staying outside adds nothing.
                if (b.isInside((int) p.getX(), (int) p.getY())) {
                    if (outFlag) {
                        outFlag = false;
                        // Both intersect calls pass the outside point first. With a left edge at x
                        // = 0, s = (-4, 0) and p = (4, 8) give y = 0 + (0 + 4) * 8 / 8 = 4, so (0,
                        // 4) is added before p.
                        outPoints.add(b.intersect((int) s.getX(), (int) s.getY(), (int) p.getX(), (int) p.getY()));
                    }
                    outPoints.add(p);
                } else {
                    if (!outFlag) {
                        outFlag = true;
                        outPoints.add(b.intersect((int) p.getX(), (int) p.getY(), (int) s.getX(), (int) s.getY()));
                    }
                }
                s = p;
            }

            // Swapping makes this pass's output the next pass's input and reuses the old input
            // list as the next output buffer, which is cleared at the top of the loop.
            List<Point> tmpPoints = inPoints;
            inPoints = outPoints;
            outPoints = tmpPoints;
        }

        int[] xPoints = new int[inPoints.size()];
        int[] yPoints = new int[inPoints.size()];
        int idx = 0;

        for (Iterator iter = inPoints.iterator(); iter.hasNext();) {
            Point p = (Point) iter.next();
            xPoints[idx] = p.x;
            yPoints[idx] = p.y;
            idx++;
        }

        return new Polygon(xPoints, yPoints, inPoints.size());
    }

    /**
     * Returns the visible part of a segment as two rounded points, or null when no pair is found.
     * Bits in code mark where the ends differ, so only sides with one end on each side are
     * intersected, and an end inside the box is kept as is. Example: in a 0 to 10 box, (5, 5)
     * coded 0x22 to (15, 5) coded 0x24 gives code 0x06; the right edge yields (10, 5), so the
     * result is (5, 5) to (10, 5).
     */
    protected static Point[] intersectSegment(double x1, double y1, int code1, double x2, double y2, int code2, double gLeft, double gRight, double gTop, double gBottom) {
        int code = code1 ^ code2;
        Point p = null;
        if (code1 == 0x22) {
            // Adding 0.5 before the cast rounds non-negative coordinates to the nearest integer.
            p = new Point((int) (x1 + 0.5), (int) (y1 + 0.5));
            if (code == 0) {
                return new Point[] { p, new Point((int) (x2 + 0.5), (int) (y2 + 0.5)) };
            }
        } else if (code2 == 0x22) {
            p = new Point((int) (x2 + 0.5), (int) (y2 + 0.5));
        } else if (code == 0) {
            // Both ends outside with identical codes share one outside region, so no crossing is
            // sought.
            return null;
        }

        if ((code & 0x01) != 0) {
            Point t = lineIntersection(x1, y1, x2, y2, gLeft, gTop, gLeft, gBottom);
            if (t != null) {
                if (p == null) {
                    p = t;
                } else {
                    return new Point[] { p, t };
                }
            }
        }

        if ((code & 0x04) != 0) {
            Point t = lineIntersection(x1, y1, x2, y2, gRight, gTop, gRight, gBottom);
            if (t != null) {
                if (p == null) {
                    p = t;
                } else {
                    return new Point[] { p, t };
                }
            }
        }

        // When p already lies on the top row, bottom is tried before top, since a top crossing
        // would lie on the same row as p.
        if (p != null && p.getY() == (int) (gTop + 0.5)) {
            if ((code & 0x40) != 0) {
                Point t = lineIntersection(x1, y1, x2, y2, gLeft, gBottom, gRight, gBottom);
                if (t != null) {
                    return new Point[] { p, t };
                }
            }

            if ((code & 0x10) != 0) {
                Point t = lineIntersection(x1, y1, x2, y2, gLeft, gTop, gRight, gTop);
                if (t != null) {
                    return new Point[] { p, t };
                }
            }
        } else {
            if ((code & 0x10) != 0) {
                Point t = lineIntersection(x1, y1, x2, y2, gLeft, gTop, gRight, gTop);
                if (t != null) {
                    if (p == null) {
                        p = t;
                    } else {
                        return new Point[] { p, t };
                    }
                }
            }

            if ((code & 0x40) != 0) {
                Point t = lineIntersection(x1, y1, x2, y2, gLeft, gBottom, gRight, gBottom);
                // A bottom crossing is returned only as the second end; found alone it is dropped
                // and the method returns null.
                if (t != null && p != null) {
                    return new Point[] { p, t };
                }
            }
        }

        return null;
    }

    /**
     * Intersects the line through (x1, y1)-(x2, y2) with the boundary segment (x, y)-(x_, y_). mm
     * is the position along the boundary segment and only it is checked to lie in 0 to 1; callers
     * only test sides with one end on each side. Parallel lines give a zero denominator and null.
     * Example: (-10, 5)-(10, 5) against (0, 0)-(0, 20) gives denominator -400, mm 0.25 and point
     * (0, 5).
     */
    private static Point lineIntersection(double x1, double y1, double x2, double y2, double x, double y, double x_, double y_) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dx_ = x_ - x;
        double dy_ = y_ - y;
        double denominator = dx_ * dy - dy_ * dx;

        if (denominator != 0.0d) {
            double mm = ((x1 - x) * dy - (y1 - y) * dx) / denominator;
            if (mm >= 0.0d && mm <= 1.0d) {
                return new Point((int) (x + mm * dx_ + 0.5d), (int) (y + mm * dy_ + 0.5d));
            }
        }
        return null;
    }
}
