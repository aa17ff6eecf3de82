/*
 * Creates the view table for a TableSet, stores it in tableSet.views and returns that same table.
 */
package de.torrino.ac.database;

final class ViewTableFactory extends SymbolTableFactory
{
	ViewTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}
	
	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.views = new SymbolTable<ViewTableRecord>(tableSet.getDocument(), name, typeCode);
		return tableSet.views;
	}
}
