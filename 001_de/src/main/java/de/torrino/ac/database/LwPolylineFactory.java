/*
 * Builds an LwPolyline for the LWPOLYLINE entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class LwPolylineFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new LwPolyline(document);
	}
}
