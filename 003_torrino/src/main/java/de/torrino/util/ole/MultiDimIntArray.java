package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Wrapper for multi-dimensional integer arrays.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimIntArray extends AbstractMultiDimArray
{
	static final IntReader INT_READER = new IntReader()
	{
		@Override
		public int read(@NotNull final ByteBuffer bb)
		{
			// Four bytes per element keeps the data at a 4-byte multiple, so the padding is 0.
			return bb.getInt();
		}

		@Override
		public int getPadding(final int elementCount)
		{
			return 0;
		}
	};
	static final IntReader USHORT_READER = new IntReader()
	{
		@Override
		public int read(@NotNull final ByteBuffer bb)
		{
			// The mask reads the value as unsigned, e.g. 0xFFFF gives 65535 instead of -1.
			return bb.getShort() & 0xffff;
		}

		@Override
		public int getPadding(final int elementCount)
		{
			// An odd count leaves 2 bytes to skip, e.g. 3 elements use 6 bytes plus 2.
			return 2 * (elementCount % 2);
		}
	};

	private final int[] elements;

	MultiDimIntArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer, @NotNull final IntReader intReader)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new int[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			this.elements[i] = intReader.read(buffer);
		}
		// add padding
		final int padding = intReader.getPadding(elementCount);
		// The padding is consumed so the buffer ends up after the whole array.
		OleUtil.advance(buffer, padding);
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public int get(final int... index)
	{
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}

	/**
	 * A reader supplies both the decoding of one element and the trailing padding for its width.
	 */
	interface IntReader
	{
		int read(@NotNull ByteBuffer bb);
		int getPadding(int elementCount);
	}
}
