package de.torrino.ac.database;

import unnamed.GroupValue;
import unnamed.ObjectValue;

/**
 * Copy callback of a handle value kept by an {@link ExtDataEntity}: once the referenced object is
 * copied, the placeholder at the index gets a reference to the copy.
 */
class ExtDataHandleCopier implements ObjectCopier
{
	final ExtDataEntity<?> owner;
	final int index;
	final GroupValue value;

	/**
	 * index must still address the placeholder in owner's extData when copyTo runs. Values
	 * inserted or removed before it would shift the slot.
	 */
	ExtDataHandleCopier(final ExtDataEntity<?> owner, final int index, final GroupValue value)
	{
		this.owner = owner;
		this.index = index;
		this.value = value;
	}

	/**
	 * The source handle is not read. Only the copy's handle is stored.
	 */
	@Override
	public void copyTo(final Handle source, final Handle copy)
	{
		// The group code of the source value is kept; only the value becomes the copy's handle.
		owner.extData.set(index, new ObjectValue(value.getGroupCode(), copy));
	}
}
