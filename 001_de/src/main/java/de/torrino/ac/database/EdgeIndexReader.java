/*
 * Reads group-code 90 integers in pairs and adds each pair to the owning mesh as an edge, the
 * first value as start index. Every other group code and value type is declined by returning
 * false. When the mesh holds the expected number of edges, the reader removes the
 * "MESH:readHelper" context attribute.
 */
package de.torrino.ac.database;

import unnamed.GroupHandler;
import unnamed.ReadContext;

/**
 * An edge index reader.
 */
class EdgeIndexReader implements GroupHandler {

    private final int[] pair;
    /**
     * Number of indices held in pair, 0 or 1 between calls, and reset to 0 after each completed
     * edge.
     */
    private int pairCount;
    private final int expectedEdges;
    final SubDMesh mesh;

    EdgeIndexReader(SubDMesh owner, int count) {
        this.mesh = owner;
        this.expectedEdges = count;
        pair = new int[2];
    }

    @Override public boolean onDouble(short code, double value, ReadContext context) {
        return false;
    }

    @Override public boolean onShort(short code, short value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        switch (code) {
            case 90:
                pair[pairCount++] = value;
                if (pairCount == 2) {
                    mesh.addEdge(pair[0], pair[1]);
                    pairCount = 0;
                    // This compares the mesh's total edge count, so edges already in the mesh
                    // count too; e.g. with 3 expected and none before, the third complete pair
                    // ends reading.
                    if (mesh.edges.size() == expectedEdges) {
                        context.removeAttribute("MESH:readHelper");
                    }
                }
                return true;
            default:
                return false;
        }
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
