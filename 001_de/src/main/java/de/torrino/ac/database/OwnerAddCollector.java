/*
 * Appends each resolved handle to the owning table's ownerHandles, so the list follows resolution
 * order.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class OwnerAddCollector implements ObjectResolver
{
	final SymbolTable<?> owner;


	OwnerAddCollector(SymbolTable<?> owner)
	{
		this.owner = owner;
	}


	@Override
	public void resolve(Handle handle)
	{
		owner.ownerHandles.add(handle);
	}
}
