package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing a LineTypeData object bound to the given document.
 */
final class LineTypeFactory implements EntityFactory<DbObject> {
    @Override
    public DbObject create(Document docfile) {
        return new LineTypeData(docfile);
    }
}
