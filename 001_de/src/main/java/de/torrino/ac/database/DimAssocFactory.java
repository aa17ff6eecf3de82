/*
 * Creates a new DimAssoc for the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class DimAssocFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new DimAssoc(doc);
	}
}
