package de.torrino.ac.database;

import unnamed.ObjectResolver;
import unnamed.ObjectValue;

/**
 * Read callback of a handle value kept by an {@link ExtDataEntity}: once the referenced object is
 * known, the string placeholder at the index becomes a reference to it.
 */
class ExtDataHandleResolver implements ObjectResolver
{
	final ExtDataEntity<?> owner;
	final int index;
	final short code;

	/**
	 * index must still point at the placeholder when resolve runs. code becomes the group code of
	 * the stored reference.
	 */
	ExtDataHandleResolver(final ExtDataEntity<?> owner, final int index, final short code)
	{
		this.owner = owner;
		this.index = index;
		this.code = code;
	}

	@Override
	public void resolve(final Handle handle)
	{
		owner.extData.set(index, new ObjectValue(code, handle));
	}
}
