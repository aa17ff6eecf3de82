/*
 * Creates the text style table for a TableSet, stores it in tableSet.styles and returns that same
 * table.
 */
package de.torrino.ac.database;

final class StyleTableFactory extends SymbolTableFactory
{
	StyleTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}
	
	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.styles = new SymbolTable<TextStyle>(tableSet.getDocument(), name, typeCode);
		return tableSet.styles;
	}
}
