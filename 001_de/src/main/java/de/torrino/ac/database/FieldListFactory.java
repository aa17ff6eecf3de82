/*
 * Creates a new FieldList for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class FieldListFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new FieldList(doc);
	}
}
