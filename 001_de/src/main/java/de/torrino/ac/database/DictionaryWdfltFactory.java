/*
 * Builds a DictionaryWithDefault for ACDBDICTIONARYWDFLT in ObjectFactoryRegistry's non-graphic
 * map.
 */
package de.torrino.ac.database;

final class DictionaryWdfltFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(de.torrino.autocad.Document document) {
		return new DictionaryWithDefault(document);
	}
}
