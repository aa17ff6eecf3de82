/*
 * Creates a new PlaceHolder bound to the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class PlaceHolderFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new PlaceHolder(doc);
	}
}
