/*
 * Builds an ImageWipeout for the WIPEOUT entity type in ObjectFactoryRegistry.
 */
package de.torrino.ac.database;

final class WipeoutFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new ImageWipeout(document);
	}
}
