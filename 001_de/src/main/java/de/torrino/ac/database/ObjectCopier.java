/*
 * Callback that copies the object behind a source handle onto a result handle;
 * CopyContext.copyObject takes one.
 */
package de.torrino.ac.database;

public interface ObjectCopier
{
	void copyTo(Handle pHSource, Handle pHResult);
}
