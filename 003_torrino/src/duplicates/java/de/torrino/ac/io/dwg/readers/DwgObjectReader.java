/*
 * Base reader for non-entity DWG objects, with a fixed sequence in read: create the object, fill
 * it, then register it. Subclasses supply the instance through create and their own fields through
 * readInternalData. The base class reads the shared header, resolves the object's handle and adds
 * the object to the drawing's object table.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.AcObjects;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG abstract base class for object readers.
 */
abstract class DwgObjectReader<T extends AcObject<T>> implements DwgFileObjectReader
{

	@NotNull
	protected abstract T create(@NotNull DwgReader reader);

	protected abstract void readInternalData(@NotNull DwgReader reader, @NotNull T object) throws IOException;

	@Override
	public void read(@NotNull DwgReader reader, @NotNull ObjectInfo info) throws IOException
	{
		// The object is attached to info before any data is read, so the common-data step below
		// already sees it through info.
		T object = create(reader);
		info.setObject(object);
		// Common data comes before readInternalData because both read one bit stream in order;
		// swapping them would misalign every field.
		ReadHelper.readCommonObjectData(reader, new ObjectWrapperAccessor<>(reader, object),info);
		readInternalData(reader,object);
		// The handle is resolved only once the object is fully populated, so anything waiting on
		// this handle receives a complete object.
		reader.resolveHandle(object.getHandle());
		AcObjects objects = reader.getDrawing().getObjects();
		assert objects != null;
		addToObjects(objects, object);
	}

	/**
	 * Hook for subclasses that need to register the object differently; by default it is appended
	 * to the drawing's AcObjects.
	 */
	protected void addToObjects(@NotNull AcObjects objects, @NotNull T object)
	{
		objects.addObject(object);
	}

	@NotNull
	@Override
	public ObjectReadPriority getPriority()
	{
		// Lowest is the default ordering for plain objects; subclasses may override it.
		return ObjectReadPriority.Lowest;
	}
}
