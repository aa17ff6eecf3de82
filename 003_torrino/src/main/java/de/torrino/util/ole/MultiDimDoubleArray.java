package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;

/**
 * Simple wrapper for multi-dimensional double arrays.
 */
@SuppressWarnings("PackageVisibleInnerClass")
public class MultiDimDoubleArray extends AbstractMultiDimArray
{
	private final double[] elements;

	public MultiDimDoubleArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer)
	{
		super(valueType, buffer);
		final int elementCount = size();

		// read an object for each index
		this.elements = new double[elementCount];
		for (int i = 0; i < elementCount; i++)
		{
			// Each element is 8 bytes, a multiple of 4, so no padding step follows.
			this.elements[i] = buffer.getDouble();
		}
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	public double get(final int... index)
	{
		// Index values map to a position in the flat array in read order.
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements[linearIndex];
	}
}
