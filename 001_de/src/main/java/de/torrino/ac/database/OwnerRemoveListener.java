package de.torrino.ac.database;

import java.util.Iterator;

/**
 * Once the copy of a table is finished, drops the owner handle slots that no copied owner filled
 * (see {@link OwnerReplaceListener}).
 */
class OwnerRemoveListener implements EntityTransferHandler
{
	final SymbolTable<?> owner;

	OwnerRemoveListener(SymbolTable<?> owner)
	{
		this.owner = owner;
	}

	@Override
	public void transfer(Handle origObjectId, Handle replacementObjectId, CopyContext context)
	{
		// Every null slot goes, whatever handles are passed in; a second run finds none left.
		for (Iterator<Handle> it = owner.ownerHandles.iterator(); it.hasNext(); )
		{
			if (it.next() == null)
			{
				// Removing through the iterator lets the walk go on over the rest of the slots.
				it.remove();
			}
		}
	}
}
