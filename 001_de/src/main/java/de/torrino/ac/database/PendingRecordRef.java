package de.torrino.ac.database;

import unnamed.ObjectResolver;
import unnamed.ObjectValue;

/**
 * Replaces the empty placeholder of a handle value of a {@link RecordObject} by the reference,
 * once the object with that handle has been read.
 */
class PendingRecordRef implements ObjectResolver
{
	final RecordObject<?> owner;
	final int index;
	final short code;

	PendingRecordRef(final RecordObject<?> owner, final int index, final short code)
	{
		this.owner = owner;
		this.index = index;
		this.code = code;
	}

	@Override
	public void resolve(final Handle handle)
	{
		// Replaces the entry at index, so the list must already hold the placeholder there; its
		// size does not change.
		owner.pairs.set(index, new ObjectValue(code, handle));
	}
}
