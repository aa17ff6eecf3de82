/*
 * Pairs a 2D source point with its transformed 3D position so clipping can work in view space
 * while keeping the matching original coordinates.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.AwtPoint2D;
import unnamed.SortPair;
import unnamed.Transform3D;
import unnamed.Vector3;

/**
 * A single node for general clipping
 */
public class PathNode extends SortPair<AwtPoint2D, Vector3> {
    public PathNode(AwtPoint2D p2d, Transform3D tf) {
        super(p2d, tf.transform(p2d));
    }

    public PathNode(double x, double y, double x3, double y3, double z3) {
        super(new AwtPoint2D(x, y), new Vector3(x3, y3, z3));
    }

    public static PathNode interpolate(PathNode loPathNode, PathNode hiPathNode, final double alpha) {
        AwtPoint2D p1 = loPathNode.first;
        AwtPoint2D p2 = hiPathNode.first;
        Vector3 v1 = loPathNode.second;
        Vector3 v2 = hiPathNode.second;
        // Both halves use the same alpha, so alpha 0.5 yields the midpoint of the 2D points and of
        // the 3D points, keeping the pair consistent.
        double x = p1.x + alpha * (p2.x - p1.x);
        double y = p1.y + alpha * (p2.y - p1.y);
        double vx = v1.x + alpha * (v2.x - v1.x);
        double vy = v1.y + alpha * (v2.y - v1.y);
        double vz = v1.z + alpha * (v2.z - v1.z);
        return new PathNode(x, y, vx, vy, vz);
    }
}
