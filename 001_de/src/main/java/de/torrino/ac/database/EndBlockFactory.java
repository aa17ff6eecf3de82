/*
 * Builds a BlockEnd for the ENDBLK entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class EndBlockFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new BlockEnd(document);
	}
}
