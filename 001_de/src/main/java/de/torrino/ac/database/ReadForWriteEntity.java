package de.torrino.ac.database;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayElement;
import unnamed.CountingWriter;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.ObjectValue;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * An object which is only kept when it is read for writing: its groups are then recorded as they
 * come in and written back unchanged.
 *
 */
public abstract class ReadForWriteEntity<T extends ReadForWriteEntity<T>> extends EntityBase<T>
{
    /**
     * The recorded groups; null while nothing was recorded.
     */
    private List<GroupValue> values;

    protected ReadForWriteEntity(final de.torrino.autocad.Document d)
    {
        super(d);
    }

    @Override
    protected void copyFrom(final DbObject<?> source, final CopyContext context)
    {
        super.copyFrom(source, context);
        final ReadForWriteEntity<?> other = (ReadForWriteEntity<?>) source;
        if (other.values != null)
            values = new LinkedList<GroupValue>(other.values);
    }

    protected boolean shouldStore(final ReadContext ctx)
    {
        // The object is stored only when the document is read for writing; otherwise it is
        // dropped.
        return ctx.getReaderState() == de.torrino.ac.AcSettings.ReadMode.ReadForWriting;
    }

    private void addValue(final GroupValue value)
    {
        if (values == null)
            values = new LinkedList<GroupValue>();
        values.add(value);
    }

    /**
     * The recorded groups (handle groups hold their Handle once it is resolved).
     */
    public List<GroupValue> getValues()
    {
        return values == null ? Collections.<GroupValue>emptyList() : Collections.unmodifiableList(values);
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext ctx)
    {
        if (shouldStore(ctx))
        {
            addValue(new StringGroupValue(code, value));
            if (GroupValue.typeOf(code) == GroupValue.HANDLE_TYPE)
            {
                // The string group is replaced by a handle group once the handle is resolved.
                final int index = values.size() - 1;
                ctx.awaitObject(Handle.parse(value), handle -> values.set(index, new ObjectValue(code, handle)));
            }
        }
        return super.onString(code, value, ctx);
    }

    @Override
    public boolean onDouble(final short code, final double value, final ReadContext ctx)
    {
        if (shouldStore(ctx))
            addValue(new FloatElement(code, value));
        return super.onDouble(code, value, ctx);
    }

    @Override
    public boolean onShort(final short code, final short value, final ReadContext ctx)
    {
        if (shouldStore(ctx))
            addValue(GroupValue.create(code, value));
        return super.onShort(code, value, ctx);
    }

    @Override
    public boolean onInt(final short code, final int value, final ReadContext ctx)
    {
        if (shouldStore(ctx))
            addValue(new Int32Value(code, value));
        return super.onInt(code, value, ctx);
    }

    @Override
    public boolean onBytes(final short code, final byte[] value, final ReadContext ctx)
    {
        if (shouldStore(ctx))
            addValue(new ByteArrayElement(code, value));
        return super.onBytes(code, value, ctx);
    }

    /**
     * Without recorded groups nothing is written, not even the record name.
     */
    @Override
    public void visitTable(final CountingWriter writer)
    {
        if (values != null)
        {
            writer.endBlock(this);
            writer.addString(0, getTypeName());
            for (final GroupValue value : values)
                writer.writeTo(value);
        }
    }

    @Override
    public void accept(final Visitor visitor)
    {
        visitor.visit(this);
    }

}
