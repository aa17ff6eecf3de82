package de.torrino.ac.database;

/**
 * Creates a Hatch for the document; registered under the HATCH key.
 */
final class HatchFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Hatch(document);
	}
}
