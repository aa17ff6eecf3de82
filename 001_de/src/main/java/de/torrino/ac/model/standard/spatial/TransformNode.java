package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

import java.util.Collection;
import java.util.List;

import unnamed.Collections2;
import unnamed.LayoutFlag;
import unnamed.NodeKey;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.TreeNode2;

/**
 * Forms the nodes of a layout tree.
 *
 */
public class TransformNode extends TreeNode2 {

	/**
	 * Also returned as the handle, so path walks can cast handles back to Node.
	 */
	private final Node transformer;
	
	/**
	 * Constructs a new node.
	 * @param nodeDeclaration the node declaration
	 * @param children child nodes
	 */
	public TransformNode(Node nodeDeclaration, Collection<? extends TreeNode2> children) {
		super(children);
		transformer = nodeDeclaration;
	}
	
	/**
	 * Constructs a new node.
	 * @param nodeDeclaration the node declaration
	 * @param children child nodes
	 */
	public TransformNode(Node nodeDeclaration, TreeNode2... children) {
		this(nodeDeclaration, Collections2.toList(children));
	}
	
	/**
	 * constructs a new leaf node.
	 * @param nodeDeclaration the node declaration
	 */
	public TransformNode(Node nodeDeclaration) {
		// A leaf node is built without any children.
		transformer = nodeDeclaration;
	}

	public Node getTransformer() {
		return transformer;
	}

	@Override
	public LayoutFlag<?> getHandle() {
		return getTransformer();
	}

	public void drawAt(NodeKey key, StatefulDrawTarget target, LayerRecord reference, Colour resolvedColour) {
		transformer.paint(key, target, new ResolvedAttributes(reference, resolvedColour));
	}

	public void drawChildren(NodeKey key, StatefulDrawTarget target) {
		final TransformNode node = this;
		final TreeNode2 firstValidParent = node.getParent();
		// A node with no parent has no reference or colour to inherit and is not drawn.
		if (firstValidParent == null) { 
			// not connected to top
			return;
		} 
		final TreeNode2[] path = node.getPath();
		
		// push relevant transforms
		int objectTransformations = 0;
		// The last path element is this node itself, so its own transform is left out and only its
		// ancestors' transforms are pushed.
		for (int pathElement = 0; pathElement < path.length - 1; pathElement++) {
			// Path elements without a Node handle contribute no transform and are not counted.
			Node pathNodePart = (Node) path[pathElement].getHandle();
			if (pathNodePart != null) {
				target.pushTransform(pathNodePart.transformedBy(Transform3D.IDENTITY));
				objectTransformations++;
			}
		}
		
		// The finally block pops exactly as many transforms as were pushed, even if drawing
		// throws, so the target's stack stays balanced.
		try {
			// draw with the parent's reference and colour
			drawAt(key, target, firstValidParent.getReference(), firstValidParent.getColour());
		} finally {
			// pop all pushed transformations again
			while (objectTransformations > 0) {
				target.popTransform();
				objectTransformations--;
			}
		}
	}
	
	/**
	 * Draws the specified node and its children.
	 * 
	 * @param node the node
	 * @param globalPosition the position in the transform to give it
	 * @param target the drawing target
	 * @param contextLayer the contextual layer
	 */
	public static void drawNode(TransformNode node, NodeKey globalPosition, StatefulDrawTarget target, LayerRecord contextLayer) {
		List<TreeNode2> subNodes = node.getChildren();
		// Leaves draw with the context layer and no fixed colour.
		if (subNodes.isEmpty()) {
			// leaf
			node.getTransformer().paint(globalPosition, target, new ResolvedAttributes(contextLayer));
		} else {
			// not a leaf
			Node nodeTransformer = node.getTransformer();
			// resolveOptions, resolveKey and resolveAttributes set up the child context. The finally
			// mergeAttributes undoes it on the outer target even when a child fails.
			LayerRecord layerReference = nodeTransformer.resolveOptions(contextLayer);
			final NodeKey localPosition = nodeTransformer.resolveKey(globalPosition);
			StatefulDrawTarget innerDrawTarget = nodeTransformer.resolveAttributes(target);
			try {
				for (TreeNode2 childNode : subNodes) {
					// Each child is assumed to be a TransformNode; any other child type throws
					// ClassCastException.
					drawNode ((TransformNode)childNode, localPosition, innerDrawTarget, layerReference);
				}
			} finally {
				nodeTransformer.mergeAttributes(innerDrawTarget, target);
			}
		}
	}

	/**
	 * Draws the last of the specified nodes, nested in the transforms of the ones before it.
	 * @param elements the nodes to draw
	 * @param globalPosition the position at which to draw
	 * @param target the target to draw on
	 * @param contextLayer the contextual layer
	 * @param fixColour the colour passed down to the nodes
	 */
	public static void drawNodes(List<TransformNode> elements, NodeKey globalPosition, StatefulDrawTarget target, LayerRecord contextLayer, Colour fixColour) {
		// The list must not be empty. Drawing starts at index 0, and each earlier node wraps the
		// ones after it.
		drawFrom (0, elements, globalPosition, target, contextLayer, fixColour);
	}
	
	private static void drawFrom(int i, List<TransformNode> elements, NodeKey globalPosition, StatefulDrawTarget target, LayerRecord contextLayer, Colour fixColour) {
		final Node transform = elements.get(i).getTransformer();

		if (i == elements.size() - 1) {
			// leaf - paint on target
			transform.paint(globalPosition, target, new ResolvedAttributes(contextLayer, fixColour));
		} else {
			LayerRecord layerReference = transform.resolveOptions(contextLayer);
			// The colour is resolved at each level, so nested nodes can override what outer nodes
			// pass down.
			fixColour = transform.resolveColor(fixColour, layerReference);

			final NodeKey localPosition = transform.resolveKey(globalPosition);
			StatefulDrawTarget innerDrawTarget = transform.resolveAttributes(target);
			try {
				drawFrom (i + 1, elements, localPosition, innerDrawTarget, layerReference, fixColour);
			} finally {
				transform.mergeAttributes(innerDrawTarget, target);
			}
		}
	}

}
