package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Another "exception" class. The locale property is always of type "UInt4"
 * but provides a "locale number" instead of a valid value.
 */
public class LocaleProperty extends TypedProperty
{
	LocaleProperty(@NotNull final ByteBuffer buffer, @NotNull final StringDecoder stringDecoder) throws IOException
	{
		super(Integer.MIN_VALUE, new TypedPropertyValue(buffer, stringDecoder));
		// Anything but UInt4 is rejected here, so getLocale can rely on the value type.
		if (this.typedValue.getType() != ValueType.UInt4)
			throw new IOException(String.format("Invalid type %s for LocaleProperty, expected %s!", this.typedValue.getType(), ValueType.UInt4));
	}

	/**
	 * @return nothing, since there is no name
	 */
	@Nullable
	@Override
	public String getName()
	{
		return null;
	}

	/**
	 * @return the lower 32 bit of the locale id
	 */
	public int getLocale()
	{
		// intValue keeps the low 32 bits, so values above Integer.MAX_VALUE come out negative.
		return this.typedValue.getValueAs(Long.class).intValue();
	}
}
