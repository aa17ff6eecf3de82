/*
 * Builds an OleFrame for the OLEFRAME entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class OleFrameFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new OleFrame(document);
	}
}
