/*
 * Assigns group-code 140 values as creases to the owning mesh's edges in iteration order, one
 * value per edge. The constructor logs through Debug when the announced count differs from the
 * mesh's edge count. After the expected number of values, the reader removes the "MESH:readHelper"
 * context attribute.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.Iterator;

import unnamed.GroupHandler;
import unnamed.ReadContext;

/**
 * An Edge Reader.
 */
class EdgeReader implements GroupHandler {

    private int readCount;
    /**
     * Created in the constructor, so the edges must already be in the mesh when this reader is
     * built.
     */
    private final Iterator<SubDMeshEdge> edgeIterator;
    private final int expectedCount;
    final SubDMesh mesh;

    public EdgeReader(SubDMesh owner, int count) {
        this.mesh = owner;
        if (count != owner.edges.size()) {
            Debug.d("Different sizes for edges (%0) and crease /%1)", owner.edges.size(), count);
        }
        this.expectedCount = count;
        this.edgeIterator = owner.edges.iterator();
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 140:
                // Values beyond the number of edges are counted but assigned to nothing.
                if (edgeIterator.hasNext()) {
                    edgeIterator.next().setCrease(value);
                }
                // readCount grows even when no edge is left; e.g. with 4 expected values and 3
                // edges, the fourth value still ends reading.
                if (++readCount == expectedCount) {
                    context.removeAttribute("MESH:readHelper");
                }
                return false;
            default:
                return false;
        }
    }

    @Override public boolean onShort(short code, short value, ReadContext context) {
        return false;
    }

    @Override public boolean onInt(short code, int value, ReadContext context) {
        return false;
    }

    @Override public boolean onLong(short code, long value, ReadContext context) {
        return false;
    }

    @Override public boolean onString(short code, String value, ReadContext context) {
        return false;
    }

    @Override public boolean onBytes(short code, byte[] value, ReadContext context) {
        return false;
    }

    @Override public boolean onEnd(ReadContext context) {
        return false;
    }
}
