package de.torrino.ac.model.standard.spatial;

import java.util.List;

import unnamed.Vector3;

/**
 * Events are ordered by the 3D position of their vertex, x then y then z, not by parameter. Equal
 * positions compare as 0. Comparing with anything but a ClipEvent throws ClassCastException.
 */
public class ClipEvent implements Comparable {
    /**
     * The current path.
     */
    final List<PathNode> contour;
    /**
     * Non-rounded parameter of the event position (considering entering)
     */
    final double parameter;
    /**
     * {@code true} if the path is entering the clip region. {@code false} otherwise.
     */
    final boolean entering;
    /**
     * This node is to be added or removed from this path.
     */
    final PathNode vertex;

    /**
     * parameter is in node-index units of the contour. stitchContours uses its floor and ceil as
     * the neighbouring node indices.
     */
    protected ClipEvent(List<PathNode> path, double parameter, boolean entering, PathNode vertex) {
        this.contour = path;
        this.parameter = parameter;
        this.entering = entering;
        this.vertex = vertex;
    }

    public int compareByPosition(ClipEvent o) {
        Vector3 v = this.vertex.second;
        Vector3 w = o.vertex.second;
        int x = Double.compare(v.x, w.x);
        if (x == 0) {
            x = Double.compare(v.y, w.y);
            if (x == 0) {
                x = Double.compare(v.z, w.z);
            }
        }
        return x;
    }

    @Override
    public int compareTo(Object o) {
        return compareByPosition((ClipEvent)o);
    }
}
