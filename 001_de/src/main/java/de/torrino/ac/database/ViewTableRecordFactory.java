/*
 * Creates a new ViewTableRecord for the given document as a symbol table record.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class ViewTableRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
    @Override
    public SymbolTableRecord<?> create(Document docfile) {
        return new ViewTableRecord(docfile);
    }
}
