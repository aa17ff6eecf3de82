/*
 * Creates a new TextStyle for the document, typed as a symbol table record.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class TextStyleRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
	@Override
	public SymbolTableRecord<?> create(Document doc) {
		return new TextStyle(doc);
	}
}
