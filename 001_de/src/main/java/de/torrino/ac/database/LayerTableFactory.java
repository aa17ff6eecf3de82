/*
 * Creates the layer table for a TableSet, stores it in tableSet.layers and returns that same
 * table.
 */
package de.torrino.ac.database;

final class LayerTableFactory extends SymbolTableFactory
{
	LayerTableFactory(String dxfName, long typeCode)
	{
		super(dxfName, typeCode);
	}
	
	@Override
	SymbolTable<?> createEntry(TableSet tableSet)
	{
		tableSet.layers = new SymbolTable<LayerRecord>(tableSet.getDocument(), name, typeCode);
		return tableSet.layers;
	}
}
