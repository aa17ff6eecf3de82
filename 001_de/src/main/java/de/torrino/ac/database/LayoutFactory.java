/*
 * Creates a new Layout for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class LayoutFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new Layout(doc);
	}
}
