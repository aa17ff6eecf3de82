package unnamed;

import java.util.Iterator;

/**
 * A node in a layer chain (for computing the chain hull).
 */
class HullNode implements Iterable<HullNode> {
    final double x;
    final double y;
    HullNode prev;
    HullNode next;

    /**
     * Creates a new node with the given position.
     *
     * @param x the x coordinate of the new node
     * @param y the y coordinate of the new node
     */
    HullNode(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Removes this node from the chain if the chain does not turn in the expected direction here.
     *
     * @param right the orientation of the chain to keep
     * @return <code>true</code> if <code>this</code> was removed
     */
    public boolean removeIfReflex(boolean right) {
        // The ends of a chain are never removed.
        if (prev == null || next == null) {
            return false;
        }
        double vx1 = (x - prev.x);
        double vy1 = (y - prev.y);
        double vx2 = (next.x - x);
        double vy2 = (next.y - y);
        // The cross product of the incoming and outgoing edges. With right set, only strictly
        // positive turns are kept, otherwise only strictly negative ones, and collinear nodes are
        // always removed.
        double det = vx1 * vy2 - vx2 * vy1;
        if (right ? det > 0 : det < 0) {
            return false;
        }
        // The removed node keeps its own prev and next, so a caller can still step from it.
        prev.next = next;
        next.prev = prev;
        return true;
    }

    public HullNode last() {
        if (next == null) {
            return this;
        }
        // This is recursive, so the depth equals the number of following nodes.
        return next.last();
    }

    @Override
    public Iterator<HullNode> iterator() {
        return new HullNodeIterator(this);
    }
}
