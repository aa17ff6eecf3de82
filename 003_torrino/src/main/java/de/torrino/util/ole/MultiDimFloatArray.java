package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Simple wrapper for multi-dimensional float arrays.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimFloatArray extends AbstractMultiDimArray
{
	private final float[] elements;

	public MultiDimFloatArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new float[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			// Each element is 4 bytes, so the data already ends on a 4-byte multiple and no
			// padding step follows.
			this.elements[i] = buffer.getFloat();
		}
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public float get(final int... index)
	{
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}
}
