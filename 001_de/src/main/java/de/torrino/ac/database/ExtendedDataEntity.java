/*
 * A base for symbol table records that, besides the superclass's own parsing, keeps every group
 * value it reads so the record can be written back. Values are captured only when the document's
 * read mode is ReadForWriting or ReadForLiveEditing. In other modes extendedData stays null and
 * the handlers only delegate. Each on* handler calls the superclass first and then appends a typed
 * GroupValue. visitTable replays them in the order they were read, after the entity name.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;

import unnamed.ByteArrayElement;
import unnamed.CountingWriter;
import unnamed.FloatElement;
import unnamed.GroupValue;
import unnamed.Int32Value;
import unnamed.ReadContext;
import unnamed.StringGroupValue;

/**
 * A base class which keeps the group values read, if the document is read for writing or live editing
 */
public abstract class ExtendedDataEntity<T extends ExtendedDataEntity<T>> extends SymbolTableRecord<T>
{
    /**
     * Null when capture is off. List order is read order and is the order visitTable writes.
     */
    private List<GroupValue> extendedData;

    protected ExtendedDataEntity(Document drawing)
    {
        super(drawing);
        // Any other read mode leaves the list null, so visitTable then writes nothing.
        switch (drawing.getReadMode())
        {
            case ReadForWriting:
            case ReadForLiveEditing:
                extendedData = new LinkedList<>();
                break;
        }
    }

    /**
     * Copy the data of another object
     *
     * @param entity  the object to copy from
     * @param context the copy context
     */
    @Override
    protected void copyFrom(DbObject<?> entity, CopyContext context)
    {
        super.copyFrom(entity, context);
        // entity must be an ExtendedDataEntity; any other DbObject type fails this cast.
        final ExtendedDataEntity<T> other = (ExtendedDataEntity<T>) entity;
        if (other.extendedData != null)
        {
            // A new list keeps later additions apart from the source, but the GroupValue elements
            // are shared. If other has no list, this object keeps the one from its constructor.
            this.extendedData = new ArrayList<>(other.extendedData);
        }
    }

    @Override
    public boolean onStart(ReadContext context)
    {
        return true;
    }

    @Override
    public boolean onDouble(short groupCode, double value, ReadContext context)
    {
        // The superclass result is ignored, and true is always returned.
        super.onDouble(groupCode, value, context);
        if (extendedData != null)
        {
            extendedData.add(new FloatElement(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean onString(short groupCode, String value, ReadContext context)
    {
        super.onString(groupCode, value, context);
        if (extendedData != null)
        {
            extendedData.add(new StringGroupValue(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean onShort(short groupCode, short value, ReadContext context)
    {
        super.onShort(groupCode, value, context);
        if (extendedData != null)
        {
            extendedData.add(GroupValue.create(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean onInt(short groupCode, int value, ReadContext context)
    {
        super.onInt(groupCode, value, context);
        if (extendedData != null)
        {
            extendedData.add(new Int32Value(groupCode, value));
        }
        return true;
    }

    @Override
    public boolean onBytes(short groupCode, byte[] value, ReadContext context)
    {
        super.onBytes(groupCode, value, context);
        if (extendedData != null)
        {
            extendedData.add(new ByteArrayElement(groupCode, value));
        }
        return true;
    }

    @Override
    public void visitTable(CountingWriter writer)
    {
        if (extendedData != null)
        {
            // The name goes under group code 0 before the stored values. With capture off, not
            // even the name is written.
            writer.addString(0, getEntityName());
            for (GroupValue gv : extendedData
                    )
            {
                writer.writeTo(gv);
            }
        }
    }
}
