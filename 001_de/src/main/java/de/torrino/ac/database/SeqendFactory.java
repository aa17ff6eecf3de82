/*
 * Builds a SeqEnd for the SEQEND entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class SeqendFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new SeqEnd(document);
	}
}
