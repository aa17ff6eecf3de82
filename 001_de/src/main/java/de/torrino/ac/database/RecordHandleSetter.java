package de.torrino.ac.database;

import unnamed.GroupValue;
import unnamed.ObjectValue;

/**
 * Replaces the string placeholder of a copied handle value of a {@link RecordObject} by the handle
 * of the copied object, once the copy context has created it.
 */
class RecordHandleSetter implements ObjectCopier
{
	final RecordObject<?> owner;
	/**
	 * The position of the placeholder in owner.pairs; it must still point there when copyTo runs.
	 */
	final int index;
	final GroupValue entry;

	RecordHandleSetter(final RecordObject<?> owner, final int index, final GroupValue entry)
	{
		this.owner = owner;
		this.index = index;
		this.entry = entry;
	}

	@Override
	public void copyTo(final Handle from, final Handle to)
	{
		// The group code of the source value is kept; only the value becomes the target handle.
		owner.pairs.set(index, new ObjectValue(entry.getGroupCode(), to));
	}
}
