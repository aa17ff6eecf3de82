package unnamed;

import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ObjectCopier;

/**
 * Sets the block record of a block content once its handle resolves: when read (group 341 or the
 * handle stream) and when copied (the handle of the copied record).
 */
class TableObjectLinkCallback implements ObjectResolver, ObjectCopier
{
	final TableObjectData owner;

	TableObjectLinkCallback(TableObjectData owner)
	{
		// owner is the content whose blockRecord gets set.
		this.owner = owner;
	}

	@Override
	public void resolve(Handle handle)
	{
		// A handle of another type leaves the content without a block record.
		this.owner.blockRecord = handle.getObject(BlockTableRecord.class);
	}

	@Override
	public void copyTo(Handle source, Handle copy)
	{
		// A copy points at the copied record, never at the record of the source.
		resolve(copy);
	}
}
