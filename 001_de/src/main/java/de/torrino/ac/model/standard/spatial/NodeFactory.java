package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Glyph;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.RasterImageDef;

import java.awt.Shape;

import unnamed.Color2;
import unnamed.DrawableShape;
import unnamed.NodeKey;
import unnamed.NodeKeyMap;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * Creates the {@link Node}s of the spatial model.
 *
 * @see DefaultNodeFactory
 */
public interface NodeFactory {

	/**
	 * Creates a group whose children are placed by a transform.
	 *
	 * @param matrix          the transform of the children
	 * @param initialCapacity the expected number of children
	 * @return the new group
	 */
	NodeGroup newTransformedGroup(Transform3D matrix, int initialCapacity);

	/**
	 * Creates a group whose children are placed by a transform and which is clipped as a whole.
	 *
	 * @param matrix          the transform of the children
	 * @param initialCapacity the expected number of children
	 * @return the new group
	 */
	NodeGroup newClippedGroup(Transform3D matrix, int initialCapacity);

	/**
	 * Creates a named group, e.g. the content of a block.
	 *
	 * @param name            the name
	 * @param text            the label
	 * @param matrix          the transform of the children
	 * @param initialCapacity the expected number of children
	 * @return the new group
	 */
	NodeGroup newTextElement(String name, String text, Transform3D matrix, int initialCapacity);

	/**
	 * Creates a group labelled with a text.
	 *
	 * @param text the label
	 * @return the new group
	 */
	NodeGroup newLabelElement(String text);

	/**
	 * Creates an open polyline.
	 *
	 * @param size the expected number of vertices
	 * @return the new polyline
	 */
	VertexList newIndexElement(int size);

	/**
	 * Creates a ray or an infinite line.
	 *
	 * @param origin      the base point
	 * @param translation the direction
	 * @param rayZ        {@code true} for a ray
	 * @return the new node
	 */
	Node newEdgeElement(Point2 origin, Vec3 translation, boolean rayZ);

	/**
	 * Creates a closed polygon.
	 *
	 * @param unitCount the expected number of vertices
	 * @param open      {@code true} to fill the polygon in fill mode
	 * @return the new polygon
	 */
	VertexList newIndexedRangeElement(int unitCount, boolean open);

	/**
	 * Creates a node which builds its content from a line definition for each line type scale.
	 *
	 * @param path  the line definition
	 * @param units the line type scale
	 * @param flat  {@code true} if the line type pattern is not scaled
	 * @param fill  {@code true} to fill closed lines
	 * @return the new node
	 */
	Node newBufferedElement(Protoline path, double units, boolean flat, boolean fill);

	/**
	 * Creates a node for a closed line definition.
	 *
	 * @param group the line definition
	 * @param fill  {@code true} to fill the line
	 * @return the new node
	 */
	Node newOrderedGroupElement(Protoline group, boolean fill);

	/**
	 * Creates a node for an open line definition.
	 *
	 * @param group the line definition
	 * @return the new node
	 */
	Node newGroupElement(Protoline group);

	/**
	 * Creates a node for a shape.
	 *
	 * @param shape the shape
	 * @param fill  {@code true} to fill the shape
	 * @return the new node
	 */
	Node newShapeElement(Shape shape, boolean fill);

	/**
	 * Creates a node for a placed shape.
	 *
	 * @param sh the shape
	 * @return the new node
	 */
	Node newPathElement(DrawableShape<?> sh);

	/**
	 * Creates a node for a text.
	 *
	 * @param text the text
	 * @return the new node
	 */
	Node newWrapperElement(Glyph text);

	/**
	 * Creates a node for a raster image.
	 *
	 * @param image                the image definition
	 * @param clipElement          the node drawn while no image is loaded
	 * @param clip                 the clip outline, or {@code null}
	 * @param filterFlags          the transparency
	 * @param applyLocalVisibility {@code true} if the clip outline is drawn
	 * @return the new node
	 */
	Node newStyledShapeElement(RasterImageDef image, Node clipElement, Shape clip, int filterFlags, boolean applyLocalVisibility);

	/**
	 * Creates a node for a loaded image.
	 *
	 * @param image       the image
	 * @param clipElement the node drawn while no image is loaded
	 * @param filterFlags the transparency
	 * @return the new node
	 */
	Node newStyledElement(Color2 image, Node clipElement, int filterFlags);

	/**
	 * Creates an image node with only a clip outline.
	 *
	 * @param clip the clip outline
	 * @return the new node
	 */
	Node newDefaultShapeElement(Shape clip);

	/**
	 * Creates a view of a space through a camera.
	 *
	 * @param name      the view name
	 * @param children  the viewed space
	 * @param layerData the layer the space is drawn with
	 * @param parent    the camera
	 * @return the new view
	 */
	ViewNode newLayerElement(String name, Node children, LayerRecord layerData, StatefulDrawTarget parent);

	/**
	 * Creates a node which draws one of two nodes, chosen by the fill mode of the drawing key.
	 *
	 * @param normal         the node drawn in fill mode
	 * @param reverseNormals the node drawn otherwise
	 * @param flag           the fill mode used when the key sets none
	 * @return the new node
	 */
	Node newPairElement(Node normal, Node reverseNormals, boolean flag);

	/**
	 * Creates a node which draws its child only where a filter accepts it.
	 *
	 * @param filter   the filter
	 * @param children the child
	 * @return the new node
	 */
	Node newFilteredElement(NodeKeyMap<NodeKey, Node> filter, Node children);
}
