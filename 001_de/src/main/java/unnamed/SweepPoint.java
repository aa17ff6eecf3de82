/*
 * A point tied to an owning Contour and an index, holding the edges set as its left and right and
 * filing each into an above or below list. setLeftEdge compares this point with the edge's start,
 * and setRightEdge with the edge's end, under PathUtils.positionOrder: a result of zero or more
 * files it above, otherwise below. Replacing an edge removes the old one from the list picked by
 * the same comparison, so this relies on the old edge comparing as it did when added. The lists
 * stay null until the first add.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class SweepPoint extends Point2D.Double {
    final int index;
    final Contour owner;
    SweepEdge leftEdge;
    SweepEdge rightEdge;

    private List<SweepEdge> aboveEdges = null;
    private List<SweepEdge> belowEdges = null;

    public SweepPoint(Contour owner, int index, double x, double y) {
        super(x, y);
        this.owner = owner;
        this.index = index;
    }

    public SweepPoint(Contour owner, int index, Point2D p) {
        this(owner, index, p.getX(), p.getY());
    }

    private void addAbove(SweepEdge e) {
        if (aboveEdges == null) {
            aboveEdges = new LinkedList<>();
        }
        aboveEdges.add(e);
    }

    private void removeAbove(SweepEdge e) {
        if (aboveEdges != null) {
            aboveEdges.remove(e);
        }
    }

    private void addBelow(SweepEdge e) {
        if (belowEdges == null) {
            belowEdges = new LinkedList<>();
        }
        belowEdges.add(e);
    }

    private void removeBelow(SweepEdge e) {
        if (belowEdges != null) {
            belowEdges.remove(e);
        }
    }

    public void setLeftEdge(SweepEdge e) {
        if (leftEdge != null) {
            // The old left edge is removed from whichever list the same start comparison selects.
            if (PathUtils.positionOrder.compare(this, leftEdge.getStart()) >= 0) {
                removeAbove(leftEdge);
            } else {
                removeBelow(leftEdge);
            }
        }
        this.leftEdge = e;
        if (PathUtils.positionOrder.compare(this, e.getStart()) >= 0) {
            addAbove(e);
        } else {
            addBelow(e);
        }
    }

    public void setRightEdge(SweepEdge e) {
        if (rightEdge != null) {
            if (PathUtils.positionOrder.compare(this, rightEdge.getEnd()) >= 0) {
                removeAbove(rightEdge);
            } else {
                removeBelow(rightEdge);
            }
        }
        this.rightEdge = e;
        // The right edge is filed by its end, not its start; a tie counts as above.
        if (PathUtils.positionOrder.compare(this, e.getEnd()) >= 0) {
            addAbove(e);
        } else {
            addBelow(e);
        }
    }

    public List<SweepEdge> getAboveEdges() {
        // Once created, the live internal list is returned, so changes by callers affect this
        // point; before that Collections.emptyList is returned, which rejects changes.
        return (aboveEdges != null) ? aboveEdges : Collections.emptyList();
    }

    public List<SweepEdge> getBelowEdges() {
        return (belowEdges != null) ? belowEdges : Collections.emptyList();
    }

    public Contour getOwner() {
        return owner;
    }

    @Override
    public Object clone() {
        // The copy keeps owner, index and coordinates but starts with no edges.
        return new SweepPoint(owner, index, this.getX(), this.getY());
    }

    public int getIndex() {
        return index;
    }
}
