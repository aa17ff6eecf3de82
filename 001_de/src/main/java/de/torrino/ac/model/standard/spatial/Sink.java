package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.Document;

import unnamed.Transform3D;

/**
 * Receives the nodes the {@link SpatialModelConverter} creates from the entities of a space or
 * block.
 */
public interface Sink {

	/**
	 * Takes a converted node.
	 *
	 * @param node the node, ignored if {@code null}
	 */
	void accept(Node node);

	/**
	 * A plain sink collects nodes that are shared, like the contents of a block, so the transform
	 * they are drawn with is not known while they are converted.
	 *
	 * @return {@code true} if the nodes are shared
	 */
	boolean isPlain();

	/**
	 * @return the transform from the coordinates of the nodes to the coordinates of the drawing
	 */
	Transform3D getTransform();

	/**
	 * @return the drawing being converted
	 */
	Document getDocument();
}
