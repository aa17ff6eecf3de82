package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Factory producing a PointEntity bound to the given document.
 */
final class PointFactory implements EntityFactory<Entity<?>> {
    @Override
    public Entity<?> create(Document docfile) {
        return new PointEntity(docfile);
    }
}
