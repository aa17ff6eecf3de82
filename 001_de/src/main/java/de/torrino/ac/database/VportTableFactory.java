/*
 * Creates the viewport table for a TableSet, stores it in tableSet.vports and returns that same
 * table.
 */
package de.torrino.ac.database;

final class VportTableFactory extends SymbolTableFactory
{
	VportTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}
	
	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.vports = new SymbolTable<ViewportTableRecord>(tableSet.getDocument(), name, typeCode);
		return tableSet.vports;
	}
	

}
