package de.torrino.ac.database;

import unnamed.DrawableShape;

/**
 * ScaledDashIterator scales a non-null pen by the linetype scale.
 */
public interface DashElement {

	/**
	 * Returns the pen of this dash element.
	 *
	 * @return the pen for drawing this dash or null if there is none
	 */
	public DrawableShape<?> getPen();
}
