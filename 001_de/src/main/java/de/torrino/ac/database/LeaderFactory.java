package de.torrino.ac.database;

/**
 * Creates a Leader for the document; registered under the LEADER key.
 */
final class LeaderFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Leader(document);
	}
}
