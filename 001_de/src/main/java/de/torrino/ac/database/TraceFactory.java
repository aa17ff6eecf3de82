package de.torrino.ac.database;

/**
 * Creates a Trace for the document; registered under the TRACE key.
 */
final class TraceFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Trace(document);
	}
}
