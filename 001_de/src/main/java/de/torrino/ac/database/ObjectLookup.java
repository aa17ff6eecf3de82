package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Creates entities by their name.
 */
public interface ObjectLookup {

	public boolean isSupported(String entityName);

	/**
	 * Builds a new entity of the named type for the given document.
	 */
	public AcadEntity<?> createEntity(Document doc, String entityName);
}
