/*
 * Builds an AttributeDefinition for the ATTDEF entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class AttdefFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new AttributeDefinition(document);
	}
}
