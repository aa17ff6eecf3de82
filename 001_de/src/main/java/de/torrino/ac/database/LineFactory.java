package de.torrino.ac.database;

/**
 * Creates a Line for the document; registered under the LINE key.
 */
final class LineFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Line(document);
	}
}
