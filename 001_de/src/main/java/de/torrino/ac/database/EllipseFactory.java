package de.torrino.ac.database;

/**
 * Creates an Ellipse for the document; registered under the ELLIPSE key.
 */
final class EllipseFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Ellipse(document);
	}
}
