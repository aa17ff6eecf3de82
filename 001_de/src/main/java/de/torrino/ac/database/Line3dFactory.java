package de.torrino.ac.database;

/**
 * Creates a Line for the document; registered under the 3DLINE key.
 */
final class Line3dFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Line(document);
	}
}
