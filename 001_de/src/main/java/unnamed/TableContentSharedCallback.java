/*
 * When a shared copy of the referenced content is created, stores the shared handle's object in
 * the owning TableContentObject, replacing the original's reference.
 */
package unnamed;

class TableContentSharedCallback implements de.torrino.ac.database.ObjectCopier
{
	final TableContentObject owner;

	TableContentSharedCallback(TableContentObject content)
	{
		this.owner = content;
	}

	@Override
	public void copyTo(de.torrino.ac.database.Handle original, de.torrino.ac.database.Handle shared)
	{
		this.owner.tableContent = shared.getObject();
	}
}
