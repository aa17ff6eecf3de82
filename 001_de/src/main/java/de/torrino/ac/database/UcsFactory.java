/*
 * Creates a new Ucs for the document, typed as a symbol table record.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class UcsFactory implements EntityFactory<SymbolTableRecord<?>> {
	@Override
	public SymbolTableRecord<?> create(Document doc) {
		return new Ucs(doc);
	}
}
