/*
 * Builds a Solid3dEntity for the 3DSOLID entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class Solid3dFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Solid3dEntity(document);
	}
}
