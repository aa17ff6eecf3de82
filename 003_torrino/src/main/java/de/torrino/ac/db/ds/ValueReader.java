package de.torrino.ac.db.ds;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract DXF reader sub class for reading a single {@link DsValue} value.
 */
/* package */ abstract class ValueReader implements DxfReadInterface
{
    /**
     * Temporary container for value handling. While the handling is in progress
     * all data groups can write information to this data storage. This option
     * is therefore similar to use a class-global storage. 
     */
    private final Map<String, Object> tmpMap = new HashMap<String, Object>();
    /**
     * The current value handler
     */
    private final ValueHandler<?> valueHandler;

    /**
     * Flag if this value is finished
     */
    private boolean finished = false;

    /**
     * Creates a new ref reader
     *
     * @param valueType the type of value which will be created
     */
    ValueReader(@NotNull DsValueType valueType)
    {
        valueHandler = valueType.getValueHandler();
        // Fails at construction when the type has no handler, so readGroup never runs against a
        // null handler.
        if (valueHandler == null) throw new AcRuntimeException("err!DsUnknownType");
    }

    /**
     * Tries to create a ValueReader to read a REF object from an internal type.
     *
     * @param internalType the internal type
     */
    ValueReader(int internalType)
    {
        this(DsValueType.fromInternal(internalType));
    }

    /**
     * Eventually reads the group and forwards it to the value handler (internal method)
     *
     * @param group the dxf group
     * @return <code>true</code> if read should continue
     */
    private boolean readGroup(@NotNull DxfGroup group)
    {
        // The same tmpMap is passed on every call, so the handler can keep partial state across
        // groups.
        ValueHandler.Result<?> result = valueHandler.read(group, tmpMap);
        if (result.isFinished())
        {
            // The flag is set before registering, so every later setGroup call refuses its group
            // and finishRead will not register a second value.
            finished = true;
            registerValue(result.getValue());
            // Returns false when the handler did not consume this group, so the caller re-offers
            // it outside this reader.
            return !result.needsUnread();
        }
        else
        {
            return true;
        }
    }

    /**
     * This method is triggered once the value is finished read by the handler.
     * It has to register the value to the dataset helper object
     *
     * @param value the value
     */
    protected abstract void registerValue(@NotNull DsValue<?> value);

    @Override
    public boolean setGroup(short groupCode, double v1, @NotNull DxfReadState state)
    {
        // Once the value is complete, every further group is refused and goes back to the caller.
        if (finished) return false;
        return readGroup(new DxfFloatGroup(groupCode, v1));
    }

    @Override
    public boolean setGroup(short groupCode, short v1, @NotNull DxfReadState state)
    {
        if (finished) return false;
        return readGroup(DxfGroup.makeGroup(groupCode, v1));
    }

    @Override
    public boolean setGroup(short groupCode, int v1, @NotNull DxfReadState state)
    {
        if (finished) return false;
        return readGroup(new DxfInt32Group(groupCode, v1));
    }

    @Override
    public boolean setGroup(short groupCode, long v1, @NotNull DxfReadState state)
    {
        if (finished) return false;
        return readGroup(new DxfInt64Group(groupCode, v1));
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull String v1, @NotNull DxfReadState state)
    {
        if (finished) return false;
        return readGroup(new DxfStringGroup(groupCode, v1));
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] v1, @NotNull DxfReadState state)
    {
        if (finished) return false;
        return readGroup(new DxfByteArrayGroup(groupCode, v1));
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state)
    {
        // finish is only asked when no group completed the value, so a value is registered at most
        // once.
        if (!finished)
        {
            finished = true;
            DsValue<?> value = valueHandler.finish(tmpMap);
            // The handler may produce nothing from incomplete groups; in that case nothing is
            // registered.
            if (value != null)
            {
                registerValue(value);
            }
        }
        return true;
    }
}
