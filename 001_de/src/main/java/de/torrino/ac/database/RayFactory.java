package de.torrino.ac.database;

/**
 * Creates a Ray for the document; registered under the RAY key.
 */
final class RayFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Ray(document);
	}
}
