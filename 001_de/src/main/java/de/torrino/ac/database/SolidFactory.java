/*
 * Builds a SolidEntity for the SOLID entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class SolidFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new SolidEntity(document);
	}
}
