package de.torrino.ac.database;

/**
 * Accessor interface
 */
interface ValueAccessor {
	/**
	 * Sets the alignment for the given value.
	 * @param value the visual style whose alignment is to be modified
	 * @param align the new alignment
	 */
	void setValue(VisualStyle value, Alignment align);

	/**
	 * Retrieves the current alignment for the given value.
	 * @param value the visual style whose alignment is to be read
	 * @return the alignment
	 */
	Alignment getValue(VisualStyle value);
}
