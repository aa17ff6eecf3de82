/*
 * Deferred reader that hands the binary bytes, once their announced length is read, to the target
 * entity's setData.
 */
package de.torrino.ac.database;

class BinaryDataLoader extends BinaryDataReader<TableEntity> {
	final TableEntity owner;

	BinaryDataLoader(final TableEntity owner, final TableEntity target, final int length) {
		super(target, length);
		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	protected void setData(final TableEntity object, final byte[] data) {
		object.setData(data);
	}
}
