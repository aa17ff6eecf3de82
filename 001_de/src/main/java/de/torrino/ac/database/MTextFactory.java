/*
 * Builds an MTextEntity for the MTEXT entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class MTextFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new MTextEntity(document);
	}
}
