package de.torrino.ac.database;

/**
 * Creates a Region for the document; registered under the REGION key.
 */
final class RegionFactory implements EntityFactory<AcadEntity<?>> {
	@Override
	public AcadEntity<?> create(de.torrino.autocad.Document document) {
		return new Region(document);
	}
}
