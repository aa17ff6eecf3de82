package de.torrino.ac.database;

public interface LayerSetter extends BlockProvider {

	/**
	 * Takes a LinetypeTableRecord; this is the only method added to BlockProvider.
	 */
	void setLayer(LinetypeTableRecord lineType);
}
