package de.torrino.ac.database;

/**
 * Sets the table style of the associated entity.
 */
class TableStyleSetter implements ObjectReceiver<TableStyle> {
	/** The entity under modification. */
	final TableEntity owner;

	/**
	 * Sets the style on the copy during reference copying; it writes the package field directly.
	 */
	TableStyleSetter(final TableEntity entity) {
		this.owner = entity;
	}

	/**
	 * Sets the table style.
	 *
	 * @param handleBearer the style to set.
	 */
	@Override
	public void receive(final TableStyle handleBearer) {
		owner.tableStyle = handleBearer;
	}
}
