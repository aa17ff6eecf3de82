/*
 * Maps a source entity to its clone's handle through the owner's clone context.
 */
package de.torrino.ac.database;

import unnamed.Converter;

class HandleCloneMapper implements Converter<Handle, AcadEntity<?>>
{
	final SortEntsTableCloner owner;

	HandleCloneMapper(SortEntsTableCloner owner)
	{
		this.owner = owner;
	}

	@Override
	public Handle apply(AcadEntity<?> entity)
	{
		return owner.cloneContext.getObject(entity.getHandle());
	}
}
