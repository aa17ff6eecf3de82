package de.torrino.ac.database;

/**
 * Creates the APPID table of a table set.
 */
final class AppIdTableFactory extends SymbolTableFactory
{
	AppIdTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}

	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.appIds = new SymbolTable<RegAppRecord>(tableSet.getDocument(), name, typeCode);
		return tableSet.appIds;
	}
}
