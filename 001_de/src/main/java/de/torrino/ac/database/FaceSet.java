/*
 * Holds a face as indices into the owning mesh's vertex list. The indices are cloned on the way in
 * and out, so callers cannot change the stored array.
 */
package de.torrino.ac.database;

import unnamed.Point2;

/**
 * A face set.
 */
@SuppressWarnings("unused")
public class FaceSet {

    final int[] indices;
    final SubDMesh mesh;

    public FaceSet(SubDMesh owner, int... indices) {
        this.mesh =  owner;
        this.indices = indices.clone();
    }

    public int[] getIndices() {
        return indices.clone();
    }

    public Point2[] getVertices() {
        Point2[] result = new Point2[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = mesh.vertices.get(indices[i]);
        }
        return result;
    }

}
