package de.torrino.ac.db;

/**
 * Object which has a layer.
 */
public interface LayeredObject {
	/**
	 * Nullability of the result is not declared here.
	 */
	AcLayer getLayer();
}
