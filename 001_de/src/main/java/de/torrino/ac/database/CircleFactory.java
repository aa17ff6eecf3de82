package de.torrino.ac.database;

/**
 * Creates a CircleEntity for the document; registered under the CIRCLE key.
 */
final class CircleFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new CircleEntity(document);
	}
}
