/*
 * Creates a new RasterImageDef bound to the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class RasterImageDefFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new RasterImageDef(doc);
	}
}
