/*
 * Passes the first handle read for a dimension association back to the reader, which assigns it as
 * the association's owner through assignDimAssocOwner.
 */
package unnamed;

class DimAssocCallback implements ObjectResolver
{
	final de.torrino.ac.io.dwg.DwgFormatReader reader;
	final de.torrino.ac.database.DimAssoc dimAssoc;
	final DimAssocReader owner;

	DimAssocCallback(
			DimAssocReader owner,
			de.torrino.ac.io.dwg.DwgFormatReader reader,
			de.torrino.ac.database.DimAssoc dimAssoc)
	{
		this.owner = owner;
		this.reader = reader;
		this.dimAssoc = dimAssoc;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle obj1Handle )
	{
		reader.assignDimAssocOwner( dimAssoc, obj1Handle );
	}
}
