package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Extends AutoCloseable, so a copy session can be scoped with try-with-resources.
 */
public interface CopyContext extends AutoCloseable
{
	Document getDocument();

	Handle getObject(Handle original);

	/**
	 * Retrieve the counterpart of the given object, creating it if necessary.
	 *
	 * @param template    the object to base the result on
	 * @param <T>         the object type
	 * @return the retrieval result
	 */
	<T extends DbObject<?>> T getOrCreate(T template);

	void replaceObject(Handle original, Handle newId);

	Block getEntry(Block original);

	boolean isOpen();

	/**
	 * Whether the copies keep the handle values of their originals.
	 */
	boolean keepHandles();

	/**
	 * createMode decides whether and how the counterpart of sourceId is created.
	 */
	void copyObject(final Handle sourceId, CreateMode createMode, ObjectCopier objectCopier);

	void attachObject(Handle handle, EntityTransferHandler toAppend);
}
