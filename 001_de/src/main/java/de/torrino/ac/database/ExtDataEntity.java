/*
 * Keeps an entity's raw groups so it can be written back as read. When the document is read for
 * writing, each group-value callback appends a typed group to extData and then passes the group on
 * to the superclass. Handle groups also register a resolver for the recorded position. copyFrom
 * rebuilds the list so that handle groups are re-targeted through the copy context. visitTable
 * writes the record name and then the recorded groups in order.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ByteArrayElement;
import unnamed.CountingWriter;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * Base for entities which keep their raw group values
 * when they are read for writing.
 *
 */
public abstract class ExtDataEntity<T extends ExtDataEntity<T>> extends AcadEntity<T>
{
    /**
     * Created lazily on the first recorded group, so null means nothing was recorded and
     * visitTable writes nothing. A copy holds an ArrayList, while reading fills a LinkedList.
     */
    List<GroupValue> extData;

    /**
     * Creates a new ExtDataEntity.
     *
     * @param dd document instance
     */
    protected ExtDataEntity(final de.torrino.autocad.Document dd)
    {
        super(dd);
    }

    @Override
    protected void copyFrom(final DbObject<?> copyFrom, final CopyContext ctx)
    {
        super.copyFrom(copyFrom, ctx);
        final ExtDataEntity<?> from = (ExtDataEntity<?>) copyFrom;
        if (from.extData != null)
        {
            // Sized to the source list. Non-handle groups are added as the same instances, not
            // duplicated.
            extData = new ArrayList<GroupValue>(from.extData.size());
            for (final GroupValue gv : from.extData)
            {
                if (gv.getType() == GroupValue.HANDLE_TYPE)
                {
                    // The index is taken before the add, so it is the position of the string
                    // placeholder added next. The copier receives that position along with the
                    // original group.
                    final int index = extData.size();
                    extData.add(new StringGroupValue(gv.getGroupCode(), gv.valueString()));
                    try
                    {
                        final Handle ct = (Handle) gv.getValue();
                        if (ct != null)
                            ctx.copyObject(ct, CreateMode.DontCreate,
                                new ExtDataHandleCopier(this, index, gv));
                    } catch (final ClassCastException ex)
                    {
                        // If the value is not a Handle, the error is logged and the string
                        // placeholder stays in the list.
                        Debug.error(ex);
                    }
                } else
                    extData.add(gv);
            }
        }
    }

    protected void addExtData(final GroupValue gv)
    {
        // Lazy creation keeps extData null for entities that never record anything.
        if (extData == null)
            extData = new LinkedList<GroupValue>();
        extData.add(gv);
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext ctx)
    {
        // Groups are recorded only in the ReadForWriting mode; in any other mode this method just
        // delegates.
        if (ctx.getReaderState() == de.torrino.ac.AcSettings.ReadMode.ReadForWriting)
        {
            addExtData(new StringGroupValue(code, value));
            if (GroupValue.typeOf(code) == GroupValue.HANDLE_TYPE)
            {
                // The string group was just appended, so size minus one is its position, which the
                // resolver receives together with the group code.
                final int index = extData.size() - 1;
                final long objId = Handle.parse(value);
                // A parsed handle of zero is not awaited, so the group stays a plain string group.
                if (objId != 0)
                {
                    ctx.awaitObject(objId,
                        new ExtDataHandleResolver(this, index, code));
                }
            }
        }
        // Recording does not consume the group: the superclass still parses it and its return
        // value is the result.
        return super.onString(code, value, ctx);
    }

    @Override
    public boolean onDouble(final short code, final double value, final ReadContext ctx)
    {
        if (ctx.getReaderState() == de.torrino.ac.AcSettings.ReadMode.ReadForWriting)
        {
            addExtData(new FloatElement(code, value));
        }
        return super.onDouble(code, value, ctx);
    }

    @Override
    public boolean onShort(final short code, final short value, final ReadContext ctx)
    {
        if (ctx.getReaderState() == de.torrino.ac.AcSettings.ReadMode.ReadForWriting)
        {
            addExtData(GroupValue.create(code, value));
        }
        return super.onShort(code, value, ctx);
    }

    @Override
    public boolean onInt(final short code, final int value, final ReadContext ctx)
    {
        if (ctx.getReaderState() == de.torrino.ac.AcSettings.ReadMode.ReadForWriting)
        {
            addExtData(new Int32Value(code, value));
        }
        return super.onInt(code, value, ctx);
    }

    @Override
    public boolean onBytes(final short code, final byte[] value, final ReadContext ctx)
    {
        if (ctx.getReaderState() == de.torrino.ac.AcSettings.ReadMode.ReadForWriting)
        {
            addExtData(new ByteArrayElement(code, value));
        }
        return super.onBytes(code, value, ctx);
    }

    @Override
    public void visitTable(final CountingWriter writer)
    {
        if (extData != null)
        {
            // Nothing is emitted without recorded groups. Otherwise the block is ended, group 0
            // carries getTypeName(), and each group follows in recorded order.
            writer.endBlock(this);
            writer.addString(0, getTypeName());
            for (final GroupValue el : extData)
                writer.writeTo(el);
        }
    }

}
