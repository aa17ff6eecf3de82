package de.torrino.ac.database;

public interface LayerSetter extends BlockProvider {

	/**
	 * Takes an EntityTransform; this is the only method added to BlockProvider.
	 */
	void setLayer(EntityTransform lineType);
}
