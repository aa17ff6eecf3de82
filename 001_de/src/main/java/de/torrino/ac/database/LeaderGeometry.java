/*
 * Builds one leader's vertex list from the style resolver's points plus an end point taken from
 * the LeaderRoot, and answers LeaderPathSource queries for it. The constructor fixes vertices and
 * hooklineHorizontal once. The remaining getters ask the resolver, with the owning MultiLeader,
 * each time they are called. draw renders only the leader's content (a block or a text run), not
 * the leader path itself.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.LeaderLine;
import unnamed.LeaderRoot;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * Wrapping class for a leader (from an {@link LeaderRoot}) entity with all actual points.
 *
 */
class LeaderGeometry implements LeaderPathSource {
    private final MultiLeader content;
    private final LeaderRoot geometry;
    private final LeaderLine styleResolver;
    private final List<Point2> vertices;
    private final boolean hooklineHorizontal;

    public LeaderGeometry(MultiLeader content, LeaderRoot geometry, LeaderLine styleResolver) {
        this.content = content;
        this.geometry = geometry;
        this.styleResolver = styleResolver;

        vertices = new ArrayList<>(styleResolver.pointCount() + 2);
        vertices.addAll(styleResolver.getPoints());
        switch (styleResolver.getType(content)) {
            case Invisible:
                // Invisible leaders are rejected outright, so callers must not construct a
                // geometry for them.
                throw new IllegalArgumentException("Leaader Type must not be Invisible!");
            case Straight:
                // A straight leader gains the last leader point only when the root has one;
                // otherwise the resolver's points stand alone.
                if (geometry.hasLastLeaderPoint()) {
                    vertices.add(geometry.getLastLeaderPoint());
                }
                break;
            case Spline:
                // what to do?
                if (geometry.hasLastLeaderPoint()) {
                    // A spline leader gets one extra point: the last leader point plus the dogleg
                    // vector divided by the dogleg length.
                    double scale = geometry.getDoglegLength();
                    // A zero or negative length adds nothing, which also avoids dividing by zero.
                    if (scale > 0) {
                        vertices.add(geometry.getLastLeaderPoint().plus(geometry.getDoglegVector().divide(scale)));
                    }
                }
                break;
        }

        // True when the vector from the second vertex to the first has a non-negative dot product
        // with the dogleg vector. For example, first (0,0), second (5,0) and dogleg (1,0) give a
        // dot product of -5, so the result is false. With fewer than two vertices it defaults to
        // true.
        if (vertices.size() > 1) {
            Point2 a = vertices.get(0);
            Point2 b = vertices.get(1);
            hooklineHorizontal = b.vectorTo(a).dot(geometry.getDoglegVector()) >= 0;
        } else {
            hooklineHorizontal = true;
        }
    }

    @Override
    public boolean hasVertices() {
        // This answers from the resolver's point data, not from the vertices list, which may also
        // hold the appended end point.
        return styleResolver.hasPoints();
    }

    @Override
    public boolean hasArrowHead() {
        // A zero arrow size means no arrowhead.
        return styleResolver.getArrowHeadSize(content) != 0;
    }

    @Override
    public boolean isSplinePath() {
        // todo: what exatly does this mean?
        return styleResolver.getType(content) == LeaderLineStyle.Spline;
    }

    @Override
    public boolean isHooklineHorizontal() {
        // todo: see isLocked()
        return hooklineHorizontal;
    }

    @Override
    public List<Point2> getVertices() {
        return vertices;
    }

    @Override
    public Vec3 getHorizontalDirection() {
        return geometry.getDoglegVector();
    }

    @Override
    public Block getArrowHeadBlock() {
        return styleResolver.getArrowHeadBlockObject(content);
    }

    @Override
    public double getEffectiveArrowSize() {
        return styleResolver.getArrowHeadSize(content);
    }

    public void draw(BoundingBox box, Transform3D trans) {
        // Missing content is skipped silently: a null block or text run, or the None type, draws
        // nothing.
        switch (content.getContentType()) {
            case Block: {
                BlockContent block = content.getBlockContent();
                if (block != null) {
                    block.draw(box, trans);
                }
                break;
            }
            case MText:
            case Tolerance: {
                // this should be an MText or a tolerance
                TextRun run = content.getTextRun(null);
                if (run != null) {
                    run.draw(box, trans);
                }
                break;
            }
            case None: {
                // this may happen
                break;
            }
        }

    }
}
