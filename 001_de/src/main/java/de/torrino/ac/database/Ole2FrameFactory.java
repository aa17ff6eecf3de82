/*
 * Builds an OleEmbed, not an OleFrame, for the OLE2FRAME entity type.
 */
package de.torrino.ac.database;

final class Ole2FrameFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new OleEmbed(document);
	}
}
