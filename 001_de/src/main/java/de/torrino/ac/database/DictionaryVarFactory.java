/*
 * Creates a new DictionaryVar bound to the given document on each call.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

final class DictionaryVarFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(Document doc) {
		return new DictionaryVar(doc);
	}
}
