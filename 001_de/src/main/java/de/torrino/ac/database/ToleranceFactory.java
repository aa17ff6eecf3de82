package de.torrino.ac.database;

/**
 * Creates a ToleranceEntity for the document; registered under the TOLERANCE key.
 */
final class ToleranceFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new ToleranceEntity(document);
	}
}
