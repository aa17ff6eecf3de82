package de.torrino.ac.database;

/**
 * Callbacks invoked while reading objects.
 */
public abstract class AbstractObjectHandler {

	/**
	 * Default database handler.
	 */
	public static final de.torrino.autocad.DatabaseHandler DEFAULT_HANDLER = new DefaultObjectHandler();

	/**
	 * Called before processing an object's fields.
	 *
	 * @param object     the object
	 */
	protected abstract void beginRecord(DbObject<?> object);

	/**
	 * Called after processing an object's fields.
	 *
	 * @param object     the object
	 */
	protected abstract void endRecord(DbObject<?> object);

	/**
	 * Called when an internal handle was read.
	 *
	 * @param object      the document
	 * @param internalHandle the internal handle
	 */
	protected abstract void assignHandle(de.torrino.autocad.Document object, long internalHandle);

	/**
	 * Called before reading an image definition.
	 *
	 * @param object    the image definition object
	 */
	protected abstract void beginTable(RasterImageDef object);

	/**
	 * Called after reading an image definition.
	 *
	 * @param object    the image definition object
	 */
	protected abstract void endTable(RasterImageDef object);

	/**
	 * Called for a named object read inside a section.
	 *
	 * @param doc    the document
	 * @param name   the key of the object
	 * @param dictionary the section
	 */
	protected abstract void addNamedObject(
			de.torrino.autocad.Document doc,
            String name,
            Section dictionary);

	/**
	 * Creates an entities section for a document.
	 *
	 * @param type   the document
	 * @return the created section
	 */
	protected abstract EntitiesSection createStandardObject(de.torrino.autocad.Document type);

	/**
	 * Called after reading an entity.
	 *
	 * @param ent     the read entity
	 */
	protected abstract void handleEntity(AcadEntity<?> ent);
}
