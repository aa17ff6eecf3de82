/*
 * Builds a LayerRecord for LAYER table records in ObjectFactoryRegistry's createSlot lookup.
 */
package de.torrino.ac.database;

final class LayerRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
	@Override
	public SymbolTableRecord<?> create(de.torrino.autocad.Document document) {
		return new LayerRecord(document);
	}
}
