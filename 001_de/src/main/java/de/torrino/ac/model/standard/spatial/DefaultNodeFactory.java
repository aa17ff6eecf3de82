/*
 * Implements NodeFactory by building one concrete node class per method, passing most arguments
 * straight to its constructor. The two protoline group methods go further: when the protoline
 * carries shapes, they build a composite by calling newTransformedGroup and newPathElement on this
 * factory, so a subclass that overrides those methods also changes these composites.
 * newBufferedElement and newWrapperElement give the factory itself to the node they create.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Glyph;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.LinetypeSource;

import java.awt.Shape;

import unnamed.Color2;
import unnamed.DrawableShape;
import unnamed.NodeKey;
import unnamed.NodeKeyMap;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * This creator creates {@link Node} instances by using the
 * implementing classes from the spatial only
 * model package.
 *
 */
public class DefaultNodeFactory implements NodeFactory {

    /** @inheritDoc */
    @Override
    public NodeGroup newTransformedGroup(Transform3D matrix, int initialCapacity) {
        return new SpatialGroup(matrix, initialCapacity);
    }

    @Override
    public NodeGroup newClippedGroup(Transform3D matrix, int initialCapacity) {
        return new LayerFilteredGroup(matrix, initialCapacity);
    }

    @Override
    public NodeGroup newTextElement(String name, String text, Transform3D matrix, int initialCapacity) {
        return new ReferenceSpatial(name, text, matrix, initialCapacity);
    }

    @Override
    public NodeGroup newLabelElement(String text) {
        return new TextRun(text);
    }

    @Override
    public VertexList newIndexElement(int size) {
        return new PolylineEntity(size);
    }

    @Override
    public Node newEdgeElement(Point2 origin, Vec3 translation, boolean rayZ) {
        return new RayEntity(origin, translation, rayZ);
    }

    @Override
    public VertexList newIndexedRangeElement(int unitCount, boolean open) {
        return new FilledPolygonEntity(unitCount, open);
    }

    @Override
    public Node newBufferedElement(Protoline path, double units, boolean flat, boolean fill) {
        // This factory instance is handed to the cached element together with the path data.
        return new CachedElement(this, path, units, flat, fill);
    }

    @Override
    public Node newOrderedGroupElement(Protoline group, boolean fill) {
        // A filled-path node and a wide-line node are built from the same protoline and paired
        // under the caller's fill flag.
        final ConditionalSpatial result = new ConditionalSpatial(
                new FilledPathObject(group),
                new WideLineObject(group),
                fill);
        final DrawableShape[] handles = group.getShapes();
        // With no shapes, the paired node is returned directly and no enclosing group is created.
        if (handles == null) {
            return result;
        }
        // The capacity is one slot for the paired node plus one per shape; three shapes give a
        // capacity of 4.
        final NodeGroup parentGroup = newTransformedGroup(Transform3D.IDENTITY, 1 + handles.length);
        // The paired node is added before the shape nodes, so it comes first in child order.
        parentGroup.addChild(result);
        for (DrawableShape sh: handles) {
            final Node pathElement = newPathElement(sh);
            // Each shape node's line weight is overwritten with BY_BLOCK after it is created,
            // whatever newPathElement set.
            pathElement.setLineWeight(LinetypeSource.BY_BLOCK);
            parentGroup.addChild(pathElement);
        }
        return parentGroup;
    }

    @Override
    public Node newGroupElement(Protoline group) {
        // The composition is the same as in newOrderedGroupElement, but a single PolylineObject
        // takes the place of the fill-dependent pair.
        final PolylineObject result = new PolylineObject(group);
        final DrawableShape[] handles = group.getShapes();
        if (handles == null) {
            return result;
        }
        // One slot for the polyline node plus one per shape, as in newOrderedGroupElement.
        final NodeGroup parentGroup = newTransformedGroup(Transform3D.IDENTITY, 1 + handles.length);
        parentGroup.addChild(result);
        for (DrawableShape sh: handles) {
            final Node pathElement = newPathElement(sh);
            pathElement.setLineWeight(LinetypeSource.BY_BLOCK);
            parentGroup.addChild(pathElement);
        }
        return parentGroup;
    }

    /**
     * Creates a new polygon / hatch element for a JAVA shape.
     *
     * @param shape the shape.
     * @param fill  {@code true} to fill the shape.
     * @return the newly created element.
     */
    @Override
    public Node newShapeElement(Shape shape, boolean fill) {
        // The fill flag is forwarded as given; newPathElement uses the single-argument constructor
        // of the same class instead.
        return new FilledShape(shape, fill);
    }

    @Override
    public Node newPathElement(DrawableShape sh) {
        return new FilledShape(sh);
    }

    /**
     * Creates a new unit element for a text.
     *
     * @param text the text object.
     * @return the newly created element.
     */
    @Override
    public Node newWrapperElement(Glyph text) {
        return new TextElement(text, this);
    }

    @Override
    public Node newStyledShapeElement(RasterImageDef image, Node clipElement, Shape clip, int filterFlags, boolean applyLocalVisibility) {
        // The same ImageEntity class backs the three styled and default image methods, each
        // through a different constructor argument list.
        return new ImageEntity(image, clipElement, clip, filterFlags, applyLocalVisibility);
    }

    @Override
    public Node newStyledElement(Color2 image, Node clipElement, int filterFlags) {
        return new ImageEntity(image, clipElement, filterFlags);
    }

    @Override
    public Node newDefaultShapeElement(Shape clip) {
        // Builds an image entity with no image and no clip element, only the clip shape, a
        // filter-flags value of 255 and local visibility turned on.
        return new ImageEntity(null, null, clip, 255, true);
    }

    @Override
    public ViewNode newLayerElement(String name, Node children, LayerRecord layerData, StatefulDrawTarget parent) {
        return new SpatialViewport(name, children, layerData, parent);
    }

    @Override
    public Node newPairElement(Node normal, Node reverseNormals, boolean flag) {
        // This is the same ConditionalSpatial type that newOrderedGroupElement uses, built here
        // from nodes the caller supplies.
        return new ConditionalSpatial(normal, reverseNormals, flag);
    }

    @Override
    public Node newFilteredElement(NodeKeyMap<NodeKey, Node> filter, Node children) {
        return new FilteredSpatialObject(filter, children);
    }
}
