/*
 * Creates a new SpatialIndex bound to the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class SpatialIndexFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new SpatialIndex(doc);
	}
}
