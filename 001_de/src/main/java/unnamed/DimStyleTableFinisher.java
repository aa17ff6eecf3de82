/*
 * Deferred task that copies the handles gathered by IndexedEntrySetter into the table's owner
 * handle list, skipping slots whose references stayed null.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SymbolTable;

import java.util.List;

class DimStyleTableFinisher implements Runnable
{
	final SymbolTable table;
	final List list;
	final DimStyleTableReader owner;

	DimStyleTableFinisher(
			DimStyleTableReader owner,
			SymbolTable table,
			List list)
	{
		this.owner = owner;
		this.table = table;
		this.list = list;
	}

	@Override
	public void run()
	{
		final List holder = table.ownerHandleList();
		for (Handle h : (List<Handle>)list)
		{
		    if ( h != null ) holder.add( h );
		}
	}
}
