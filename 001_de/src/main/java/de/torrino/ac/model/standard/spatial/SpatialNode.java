package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Binding;

import unnamed.DrawElement;

/**
 * A drawable element with a transformer and a binding, flat (2D, {@link #isLeaf()}) or not.
 */
public interface SpatialNode extends DrawElement {

	boolean isLeaf();

	Node getTransformer();

	Binding getBinding();

}
