/*
 * Builds a RasterImage for the IMAGE entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class ImageFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new RasterImage(document);
	}
}
