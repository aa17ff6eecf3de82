package unnamed;

class DimAssocCallback implements ObjectResolver
{
	final de.torrino.ac.io.dwg.DwgReader2 reader;
	final de.torrino.ac.database.DimAssoc dimAssoc;
	final DimAssocReader owner;

	DimAssocCallback(
			DimAssocReader owner,
			de.torrino.ac.io.dwg.DwgReader2 reader,
			de.torrino.ac.database.DimAssoc dimAssoc)
	{
		this.owner = owner;
		this.reader = reader;
		this.dimAssoc = dimAssoc;
	}

	@Override
	public void resolve( de.torrino.ac.database.Handle obj1Handle )
	{
		reader.addEntity( dimAssoc, obj1Handle );
	}
}
