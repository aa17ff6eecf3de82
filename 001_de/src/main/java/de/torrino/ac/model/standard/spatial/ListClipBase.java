package de.torrino.ac.model.standard.spatial;

import java.util.ArrayList;
import java.util.List;

import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vector3;

/**
 * Base for representations of polygons that are clipped against a view volume.
 */
public abstract class ListClipBase {
    /**
     * The vertices, transformed with the owner's current transform.
     */
    protected List<Vector3> vertices;
    /**
     * Vertices are private copies made in the camera's current transform at construction time.
     * Later transform changes do not update them.
     */
    final Camera owner;

    protected ListClipBase(Camera camera, List<? extends Point2> polyline) {
        owner = camera;
        // We cannot use camera.transformVertices because that would overwrite its shared cache with several polygons
        final Transform3D tf = camera.getCurrentTransform();
        vertices = new ArrayList<Vector3>(polyline.size());
        for (Point2 p : polyline) {
            Vector3 np = new Vector3(p);
            tf.transformInPlace(np);
            vertices.add(np);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Vector3> getVertices() {
        return vertices;
    }
}
