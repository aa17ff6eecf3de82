package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Wrapper for multi-dimensional byte arrays.
 * Each element is stored as a simple byte;
 * the OLE representation is padded to a multiple of 4 bytes.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimByteArray extends AbstractMultiDimArray
{
	private final byte[] elements;

	public MultiDimByteArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new byte[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			// Bytes keep their signed Java value.
			this.elements[i] = buffer.get();
		}
		// read padding
		final int rest = elementCount % 4;
		// Pads to a 4-byte multiple, e.g. 5 elements give rest 1 and skip 3 bytes; rest 0 skips
		// nothing.
		if (rest != 0)
		{
			OleUtil.advance(buffer, 4 - rest);
		}
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public byte get(final int... index)
	{
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}
}
