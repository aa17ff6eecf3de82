package de.torrino.ac.database;

/**
 * Creates a MultiLeader bound to the given document; registered under MULTILEADER.
 */
final class MultiLeaderFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new MultiLeader(document);
	}
}
