package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * WRapper for multi-dimensional arrays.
 *
 * @param <T> type for array elements
 */
public class MultiDimArray<T> extends AbstractMultiDimArray implements Iterable<T>
{
	@NotNull
	private final List<T> elements;

	MultiDimArray(@NotNull final ValueType valueType, @NotNull final ByteBuffer buffer, @NotNull final StringDecoder stringDecoder)
	{
		super(valueType, buffer);
		// Elements are read one after another from the buffer position left after super has been
		// given the buffer.
		final int elementCount = size();

		// read an object for each index
		this.elements = new ArrayList<T>(elementCount);
		for (int i = 0; i < elementCount; i++)
		{
			@SuppressWarnings("TypeMayBeWeakened") // a better method signature cannot be provided
			final T obj = (T)valueType.read(buffer, stringDecoder);
			this.elements.add(obj);
		}
	}

	/**
	 * Provides access to an element with the given index.
	 *
	 * @param index index in array, one value per dimension
	 * @return the corresponding array element
	 */
	@NotNull
	public T get(final int... index)
	{
		// One index per dimension is mapped to a single position in the flat list, which holds
		// elements in read order.
		final int linearIndex = this.arrayHead.getLinearIndex(index);
		return this.elements.get(linearIndex);
	}

	@NotNull
	@Override
	public Iterator<T> iterator()
	{
		// The unmodifiable view makes remove() on the iterator throw
		// UnsupportedOperationException.
		return Collections.unmodifiableCollection(this.elements).iterator();
	}
}
