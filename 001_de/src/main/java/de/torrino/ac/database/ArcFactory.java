package de.torrino.ac.database;

/**
 * Creates an Arc for the document; registered under the ARC key.
 */
final class ArcFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Arc(document);
	}
}
