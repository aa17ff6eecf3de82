/*
 * Builds a CellStyleMap for CELLSTYLEMAP in ObjectFactoryRegistry's non-graphic map.
 */
package de.torrino.ac.database;

final class CellStyleMapFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(de.torrino.autocad.Document document) {
		return new CellStyleMap(document);
	}
}
