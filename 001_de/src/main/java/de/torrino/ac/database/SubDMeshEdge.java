package de.torrino.ac.database;

import unnamed.Point2;

/**
 * An edge of a mesh.
 */
public class SubDMeshEdge {

    private final int startIndex;
    private final int endIndex;
    /**
     * The crease is the only value that can change; the indices are fixed for the life of the
     * edge.
     */
    private double crease;
    final SubDMesh mesh;

    /**
     * Start and end are indices into the owning mesh's vertex list; they are not checked here, so
     * a bad index fails only when a vertex is fetched.
     */
    public SubDMeshEdge(SubDMesh owner, int start, int end, double crease) {
        this.mesh = owner;
        this.startIndex = start;
        this.endIndex = end;
        this.crease = crease;
    }

    /**
     * Returns the start index in the list of vertices.
     *
     * @return the start index
     */
    public int getStart() {
        return startIndex;
    }

    /**
     * Returns the end index in the list of vertices.
     *
     * @return the end index
     */
    public int getEnd() {
        return endIndex;
    }

    public Point2 getStartVertex() {
        // The vertex is read from the mesh's list at call time, so later changes to that list show
        // through.
        return mesh.vertices.get(startIndex);
    }

    public Point2 getEndVertex() {
        return mesh.vertices.get(endIndex);
    }

    public double getCrease() {
        return crease;
    }

    public void setCrease(double crease) {
        this.crease = crease;
    }
}
