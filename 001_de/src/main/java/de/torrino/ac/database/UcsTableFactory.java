/*
 * Creates the UCS table for a TableSet, stores it in tableSet.ucsTables and returns that same
 * table.
 */
package de.torrino.ac.database;

final class UcsTableFactory extends SymbolTableFactory
{
	UcsTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}
	
	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.ucsTables = new SymbolTable<Ucs>(tableSet.getDocument(), name, typeCode);
		return tableSet.ucsTables;
	}
}
