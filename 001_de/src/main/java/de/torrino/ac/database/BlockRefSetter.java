package de.torrino.ac.database;

/**
 * Sets the block reference of the associated table entity.
 */
class BlockRefSetter implements ObjectReceiver<BlockTableRecord> {
	/** The entity under modification. */
	final TableEntity owner;

	/**
	 * Called back when copying references so that the new block reference reaches the package
	 * field.
	 */
	BlockRefSetter(final TableEntity entity) {
		this.owner = entity;
	}

	/**
	 * Sets the block reference of the associated table entity.
	 *
	 * @param handleBearer the block reference.
	 */
	@Override
	public void receive(final BlockTableRecord handleBearer) {
		owner.blockRef = handleBearer;
	}
}
