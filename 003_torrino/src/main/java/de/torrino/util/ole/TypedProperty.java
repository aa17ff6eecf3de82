/*
 * Pairs a property id and an optional name with a TypedPropertyValue, and fulfils Property by
 * passing type and value queries to that value. One constructor parses the value from a ByteBuffer
 * with the given StringDecoder. The protected one takes an already built value and leaves the name
 * null.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TypedProperty implements Property
{
    protected final int id;
    protected final String name;
    @NotNull
    protected final TypedPropertyValue typedValue;

    TypedProperty(final int id,
                  @Nullable final String name,
                  @NotNull final ByteBuffer in,
                  @NotNull final StringDecoder decoder) throws IOException
    {
        this.id = id;
        this.name = name;
        typedValue = new TypedPropertyValue(in, decoder);
    }

    protected TypedProperty(final int id,
                            @NotNull final TypedPropertyValue typedValue)
    {
        this.id = id;
        this.name = null;
        this.typedValue = typedValue;
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    @Nullable
    public String getName()
    {
        return name;
    }

    @NotNull
    public TypedPropertyValue getTypedValue()
    {
        return typedValue;
    }

    @Override
    @NotNull
    public ValueType getType()
    {
        return typedValue.getType();
    }

    @Override
    @Nullable
    public Object getValue()
    {
        return typedValue.getValue();
    }

    @Override
    @NotNull
    public Object getNonNullValue()
    {
        return typedValue.getNonNullValue();
    }

    @Override
    @NotNull
    public <T> T getValueAs(@NotNull Class<T> clazz)
    {
        return typedValue.getValueAs(clazz);
    }

    @Override
    public String toString()
    {
        final ValueType type = getType();
        Object value = getValue();

        // Vector values go through arrayToString so that arrays print their elements rather than
        // an identity hash.
        if (type.isVector())
        {
            value = TypedPropertyValue.arrayToString(value);
        }
        // For id 2 with no name this gives "[0x00000002] -> [type]value": the id is zero-padded to
        // eight hex digits and a null name prints as empty.
        return String.format("[0x%08x]%s -> [%s]%s", id, name == null ? "" : name, type, value);
    }
}
