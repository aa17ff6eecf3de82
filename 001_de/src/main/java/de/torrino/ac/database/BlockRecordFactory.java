package de.torrino.ac.database;

/**
 * Table record factory that creates a BlockTableRecord; registered under BLOCK_RECORD.
 */
final class BlockRecordFactory implements EntityFactory<SymbolTableRecord<?>> {
	/**
	 * Each call returns a new BlockTableRecord for the given document.
	 */
	@Override
	public SymbolTableRecord<?> create(de.torrino.autocad.Document document) {
		return new BlockTableRecord(document);
	}
}
