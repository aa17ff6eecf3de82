/*
 * Creates a new DbColor for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class DbColorFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new DbColor(doc);
	}
}
