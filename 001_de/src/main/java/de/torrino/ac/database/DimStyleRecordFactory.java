/*
 * Builds a new, empty dimension style symbol table record for whichever document is passed to
 * create.
 */
package de.torrino.ac.database;

final class DimStyleRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
	@Override
	public SymbolTableRecord<?> create(de.torrino.autocad.Document document) {
		return new DimStyle(document);
	}
}
