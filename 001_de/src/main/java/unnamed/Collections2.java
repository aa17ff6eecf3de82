package unnamed;

import de.torrino.generics.Copyable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helpers for collections and arrays.
 */
public final class Collections2
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Collections2()
    {
    }

    public static <T> Collection<T> synchronizedCollection(Collection<T> c)
    {
        // Single calls are synchronized, but callers must hold the returned collection's lock
        // while they iterate over it.
        return Collections.synchronizedCollection(c);
    }

    public static <T> List<T> synchronizedList(List<T> list)
    {
        return Collections.synchronizedList(list);
    }

    /**
     * Fixed-size list view of the array.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items)
    {
        // The view writes through. Set changes the array, while add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(items);
    }

    /**
     * Fixed-size list view of the elements from index {@code from} (inclusive) to {@code to}
     * (exclusive).
     */
    public static <T> List<T> asList(T[] items, int from, int to)
    {
        // Throws IndexOutOfBoundsException unless 0 <= from <= to <= items.length. The view writes
        // through to the array.
        return Arrays.asList(items).subList(from, to);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items)
    {
        // The items are copied first, so later changes to the array do not show in the list.
        return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(items)));
    }

    public static <T> List<T> emptyList()
    {
        return Collections.emptyList();
    }

    public static <T> Enumeration<T> enumeration(Collection<T> c)
    {
        return Collections.enumeration(c);
    }

    /**
     * Whether the items hold an element equal to {@code o} (null matches null).
     */
    public static boolean contains(Iterable<?> items, Object o)
    {
        for (Object item : items)
        {
            // The equals method of o decides the match, not that of the element.
            if (o == null ? item == null : o.equals(item))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed-size list view of the first {@code n} array elements.
     */
    public static <T> List<T> firstN(T[] items, int n)
    {
        // A negative n or one greater than items.length throws IndexOutOfBoundsException.
        return Arrays.asList(items).subList(0, n);
    }

    /**
     * Copy of the elements from index {@code from} (inclusive) to {@code to} (exclusive).
     */
    public static <T> List<T> copyRange(T[] items, int from, int to)
    {
        // Unlike asList, the result does not depend on the array and can grow.
        return new ArrayList<T>(Arrays.asList(items).subList(from, to));
    }

    /**
     * The separator goes only between items: a, b, c joined with ", " gives "a, b, c". No items
     * give an empty string, and null items appear as "null".
     */
    public static String join(CharSequence separator, Iterable<?> items)
    {
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext())
        {
            sb.append(it.next());
            if (it.hasNext())
            {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static List<Double> toDoubleList(double... values)
    {
        List<Double> result = new ArrayList<Double>(values.length);
        for (double v : values)
        {
            result.add(v);
        }
        return result;
    }

    public static double[] toPrimitiveArray(Collection<Double> values)
    {
        double[] result = new double[values.size()];
        int i = 0;
        for (Double v : values)
        {
            // A null element throws NullPointerException when it is unboxed.
            result[i++] = v.doubleValue();
        }
        return result;
    }

    /**
     * Accepts every element that is not {@code null}.
     */
    public static final Predicate<Object> NOT_NULL = item -> item != null;

    /**
     * Orders strings without regard to case.
     */
    public static final Comparator<String> CASE_INSENSITIVE = String.CASE_INSENSITIVE_ORDER;

    /**
     * @return the converted items, in their order
     */
    public static <R, P> List<R> transform(Iterable<? extends P> items, Converter<? extends R, ? super P> converter)
    {
        return transform(new ArrayList<R>(), items, converter);
    }

    /**
     * Adds the converted items to a collection.
     *
     * @return the collection
     */
    public static <C extends Collection<? super R>, R, P> C transform(C target, Iterable<? extends P> items, Converter<? extends R, ? super P> converter)
    {
        for (P item : items)
        {
            // Null results from the converter are added too, if the target accepts them.
            target.add(converter.apply(item));
        }
        return target;
    }

    /**
     * Adds the converted elements of an enumeration to a collection.
     *
     * @return the collection
     */
    public static <C extends Collection<? super R>, R, P> C transform(C target, Enumeration<? extends P> items, Converter<? extends R, ? super P> converter)
    {
        while (items.hasMoreElements())
        {
            target.add(converter.apply(items.nextElement()));
        }
        return target;
    }

    /**
     * @return the items the predicate accepts, in their order
     */
    public static <T> LinkedList<T> filter(Iterable<? extends T> items, Predicate<? super T> predicate)
    {
        return CollectionUtil.filter(items, predicate);
    }

    /**
     * @return the array elements the predicate accepts, in their order
     */
    public static <T> LinkedList<T> filter(T[] items, Predicate<? super T> predicate)
    {
        return CollectionUtil.filter(Arrays.asList(items), predicate);
    }

    /**
     * @return the items that are instances of the type, in their order
     */
    public static <T> List<T> ofType(Iterable<?> items, Class<T> type)
    {
        final List<T> result = new ArrayList<T>();
        for (Object item : items)
        {
            if (type.isInstance(item))
            {
                // Null elements never match, since isInstance is false for null.
                result.add(type.cast(item));
            }
        }
        return result;
    }

    /**
     * Whether the predicate accepts every array element.
     */
    public static <T> boolean all(T[] items, Predicate<? super T> predicate)
    {
        for (T item : items)
        {
            if (!predicate.test(item))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Combines the items one after the other into a value: {@code folder} receives the value so
     * far and the next item.
     *
     * @return the start value if there are no items
     */
    public static <R, T> R fold(Iterable<? extends T> items, R start, ItemReader<R, R, ? super T> folder)
    {
        R result = start;
        for (T item : items)
        {
            // Each result feeds the next call. For items 1, 2, 3 with start 0 and addition, this
            // gives 0+1=1, then 1+2=3, then 3+3=6.
            result = folder.apply(result, item);
        }
        return result;
    }

    /**
     * @return a modifiable list of the array elements
     */
    public static <T> ArrayList<T> toList(T[] items)
    {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * @return a list of the remaining elements
     */
    public static <T> ArrayList<T> toList(Enumeration<? extends T> items)
    {
        final ArrayList<T> result = new ArrayList<T>();
        while (items.hasMoreElements())
        {
            result.add(items.nextElement());
        }
        return result;
    }

    /**
     * @return the map's entries as pairs of key and value
     */
    public static <K, V> ArrayList<SortPair<K, V>> toList(Map<K, V> map)
    {
        final ArrayList<SortPair<K, V>> result = new ArrayList<SortPair<K, V>>(map.size());
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            // The pairs follow the map's own iteration order.
            result.add(SortPair.of(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * @return a sorted set of the array elements, equal ones (by the comparator) once
     */
    public static <T> Set<T> toSet(T[] items, Comparator<? super T> order)
    {
        final Set<T> result = new TreeSet<T>(order);
        // Of the elements the comparator calls equal, the TreeSet keeps the one added first.
        result.addAll(Arrays.asList(items));
        return result;
    }

    public static int[] toIntArray(Collection<Integer> values)
    {
        final int[] result = new int[values.size()];
        int i = 0;
        for (Integer v : values)
        {
            // A null element throws NullPointerException when it is unboxed.
            result[i++] = v.intValue();
        }
        return result;
    }

    /**
     * @return the low 8 bits of each value
     */
    public static byte[] toBytes(int[] values)
    {
        final byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            // The cast keeps the low 8 bits, so 300 becomes 44 and 255 becomes -1.
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * @return the element at the position of the iteration order
     * @throws IndexOutOfBoundsException if there are not so many elements
     */
    public static <T> T getAt(Iterable<T> items, int index)
    {
        int i = 0;
        for (T item : items)
        {
            // A negative index never matches, so it ends in the exception after a full pass.
            if (i++ == index)
            {
                return item;
            }
        }
        throw new IndexOutOfBoundsException("No element " + index);
    }

    /**
     * Whether both hold equal elements in the same order.
     */
    public static boolean contentEquals(Iterable<?> a, Iterable<?> b)
    {
        final Iterator<?> ia = a.iterator();
        final Iterator<?> ib = b.iterator();
        while (ia.hasNext() && ib.hasNext())
        {
            final Object x = ia.next();
            final Object y = ib.next();
            if (x == null ? y != null : !x.equals(y))
            {
                return false;
            }
        }
        // They are equal only if both ran out together. A longer sequence on either side makes
        // them unequal.
        return !ia.hasNext() && !ib.hasNext();
    }

    /**
     * @return the object as the type, or {@code null} if it is none
     */
    public static <T> T lookup(Class<T> type, Object object)
    {
        // A null object gives null, since isInstance(null) is false.
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * Returns a converter creating copies of values.
     *
     * @param type the type of the values
     * @return converter returning {@link Copyable#getCopy()} of its argument ({@code null} stays
     * {@code null})
     */
    public static <T extends Copyable<T>> Converter<T, T> factoryOf(Class<T> type)
    {
        // Null passes through without getCopy being called.
        return item -> item == null ? null : item.getCopy();
    }
}
