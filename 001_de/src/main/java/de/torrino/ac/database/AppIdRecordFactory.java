/*
 * Creates a RegAppRecord for the given document, as a symbol table record.
 */
package de.torrino.ac.database;

final class AppIdRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
	@Override
	public SymbolTableRecord<?> create(de.torrino.autocad.Document document) {
		return new RegAppRecord(document);
	}
}
