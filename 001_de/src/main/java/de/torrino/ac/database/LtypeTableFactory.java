/*
 * Creates the line type table for a TableSet, stores it in tableSet.ltypes and returns that same
 * table.
 */
package de.torrino.ac.database;

final class LtypeTableFactory extends SymbolTableFactory
{
	LtypeTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}
	
	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.ltypes = new SymbolTable<LinetypeTableRecord>(tableSet.getDocument(), name, typeCode);
		return tableSet.ltypes;
	}
}
