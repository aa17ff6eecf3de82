package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.LayerRecord;
import de.torrino.util.measure.Measure;

import java.util.Collection;

import unnamed.Clip;

/**
 * A node showing a space through a camera, like a viewport or a layout.
 *
 * @see SpatialViewport
 */
public interface ViewNode extends Node {

	/**
	 * Sets whether the border of the view is drawn.
	 *
	 * @param visible {@code true} to draw the border
	 */
	void setBorderVisible(boolean visible);

	/**
	 * Sets the length of one line weight unit in the view.
	 *
	 * @param measure the line weight unit, or {@code null} to draw with the unit of the device
	 */
	void setMeasure(Measure measure);

	/**
	 * Sets the layers frozen in this view.
	 *
	 * @param frozenLayers the frozen layers; {@code null} or empty to take the layer states from
	 *                     the drawing
	 */
	void setEntries(Collection<LayerRecord> frozenLayers);

	/**
	 * Returns the area the view covers in the coordinates of its parent.
	 *
	 * @return the view area
	 */
	Clip getBounds();
}
