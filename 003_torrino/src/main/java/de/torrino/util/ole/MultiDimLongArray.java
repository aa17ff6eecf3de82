package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Wrapper for multi-dimensional double integer arrays.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimLongArray extends AbstractMultiDimArray
{
	static final LongReader LONG_READER = new LongReader()
	{
		@Override
		public long read(@NotNull final ByteBuffer bb)
		{
			// This consumes 4 bytes and sign-extends, e.g. 0xFFFFFFFF gives -1.
			return bb.getInt();
		}
	};

	static final LongReader UINT_READER = new LongReader()
	{
		@Override
		public long read(@NotNull final ByteBuffer bb)
		{
			// The mask gives 0..4294967295, e.g. 0xFFFFFFFF gives 4294967295.
			return bb.getInt() & 0xffffffffL;
		}
	};

	private final long[] elements;

	MultiDimLongArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer, @NotNull final LongReader longReader)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new long[elementCount];
		// Both readers take 4 bytes per element, so no padding step follows.
		for (int i = 0; i < elementCount; i++)
		{
			this.elements[i] = longReader.read(buffer);
		}
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public long get(final int... index)
	{
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}

	/**
	 * The reader decides how many bytes each element takes and whether it is signed.
	 */
	interface LongReader
	{
		long read(@NotNull ByteBuffer bb);
	}
}
