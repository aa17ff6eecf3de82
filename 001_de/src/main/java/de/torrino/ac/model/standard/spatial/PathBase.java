/*
 * Flattens a drawable shape into contours of PathNode pairs, each keeping the 2D source point
 * beside its position under the owner's current transform composed with the shape's own transform.
 * Subclasses can work on these contours; createClippedPath then rebuilds a closed even-odd path
 * from the 2D points and returns it with the combined transform, reusing the owner camera's shared
 * path object.
 */
package de.torrino.ac.model.standard.spatial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AwtPoint2D;
import unnamed.Contour;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.PathUtils;
import unnamed.Path2D;
import unnamed.Transform3D;
import unnamed.WindingRule;

/**
 * Base for clippable shape arrays.
 */
public abstract class PathBase {

    /**
     * Untransformed source shape.
     */
    private final DrawableShape<?> source;

    /**
     * Nodes, transformed in 3D view coordinates
     */
    protected List<List<PathNode>> contours;
    final Camera owner;

    /**
     * Creates the structure for path clipping.
     * @param camera the camera, used for transforming the shape to camera viewport coordinates
     * @param shape The source shape for the operation.
     */
    protected PathBase(Camera camera, DrawableShape shape) {
        owner = camera;
        source = shape;
        // Fetch list of contours
        final List<Contour> contourList = Arrays.<Contour>asList(PathUtils.flatten(shape.getShape()));
        final Transform3D tf = getTransform();
        // An empty flatten result leaves contours null, which hasContours reports as false.
        if (!contourList.isEmpty()) {
            contours = new ArrayList<List<PathNode>>(contourList.size());
            for (final Contour contour : contourList) {
                List<PathNode> nodes = new ArrayList<PathNode>(contour.size());
                for (int i = 0; i < contour.size(); i++) {
                    final AwtPoint2D p = new AwtPoint2D(contour.getPoint(i));
                    nodes.add(new PathNode(p, tf));
                }
                contours.add(nodes);
            }
        }
    }

    protected Transform3D getTransform() {
        // The shape's transform is applied first, then the camera's current transform, so nodes
        // land in view coordinates.
        return owner.getCurrentTransform().multiply(source.getTransform());
    }

    public DrawableShape<?> createClippedPath(Transform3D tf) {
        // The camera's shared path buffer is cleared and set to even-odd before refilling, so
        // contours from an earlier call are not carried over.
        owner.path.reset();
        owner.path.setWindingRule(WindingRule.EvenOdd);
        final Path2D p = owner.path;
        for (List<PathNode> contour : contours) {
            boolean isFirst = true;
            for (PathNode node : contour) {
                if (isFirst) {
                    isFirst = false;
                    // Only the untransformed 2D points go into the path; the 3D view positions are
                    // not used here.
                    p.moveTo(node.first);
                } else p.lineTo(node.first);
            }
            p.closePath();
        }
        return new DrawableShape(p, tf.multiply(getTransform()), source.isFilled());
    }

    public boolean hasContours() {
        return contours != null && !contours.isEmpty();
    }
}
