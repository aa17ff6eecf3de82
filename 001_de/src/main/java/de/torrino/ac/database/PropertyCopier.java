package de.torrino.ac.database;

/**
 * Handler which can create a copy of itself for another read context.
 */
public interface PropertyCopier extends unnamed.DxfHandler {
	/**
	 * Returns a handler of the same kind that works on the given read context.
	 */
	PropertyCopier copyWith(unnamed.ReadContext source);
}
