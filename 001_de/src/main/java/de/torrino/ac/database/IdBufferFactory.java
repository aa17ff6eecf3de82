/*
 * Creates a new IdBuffer for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class IdBufferFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new IdBuffer(doc);
	}
}
