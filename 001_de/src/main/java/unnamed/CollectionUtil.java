package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Small helpers for arrays, collections and enumerations.
 */
public final class CollectionUtil
{
    /**
     * Gives the text of an object, "null" for {@code null}.
     */
    public static final Converter<String, Object> TO_STRING = String::valueOf;

    private CollectionUtil()
    {
    }

    /**
     * Fixed-size collection view of the array.
     */
    @SafeVarargs
    public static <T> Collection<T> asCollection(T... items)
    {
        // Arrays.asList writes through to the array, and adding or removing throws
        // UnsupportedOperationException.
        return Arrays.asList(items);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items)
    {
        return Arrays.asList(items);
    }

    /**
     * Fixed-size list view of the elements from index {@code from} (inclusive) to {@code to}
     * (exclusive).
     */
    public static <T> List<T> asList(T[] items, int from, int to)
    {
        // Still writes through to the array; from or to out of range throws
        // IndexOutOfBoundsException.
        return Arrays.asList(items).subList(from, to);
    }

    public static <T> Iterable<T> asIterable(T[] items)
    {
        return Arrays.asList(items);
    }

    @SafeVarargs
    public static <T> List<T> immutableList(T... items)
    {
        // Copies the array first, so later changes to it do not show, and the list itself cannot
        // be changed.
        return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(items)));
    }

    public static <T> List<T> toList(Iterable<? extends T> items)
    {
        List<T> result = new ArrayList<T>();
        for (T item : items)
        {
            result.add(item);
        }
        return result;
    }

    public static <T> Enumeration<T> toEnumeration(Iterable<T> items)
    {
        // The iterator is taken now, so the enumeration runs only once.
        return enumeration(items.iterator());
    }

    public static <T> Enumeration<T> enumeration(final Iterator<T> it)
    {
        return new Enumeration<T>()
        {
            @Override
            public boolean hasMoreElements()
            {
                return it.hasNext();
            }

            @Override
            public T nextElement()
            {
                // Throws whatever the iterator throws when exhausted, usually
                // NoSuchElementException.
                return it.next();
            }
        };
    }

    @SafeVarargs
    public static <T> Enumeration<T> arrayEnumeration(T... items)
    {
        return Collections.enumeration(Arrays.asList(items));
    }

    public static <T> Enumeration<T> emptyEnumeration()
    {
        return Collections.emptyEnumeration();
    }

    /**
     * The string forms of the items, separated by {@code separator}.
     */
    public static String join(CharSequence separator, Iterable<?> items)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items)
        {
            if (!first)
            {
                // The separator goes only between items: no items give "", and a null item appends
                // "null".
                sb.append(separator);
            }
            first = false;
            sb.append(item);
        }
        return sb.toString();
    }

    public static String join(CharSequence separator, Object[] items)
    {
        return join(separator, Arrays.asList(items));
    }

    public static String join(char separator, Iterable<?> items)
    {
        return join(String.valueOf(separator), items);
    }

    /**
     * @return the items the predicate accepts, in their order
     */
    public static <T> LinkedList<T> filter(Iterable<? extends T> items, Predicate<? super T> predicate)
    {
        final LinkedList<T> result = new LinkedList<>();
        for (T item : items)
        {
            if (predicate.test(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * @return the converted items, in their order
     */
    public static <R, P> List<R> map(Iterable<? extends P> items, Converter<? extends R, ? super P> converter)
    {
        final List<R> result = new ArrayList<>();
        for (P item : items)
        {
            result.add(converter.apply(item));
        }
        return result;
    }

    /**
     * @return the items of all the given iterables one after the other, read when iterated
     */
    @SafeVarargs
    public static <T> Iterable<T> concat(final Iterable<? extends T>... parts)
    {
        // Each iteration gets a fresh iterator, so the result can be iterated many times; the
        // parts array is held, not copied.
        return () -> new ConcatIterator<T>(parts);
    }
}
