package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Returns a new RasterVariables for the given document on every call.
 */
final class RasterVariablesFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		// Unlike RasterVariables.newObject, this never returns the document's existing object.
		return new RasterVariables(doc);
	}
}
