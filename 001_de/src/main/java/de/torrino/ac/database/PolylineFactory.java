package de.torrino.ac.database;

/**
 * Creates a PolylineProto for the document; registered under the POLYLINE key.
 */
final class PolylineFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new PolylineProto(document);
	}
}
