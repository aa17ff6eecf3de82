/*
 * Builds a MultiInsert for the INSERT entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class InsertFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new MultiInsert(document);
	}
}
