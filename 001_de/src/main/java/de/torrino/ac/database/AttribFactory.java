package de.torrino.ac.database;

/**
 * Creates an Attribute for the document; registered under the ATTRIB key.
 */
final class AttribFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Attribute(document);
	}
}
