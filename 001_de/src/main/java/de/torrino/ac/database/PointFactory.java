/*
 * Creates a new PointEntity entity bound to the given document.
 */
package de.torrino.ac.database;

final class PointFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new PointEntity(document);
	}
}
