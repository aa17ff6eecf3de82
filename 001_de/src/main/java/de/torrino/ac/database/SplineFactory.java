/*
 * Creates a new Spline entity bound to the given document.
 */
package de.torrino.ac.database;

final class SplineFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Spline(document);
	}
}
