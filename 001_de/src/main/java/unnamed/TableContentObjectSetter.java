/*
 * Stores the object behind a resolved handle as a table content object's content, without any type
 * check.
 */
package unnamed;

import de.torrino.ac.database.Handle;

final class TableContentObjectSetter implements ObjectResolver
{
	final TableContentObject target;

	TableContentObjectSetter(TableContentObject target)
	{
		this.target = target;
	}

	@Override
	public void resolve(Handle handle)
	{
        target.setTableContent(handle.getObject());
	}
}
