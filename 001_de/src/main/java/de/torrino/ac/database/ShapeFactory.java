/*
 * Builds a ShapeSymbol for the SHAPE entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class ShapeFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new ShapeSymbol(document);
	}
}
