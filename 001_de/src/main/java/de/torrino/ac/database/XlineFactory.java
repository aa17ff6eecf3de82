package de.torrino.ac.database;

/**
 * Creates an XLine for the document; registered under the XLINE key.
 */
final class XlineFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new XLine(document);
	}
}
