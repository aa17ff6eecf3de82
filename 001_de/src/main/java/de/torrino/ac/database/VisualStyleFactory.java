/*
 * Builds a VisualStyle for VISUALSTYLE in ObjectFactoryRegistry's non-graphic map.
 */
package de.torrino.ac.database;

final class VisualStyleFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(de.torrino.autocad.Document document) {
		return new VisualStyle(document);
	}
}
