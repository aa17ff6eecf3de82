package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing a ViewportTableRecord record bound to the given document.
 */
final class ViewportTableRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
    @Override
    public SymbolTableRecord<?> create(Document docfile) {
        // Each call builds a new record; nothing is cached or shared between calls.
        return new ViewportTableRecord(docfile);
    }
}
