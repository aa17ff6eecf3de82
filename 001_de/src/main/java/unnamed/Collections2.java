package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for collections and arrays.
 */
public final class Collections2
{
    private Collections2()
    {
    }

    public static <T> Collection<T> synchronizedCollection(Collection<T> c)
    {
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
        return Arrays.asList(items);
    }

    /**
     * Fixed-size list view of the elements from index {@code from} (inclusive) to {@code to}
     * (exclusive).
     */
    public static <T> List<T> asList(T[] items, int from, int to)
    {
        return Arrays.asList(items).subList(from, to);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items)
    {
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
        return Arrays.asList(items).subList(0, n);
    }

    /**
     * Copy of the elements from index {@code from} (inclusive) to {@code to} (exclusive).
     */
    public static <T> List<T> copyRange(T[] items, int from, int to)
    {
        return new ArrayList<T>(Arrays.asList(items).subList(from, to));
    }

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
            result[i++] = v.doubleValue();
        }
        return result;
    }
}
