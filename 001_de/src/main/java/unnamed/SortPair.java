/*
 * Pair of public, reassignable fields that doubles as a Map.Entry, with first as key and second as
 * value. Equality and hash follow both fields, treating null as a value.
 */
package unnamed;

import java.util.Map;

/**
 * Weakly mutable class of value pairs.
 * <p>
 * Implements the Entry interface, defining "first" as key
 * and "second" as value. Supports mutation only for fields.
 */
public class SortPair<S, T> implements Map.Entry<S, T>
{
	public S first;
	public T second;

	public SortPair(S first, T second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public S getKey()
	{
		return first;
	}

	@Override
	public T getValue()
	{
		return second;
	}

	@Override
	public T setValue(T value)
	{
		// Always throws, even though first and second can still be assigned directly.
		throw new UnsupportedOperationException("Not setting for ordered pairs used as map entries!");
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		// Classes must match exactly, so a Transform never equals a SortPair holding the same two
		// values.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SortPair Pair = (SortPair) o;

		// Null-safe comparison: two null firsts are equal, and a null first never equals a
		// non-null one.
		if (first != null ? !first.equals(Pair.first) : Pair.first != null) {
			return false;
		}
		//noinspection RedundantIfStatement
		if (second != null ? !second.equals(Pair.second) : Pair.second != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = first != null ? first.hashCode() : 0;
		// E.g. first null and second with hash 7 gives 31 * 0 + 7 = 7.
		result = 31 * result + (second != null ? second.hashCode() : 0);
		return result;
	}

	public static <U, V> SortPair<U, V> of(U first, V second)
	{
		return new SortPair<U, V>(first, second);
	}

	/**
	 * Copies the entry's key and value at call time; later changes to the entry are not reflected.
	 */
	public static <U, V> SortPair<U, V> fromEntry(Map.Entry<U, V> entry)
	{
		return of(entry.getKey(), entry.getValue());
	}
}
