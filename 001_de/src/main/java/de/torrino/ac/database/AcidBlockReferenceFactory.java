/*
 * Builds an IdBlockReference for the ACIDBLOCKREFERENCE entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class AcidBlockReferenceFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new IdBlockReference(document);
	}
}
