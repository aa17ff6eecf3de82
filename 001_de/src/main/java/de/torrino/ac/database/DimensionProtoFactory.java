/*
 * Builds a DimensionProto for the DIMENSION entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class DimensionProtoFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new DimensionProto(document);
	}
}
