/*
 * Writes a copied handle into the owner table's ownerHandles at a fixed index, filling the null
 * slot that copyFrom reserved.
 */
package de.torrino.ac.database;

class OwnerReplaceListener implements ObjectCopier
{
	final int index;
	final SymbolTable<?> owner;

	
	OwnerReplaceListener(SymbolTable<?> owner, int index)
	{
		this.owner = owner;
		this.index = index;
	}

	
	@Override
	public void copyTo(Handle oldHandle, Handle newHandle)
	{
		owner.ownerHandles.set(index, newHandle);
	}
}
