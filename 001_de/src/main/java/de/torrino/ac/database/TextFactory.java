package de.torrino.ac.database;

/**
 * Creates a Text for the document; registered under the TEXT key.
 */
final class TextFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Text(document);
	}
}
