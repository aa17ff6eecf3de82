/*
 * Builds a BodyEntity for the BODY entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class BodyFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new BodyEntity(document);
	}
}
