package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Wrapper for multi-dimensional boolean arrays.
 * Each element is stored as a "true" boolean;
 * each OLE representation is 2 bytes.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimBooleanArray extends AbstractMultiDimArray
{
	private final boolean[] elements;

	public MultiDimBooleanArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new boolean[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			// Each element takes 2 bytes, and any non-zero value counts as true.
			this.elements[i] = buffer.getShort() != 0;
		}
		// read padding
		if (elementCount % 2 != 0)
		{
			// An odd count leaves 2 bytes short of a 4-byte multiple, e.g. 3 elements use 6 bytes
			// plus 2 padding.
			OleUtil.advance(buffer, 2);
		}
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public boolean get(final int... index)
	{
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}
}
