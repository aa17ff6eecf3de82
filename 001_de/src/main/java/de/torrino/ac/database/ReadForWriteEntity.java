package de.torrino.ac.database;

import unnamed.ReadContext;

/**
 * An object which is only kept when it is read for writing.
 *
 */
public abstract class ReadForWriteEntity<T extends ReadForWriteEntity<T>> extends EntityBase<T>
{
    protected ReadForWriteEntity(final de.torrino.autocad.Document d)
    {
        super(d);
    }

    @Override
    protected boolean shouldStore(final ReadContext ctx)
    {
        // The object is stored only when the document is read for writing; otherwise it is
        // dropped.
        return ctx.getReaderState() == de.torrino.autocad.ReaderState.ReadForWriting;
    }

    @Override
    public void accept(final HandleVisitor visitor)
    {
        visitor.visit(this);
    }

}
