/*
 * Creates a new DbGroup for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class DbGroupFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new DbGroup(doc);
	}
}
