/*
 * Builds a Block for the BLOCK entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class BlockEntityFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Block(document);
	}
}
