/*
 * Set whose membership is decided by an Equality instead of equals and hashCode, backed by a
 * LinkedList that keeps insertion order. Every lookup, add and remove is a linear scan that calls
 * the equivalence as test(storedElement, argument). Because add first checks contains, no two
 * stored elements are equivalent to each other, provided the equivalence is used consistently.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Collection implementation that used special equality operations
 * for storing and checking elements.
 */
public class EquivalenceSet<E> implements Set<E>
{
	private final Equality<? super E> equivalence;
	private final List<E> elements;

	public EquivalenceSet()
	{
		// Defaults to Equivalences.EQUALS, which makes the set behave like a list-backed set using
		// equals with null support.
		this(Equivalences.EQUALS);
	}

	public EquivalenceSet(Equality<? super E> eq)
	{
		elements = new LinkedList<E>();
		equivalence = eq;
	}

	@Override
	public int size()
	{
		return elements.size();
	}

	@Override
	public boolean isEmpty()
	{
		return elements.isEmpty();
	}

	@Override
	public boolean contains(Object o)
	{
		for (Object e : elements) {
			//noinspection unchecked
			if (equivalence.test((E) e, (E) o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<E> iterator()
	{
		// The list's own iterator is returned, so its remove changes this set directly.
		return elements.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return elements.toArray();
	}

	@Override
	public <U> U[] toArray(U[] a)
	{
		return elements.toArray(a);
	}

	@Override
	public boolean add(E e)
	{
		// Duplicates, as judged by the equivalence, are rejected, so adding x twice returns true
		// and then false.
		if (!contains(e)) {
			elements.add(e);
			return true;
		}
		return false;
	}

	@Override
	public boolean remove(Object o)
	{
		ListIterator<E> it = elements.listIterator();
		while (it.hasNext()) {
			E test = it.next();
			//noinspection unchecked
			if (equivalence.test(test, (E) o)) {
				// Only the first match is removed; with the no-duplicates rule there is at most
				// one.
				it.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		for (Object e : c) {
			if (!contains(e)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		boolean result = false;
		for (E e : c) {
			if (add(e)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		boolean result = false;
		ListIterator<E> it = elements.listIterator();
		// An element is kept if any member of c is equivalent to it; the labelled continue skips
		// removal, giving n times m equivalence calls.
		mainloop: while (it.hasNext()) {
			E t = it.next();
			for (Object o : c) {
				//noinspection unchecked
				if (equivalence.test(t, (E) o)) {
					continue mainloop;
				}
			}
			// t is not in c
			result = true;
			it.remove();
		}
		return result;
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		boolean result = false;
		for (Object o : c) {
			// Each member of c removes at most one stored element; the result is true if any call
			// removed something.
			if (remove(o)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void clear()
	{
		elements.clear();
	}
}
