/*
 * Builds faces from group-code 90 integers: the first value of a face is its vertex count, and the
 * following values are its vertex indices. Once a face has all its indices, the array goes to
 * mesh.addFace. A negative count throws IllegalArgumentException. Reading ends by removing the
 * "MESH:readHelper" context attribute.
 */
package de.torrino.ac.database;

import java.util.Arrays;

import unnamed.GroupHandler;
import unnamed.ReadContext;

/**
 * A face index reader.
 */
class FaceIndexReader implements GroupHandler {

    private static final int INITIAL_FACE_CAPACITY = 4;

    private int index;
    private int faceSize;
    /**
     * Null between faces; a non-null array means a face is being filled.
     */
    private int[] faceIndices;
    private int faceCount;
    private final int expectedFaces;
    final SubDMesh mesh;

    FaceIndexReader(SubDMesh owner, int count) {
        this.mesh = owner;
        this.expectedFaces = count;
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
                // Counts every code-90 value, counts and indices alike, and this total is what is
                // compared with expectedFaces.
                ++faceCount;
                if (faceIndices == null) {
                    if (value < 0) {
                        throw new IllegalArgumentException("Invalid face vertex count: " + value);
                    }
                    index = 0;
                    faceSize = value;
                    // Starts with at most four slots; e.g. a triangle gets an array of 3 that
                    // never grows.
                    faceIndices = new int[Math.min(value, INITIAL_FACE_CAPACITY)];
                } else {
                    if (index == faceIndices.length) {
                        faceIndices = Arrays.copyOf(faceIndices, nextCapacity(faceIndices.length));
                    }
                    faceIndices[index++] = value;
                    if (index == faceSize) {
                        mesh.addFace(faceIndices);
                        if (faceCount == expectedFaces) {
                            context.removeAttribute("MESH:readHelper");
                        } else {
                            index = 0;
                            // The next face gets a fresh array, so the one given to addFace is not
                            // written again here.
                            faceIndices = null;
                        }
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Doubles the length, at least 4 and at most faceSize; e.g. for 6 indices the array grows from
     * 4 to min(6, max(4, 8)) = 6. Long arithmetic keeps the doubling from overflowing.
     */
    private int nextCapacity(int currentLength) {
        return (int) Math.min((long) faceSize, Math.max((long) INITIAL_FACE_CAPACITY, 2L * currentLength));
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
