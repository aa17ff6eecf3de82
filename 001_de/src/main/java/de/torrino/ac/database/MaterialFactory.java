/*
 * Creates a new Material for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class MaterialFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new Material(doc);
	}
}
