package unnamed;

import de.torrino.util.debug.Debug;

/**
* The Class {@link Coedge} represents a coedge.
* <p>It links to its next, previous and partner nodes, to its {@link Edge},
* to a pcurve and to a further {@link Topology} entity.</p>
*
* @see Edge
* @see Vertex
*/
public class Coedge extends Topology {

    /**
     * The link to the next node.
     */
    Coedge next;

    /**
     * The link to the previous node.
     */
    Coedge previous;

    /**
     * The link to the partner node.
     */
    Coedge partner;

    /**
     * The link to the edge corresponding to this node and its partner.
     */
    Edge edge;

    /**
     * The sense of the wire node.
     */
    private boolean sense;

    /**
     * The pcurve associated with this wire node.
     */
    SatEntity loopOrWire;

    /**
     * The flags of this {@link Coedge}.
     */
    private int flags;

    /**
     * The curve reference of this {@link Coedge}.
     */
    Topology pcurve;


    /**
     * Fields are read in the exact order writeFields emits them, so both methods must change
     * together. A negative index means no link. Links to entities not read yet are filled in later
     * by a listener, so they may still be null when this method returns.
     */
    @Override
    protected void readFields(final ObjectReader h) throws SatException {
        // The inherited fields come first, matching writeFields, which also starts with the
        // superclass.
        super.readFields(h);
        final int nextIndex = h.readIndex();
        if (nextIndex < 0) {
            this.next = null;
        } else {
            // The next link is always set through the listener, even when its target has already
            // been read.
            h.bindEntity(nextIndex, new NextLinkSetter(this));
        }
        final int previousIndex = h.readIndex();
        if (previousIndex < 0) {
            this.previous = null;
        } else {
            // A null lookup means the target has not been read yet; the listener sets the field
            // once it is.
            this.previous = (Coedge) h.entityAt(previousIndex);
            if (this.previous == null) {
                h.bindEntity(previousIndex, new PreviousLinkSetter(this));
            }
        }
        final int partnerIndex = h.readIndex();
        if (partnerIndex < 0) {
            this.partner = null;
        } else {
            // An entity of another type at this index makes the cast throw ClassCastException.
            this.partner = (Coedge) h.entityAt(partnerIndex);
            if (this.partner == null) {
                h.bindEntity(partnerIndex, new PartnerLinkSetter(this));
            }
        }
        final int edgeIndex = h.readIndex();
        if (edgeIndex < 0) {
            this.edge = null;
        } else {
            this.edge = (Edge) h.entityAt(edgeIndex);
            if (this.edge == null) {
                h.bindEntity(edgeIndex, new EdgeLinkSetter(this));
            }
        }
        // Before VERSION_2_2 the sense is stored as an integer, and any positive value counts as
        // set. From then on it is a tagged flag.
        if (h.getVersion() < VERSION_2_2) {
            this.sense = (h.readInt() > 0);
        } else {
            this.sense = h.readTagged(WireProperty.SENSE);
        }
        final int pcurveIndex = h.readIndex();
        if (pcurveIndex < 0) {
            this.loopOrWire = null;
        } else {
            // Kept without a cast; accept casts it to Loop only when drawing.
            this.loopOrWire = h.entityAt(pcurveIndex);
            if (this.loopOrWire == null) {
                h.bindEntity(pcurveIndex, new PcurveLinkSetter(this));
            }
        }
        // Files older than VERSION_218_0 carry no flags, so flags stays 0 for them.
        if (h.getVersion() >= VERSION_218_0) {
            // Both version checks here must use the same thresholds as writeFields.
            this.flags = h.readInt();
        }
        final int curveIndex = h.readIndex();
        if (curveIndex < 0) {
            this.pcurve = null;
        } else {
            this.pcurve = (Topology) h.entityAt(curveIndex);
            if (this.pcurve == null) {
                h.bindEntity(curveIndex, new CurveLinkSetter(this));
            }
        }
    }

    /**
     * This mirrors readFields field by field. Keep the order and the version checks identical.
     */
    @Override
    protected void writeFields(final SatWriter pl1) {
        super.writeFields(pl1);
        pl1.writeEntity(this.next);
        pl1.writeEntity(this.previous);
        pl1.writeEntity(this.partner);
        pl1.writeEntity(this.edge);
        // Same VERSION_2_2 threshold as readFields, so a file written here reads back with the
        // same sense.
        if (pl1.getVersion() < VERSION_2_2) {
            // Writes 1 or 0, which readFields maps back through "> 0".
            pl1.writeRef(this.sense ? 1 : 0);
        } else {
            pl1.writeFlag(WireProperty.SENSE, this.sense);
        }
        pl1.writeEntity(this.loopOrWire);
        if (pl1.getVersion() >= VERSION_218_0) {
            // Flags are dropped when writing a version older than VERSION_218_0, so they read back
            // as 0.
            pl1.writeRef(this.flags);
        }
        pl1.writeEntity(this.pcurve);
    }

