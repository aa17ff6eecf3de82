/*
 * Writes a resolved handle into a fixed slot of a list; the slot must already exist, since
 * List.set does not grow the list.
 */
package unnamed;

import java.util.List;

class IndexedEntrySetter implements ObjectResolver
{
	final List list;
	final int index;
	final DimStyleTableReader owner;

	IndexedEntrySetter( DimStyleTableReader owner, List list, int index )
	{
		this.owner = owner;
		this.list = list;
		this.index = index;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle handle )
	{
        list.set( index, handle );
	}
}
