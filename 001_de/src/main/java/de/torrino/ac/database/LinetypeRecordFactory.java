package de.torrino.ac.database;

/**
 * Table record factory that creates a LinetypeTableRecord; registered under LTYPE.
 */
final class LinetypeRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
	@Override
	public SymbolTableRecord<?> create(de.torrino.autocad.Document document) {
		// The record gets the default name Continuous from the one-argument constructor.
		return new LinetypeTableRecord(document);
	}
}
