/*
 * Fills the placeholder that XRecord.onString stores at index for a handle not yet known,
 * replacing it with an ObjectValue under the saved code.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;
import unnamed.ObjectValue;

class ObjectRefResolver implements ObjectResolver
{
	final int index;
	final short code;
	final XRecord owner;

	ObjectRefResolver(final XRecord owner, final int index, final short code)
	{
		super();
		this.owner = owner;
		this.index = index;
		this.code = code;
	}

	@Override
	public void resolve(final Handle handle)
	{
		owner.entries.set(index, new ObjectValue(code, handle));
	}
}
