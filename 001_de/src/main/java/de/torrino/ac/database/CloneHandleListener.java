/*
 * Records the cloned block-record handle for the owning cloner, which finishes only once this
 * handle, clone context and model are all set.
 */
package de.torrino.ac.database;

class CloneHandleListener implements ObjectCopier
{
	final SortEntsTableCloner owner;
	final SortEntsTable source;

	CloneHandleListener(SortEntsTableCloner owner, SortEntsTable source)
	{
		this.owner = owner;
		this.source= source;
	}

	@Override
	public void copyTo(Handle originalHandle, Handle clonedHandle)
	{
		owner.cloneHandle = clonedHandle;
	}
}
