package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing a LayerData object bound to the given document.
 */
final class LayerFactory implements EntityFactory<DbObject> {
    @Override
    public DbObject create(Document docfile) {
        return new LayerData(docfile);
    }
}
