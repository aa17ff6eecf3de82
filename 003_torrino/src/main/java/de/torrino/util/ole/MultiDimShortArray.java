package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Wrapper for multi-dimensional short integer arrays.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimShortArray extends AbstractMultiDimArray
{
	static final ShortReader SHORT_READER = new ShortReader()
	{
		@Override
		public short read(@NotNull final ByteBuffer bb)
		{
			// Signed 16-bit value; an odd count is padded by 2 bytes below.
			return bb.getShort();
		}

		@Override
		public int getPadding(final int elementCount)
		{
			// e.g. 3 elements use 6 bytes plus 2 padding to reach 8.
			return 2*(elementCount % 2);
		}
	};
	static final ShortReader UBYTE_READER = new ShortReader()
	{
		@Override
		public short read(@NotNull final ByteBuffer bb)
		{
			// Masking keeps the byte unsigned, 0..255, in the short, e.g. 0xFF gives 255 instead
			// of -1.
			final short value = (short)(bb.get() & 0xff);
			return value;
		}

		@Override
		public int getPadding(final int elementCount)
		{
			// Pads a byte run to a 4-byte multiple, e.g. 5 bytes need 3 more; rest 0 needs none.
			final int rest = elementCount % 4;
			return rest == 0 ? 0 : 4 - rest;
		}
	};

	private final short[] elements;

	MultiDimShortArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer, @NotNull final ShortReader shortReader)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new short[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			// All elements are read before the padding is skipped, so the padding depends only on
			// the count.
			this.elements[i] = shortReader.read(buffer);
		}

		// add padding
		OleUtil.advance(buffer, shortReader.getPadding(elementCount));
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public short get(final int... index)
	{
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}

	interface ShortReader
	{
		short read(@NotNull final ByteBuffer bb);
		int getPadding(int elementCount);
	}
}
