/*
 * Creates a new MlineStyle bound to the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class MlineStyleFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new MlineStyle(doc);
	}
}
