package de.torrino.ac.database;

/**
 * Creates a Face3d for the document; registered under the 3DFACE key.
 */
final class Face3dFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Face3d(document);
	}
}
