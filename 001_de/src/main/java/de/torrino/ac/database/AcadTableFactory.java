/*
 * Builds a TableEntity for the ACAD_TABLE entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class AcadTableFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new TableEntity(document);
	}
}