    /**
     * Returns the next node.
     *
     * @return the next node
     */
    public Coedge getNext() {
        // Null when there is no next link or while the listener has not set it yet.
        return this.next;
    }

    /**
     * Returns the edge of this node and its partner.
     *
     * @return the edge of this wire node and its partner
     */
    public Edge getEdge() {
        // Null for a negative edge index or while the link is still unresolved.
        return this.edge;
    }

    /**
     * Returns the sense flag of this node.
     *
     * @return {@code true}, if the sense flag is set; {@code false} otherwise
     */
    public boolean isSense() {
        return this.sense;
    }

    /**
     * Returns the start vertex of the pcurve corresponding to this {@link Coedge}.
     * Note that in general, this is not the start vertex of the {@link Edge} of this {@link Coedge}.
     *
     * @return the start vertex of the pcurve associated with this {@link Coedge}
     */
    public Vertex getStartVertex() {
        // With sense set, the node runs against its edge, so the pcurve starts at the edge's end
        // vertex. Requires a non-null edge.
        return this.sense ? this.edge.getEndVertex() : this.edge.getStartVertex();
    }

    /**
     * Returns the end vertex of the pcurve corresponding to this {@link Coedge}.
     * Note that in general, this is not the end vertex of the {@link Edge} of this {@link Coedge}.
     *
     * @return the end vertex of the pcurve associated with this {@link Coedge}
     */
    public Vertex getEndVertex() {
        // Mirrors getStartVertex: with sense set, the end is the edge's start vertex. Requires a
        // non-null edge.
        return this.sense ? this.edge.getStartVertex() : this.edge.getEndVertex();
    }

    /**
     * Returns the point of the start vertex from the pcurve corresponding to this {@link Coedge}.
     *
     * @return the point of the start vertex from the pcurve associated with this {@link Coedge}
     */
    public SatPoint getStartVertexPoint() {
        // Requires a non-null edge and start vertex.
        return getStartVertex().getVertexPoint();
    }

    /**
     * Returns the point of the end vertex from the pcurve corresponding to this {@link Coedge}.
     *
     * @return the point of the end vertex from the pcurve associated with this {@link Coedge}
     */
    public SatPoint getEndVertexPoint() {
        return getEndVertex().getVertexPoint();
    }

    /**
     * Returns the (x,y,z) coordinates of the start point of the pcurve corresponding to this {@link Coedge}.
     *
     * @return the (x,y,z) coordinates of the start point of the pcurve associated with this {@link Coedge}
     */
    public Coords3D getStartPoint() {
        return getStartVertexPoint().getPrimitive();
    }

    /**
     * Returns the (x,y,z) coordinates of the end point of the pcurve corresponding to this {@link Coedge}.
     *
     * @return the (x,y,z) coordinates of the end point of the pcurve associated with this {@link Coedge}
     */
    public Coords3D getEndPoint() {
        return getEndVertexPoint().getPrimitive();
    }

    /**
     * Returns the parent of this {@link Coedge}, the next node.
     * @see Topology#getParent
     */
    @Override
    public Topology getNextInChain() {
        // The next node doubles as the parent, so walking parents follows the loop of nodes.
        return getNext();
    }

    /**
     * Draws through the edge curve's delegate when the edge has a curve. If a cast fails or there
     * is no curve, the whole edge is drawn instead.
     */
    @Override
    public void accept(final Triangulation t) {
        try {
            // A null edge throws NullPointerException here, which the catch below does not handle.
            if (this.edge.getCurve() != null) {
                // A fresh sequence per call, so points from earlier draws never mix in.
                final PointSequence ps = new PointSequence();
                ((DelegatingCurve) this.edge.getCurve()).getDelegate().draw((Loop) this.loopOrWire, (DelegatingCurve) this.edge.getCurve(), this, ps, t.getContext());
                final Vector3[] coordinates = ps.toArray();
                // Joins consecutive points, so n points give n-1 segments. Fewer than two points
                // draw nothing.
                for (int i = 1; i < coordinates.length; i++) {
                    t.addPointEdge(new Point3(coordinates[i - 1]), new Point3(coordinates[i]));
                }
                // Returning here skips the fallback edge drawing below.
                return;
            }
        } catch (final ClassCastException cce) {
            // A cast failure is only logged, and control falls through to edge.accept.
            Debug.d(cce);
        }
        // Reached when the edge has no curve or a cast above failed.
        this.edge.accept(t);
    }

    @Override
    public String getTypeName(final int version) {
        // The same name for every version; the version is not looked at.
        return "coedge";
    }
}
