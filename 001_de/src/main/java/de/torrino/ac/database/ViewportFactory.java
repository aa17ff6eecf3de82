/*
 * Builds a Viewport for the VIEWPORT entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class ViewportFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Viewport(document);
	}
}
