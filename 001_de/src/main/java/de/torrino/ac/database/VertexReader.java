/*
 * Builds mesh vertices from group codes 10, 20 and 30, writing each value into one reused Vector3
 * through mesh.setCodeValue. A code 30 value adds the vertex to the mesh. When the expected count
 * is reached, the "MESH:readHelper" context attribute is removed.
 */
package de.torrino.ac.database;

import unnamed.Vector3;
import unnamed.GroupHandler;
import unnamed.ReadContext;

/**
 * A vertex reader.
 */
class VertexReader implements GroupHandler {

    /**
     * The same instance is filled and passed to addVertex for every vertex.
     */
    private final Vector3 vertex;
    private final int expectedVertices;
    final SubDMesh mesh;

    VertexReader(SubDMesh owner, int count) {
        this.mesh = owner;
        vertex = new Vector3();
        this.expectedVertices = count;
    }

    /**
     * Reads the value into the vertex.
     *
     * @param code the group code
     * @param value the value
     * @return {@code true} if this was the last vertex, {@code false} else
     */
    boolean readValue(short code, double value) {
        mesh.setCodeValue(vertex, code, value);
        // Only code 30 adds a vertex, so a vertex is complete only if its 30 value arrives after
        // the others. Values for 10 or 20 alone just update the shared vector.
        if (code == 30) {
            // With 5 expected vertices, reading ends when addVertex returns 4.
            return mesh.addVertex(vertex) == expectedVertices - 1;
        }
        return false;
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 10:
            case 20:
            case 30:
                if (readValue(code, value)) {
                    context.removeAttribute("MESH:readHelper");
                }
                return true;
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
