/*
 * Waits for a referenced handle to load, then stores its object as the owning TableContentObject's
 * tableContent.
 */
package unnamed;

class TableContentLinkCallback implements ObjectResolver
{
	final TableContentObject owner;

	TableContentLinkCallback(TableContentObject content)
	{
		this.owner = content;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
		this.owner.tableContent = handle.getObject();
	}
}
