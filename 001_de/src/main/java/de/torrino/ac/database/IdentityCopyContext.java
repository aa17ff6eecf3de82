/*
 * A CopyContext in which every object maps to itself inside one document. Lookups return their
 * argument, attachObject passes the same handle as original and replacement, and replaceObject
 * only checks that the two are identical. Only copyObject in SeparateCreate mode makes a new
 * object: it clones the source for this context. That matches keepHandles returning false.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

/**
 * IdentityCopyContext class - a copy context which maps every object to itself
 */
public class IdentityCopyContext implements CopyContext
{
    private final Document drawing;

    public IdentityCopyContext(Document drawing)
    {
        this.drawing = drawing;
    }

    @Override
    public Document getDocument()
    {
        return drawing;
    }

    @Override
    public Handle getObject(Handle c)
    {
        return c;
    }

    @Override
    public <T extends DbObject<?>> T getOrCreate(T entity)
    {
        return entity;
    }

    @Override
    public void replaceObject(Handle original, Handle replacement)
    {
        // The check compares identity, so only the very same Handle passes.
        Debug.check(original == replacement);
    }

    @Override
    public Block getEntry(Block b)
    {
        return b;
    }

    @Override
    public void copyObject(Handle c, CreateMode mode, ObjectCopier operation)
    {
        if (mode == CreateMode.SeparateCreate)
        {
            // The clone gets its own handle. Every other mode passes the source as its own target.
            operation.copyTo(c, c.getObject().cloneFor(this).getHandle());
        }
        else
        {
            operation.copyTo(c, c);
        }
    }

    @Override
    public void attachObject(Handle c, EntityTransferHandler operation)
    {
        operation.transfer(c, c, this);
    }

    @Override
    public void close()
    {
        // close only calls dispose, and dispose does nothing.
        dispose();
    }

    public void dispose()
    {

    }

    /**
     * Copies stay in the same document, beside their originals, so they need handles of their own.
     */
    @Override
    public boolean keepHandles()
    {
        return false;
    }

    @Override
    public boolean isOpen()
    {
        // Always reports false, even before close.
        return false;
    }
}
