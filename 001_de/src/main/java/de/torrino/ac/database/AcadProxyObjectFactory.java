/*
 * Builds a ProxyObject for ACAD_PROXY_OBJECT in ObjectFactoryRegistry's non-graphic map.
 */
package de.torrino.ac.database;

final class AcadProxyObjectFactory implements EntityFactory<EntityBase<?>> {
	@Override
	public EntityBase<?> create(de.torrino.autocad.Document document) {
		return new ProxyObject(document);
	}
}
