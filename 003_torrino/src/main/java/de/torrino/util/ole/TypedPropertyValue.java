/*
 * Decodes one typed value from a ByteBuffer: a 16-bit type code, a 16-bit padding field that must
 * be zero, then a body whose layout the matching ValueType reads with the supplied StringDecoder.
 * The type and value are fixed once constructed. Accessors return the value as is, insist that it
 * is non-null, or check it against a requested class. arrayToString formats array values for
 * toString here and in TypedProperty.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class TypedPropertyValue
{
    @NotNull
    private final ValueType type;
    @Nullable
    private final Object value;

    TypedPropertyValue(@NotNull final ByteBuffer in, @NotNull final StringDecoder decoder) throws IOException
    {
        final short type_internal = in.getShort();
        final short padding = in.getShort();
        // Non-zero padding is treated as a malformed stream and stops parsing with an IOException.
        if (padding != 0)
        {
            throw new IOException("Invalid padding " + padding + "!");
        }
        final ValueType t = ValueType.fromInternal(type_internal);
        if (t == null)
        {
            throw new IOException("Unknown value type " + type_internal + "!");
        }
        this.type = t;
        value = t.read(in, decoder);
    }

    @Nullable
    static Object arrayToString(@Nullable final Object array)
    {
        if (array == null)
        {
            return null;
        }
        // Each primitive array type needs its own Arrays.toString overload, so they are tested one
        // by one. Anything else is cast to Object[], which throws ClassCastException for a
        // non-array.
        if (array instanceof int[])
        {
            return Arrays.toString((int[])array);
        }
        if (array instanceof short[])
        {
            return Arrays.toString((short[])array);
        }
        if (array instanceof byte[])
        {
            return Arrays.toString((byte[])array);
        }
        if (array instanceof long[])
        {
            return Arrays.toString((long[])array);
        }
        if (array instanceof double[])
        {
            return Arrays.toString((double[])array);
        }
        if (array instanceof float[])
        {
            return Arrays.toString((float[])array);
        }
        if (array instanceof boolean[])
        {
            return Arrays.toString((boolean[])array);
        }
        return Arrays.toString((Object[])array);
    }

    @NotNull
    public ValueType getType()
    {
        return type;
    }

    @Nullable
    public Object getValue()
    {
        return value;
    }

    @NotNull
    public Object getNonNullValue()
    {
        if (value == null)
        {
            throw new NullPointerException("Value is expected to be non-null!");
        }
        else
        {
            return value;
        }
    }

    public <T> T getValueAs(@NotNull final Class<T> clazz)
    {
        final Object valueNotNull = getNonNullValue();
        // isInstance is checked first so that the failure message names both the requested class
        // and the actual one, e.g. "(class java.lang.String)class java.lang.Integer".
        if (clazz.isInstance(valueNotNull))
        {
            return clazz.cast(valueNotNull);
        }
        else
        {
            throw new ClassCastException(String.format("(%s)%s", clazz, valueNotNull.getClass()));
        }
    }

    @Override
    public String toString()
    {
        return String.format("[%s]%s", type,
            type.isVector() ? arrayToString(value) : value);
    }
}
