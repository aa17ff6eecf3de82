package de.torrino.ac.database;

/**
 * Accessor interface
 */
interface ValueAccessor {
	/**
	 * Sets the colour for the given value.
	 * @param value the visual style whose colour is to be modified
	 * @param align the new colour
	 */
	void setValue(VisualStyle value, Colour align);

	/**
	 * Retrieves the current colour for the given value.
	 * @param value the visual style whose colour is to be read
	 * @return the colour
	 */
	Colour getValue(VisualStyle value);
}
