package de.torrino.ac.database;

import unnamed.GroupValue;
import unnamed.ObjectValue;

/**
 * Replaces the string placeholder at index in owner with a reference to the copied object, once
 * the copy context has copied it.
 */
class EntryHandleResolver implements ObjectCopier
{
	final int index;
	final GroupValue entry;
	final XRecord owner;

	EntryHandleResolver(final XRecord owner, final int index, final GroupValue entry)
	{
		super();
		this.owner = owner;
		this.index = index;
		this.entry = entry;
	}

	/**
	 * Called when the source object (<code>from</code>) is copied to the target handle <code>to</code>.
	 * Replaces the placeholder entry with a reference to <code>to</code>.
	 *
	 * @param from the object handle of the source object
	 * @param to   the target handle of the copied object
	 */
	@Override
	public void copyTo(final Handle from, final Handle to)
	{
		// The group code of the source entry is kept; only the value becomes the target handle.
		owner.entries.set(index, new ObjectValue(entry.getGroupCode(), to));
	}
}
