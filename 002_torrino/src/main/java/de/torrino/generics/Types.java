package de.torrino.generics;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.FragileFunction1;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Predicate1;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Generic helper methods for collections, arrays and functions.
 */
public final class Types {
  /** Function which converts an object to a string with {@link String#valueOf(Object)}. */
  public static final Function1<String, Object> TO_STRING = String::valueOf;
  /** Function which converts a string to lower case. */
  public static final Function1<String, String> STR_TO_LOWER = String::toLowerCase;
  /** Predicate which accepts all objects which are not {@code null}. */
  public static final Predicate1<Object> NOT_NULL = Objects::nonNull;

  private Types() {
  }

  /**
   * Return a value, or a default if the value is {@code null}.
   * @param value        value
   * @param defaultValue default value
   * @param <T> value type
   * @return {@code value} if it is not {@code null}, otherwise {@code defaultValue}
   */
  public static <T> T notNull(@Nullable T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }

  /**
   * Return a string, or the empty string if it is {@code null}.
   * @param str string
   * @return {@code str} if it is not {@code null}, otherwise {@code ""}
   */
  @NotNull
  public static String notNull(@Nullable String str) {
    return str != null ? str : "";
  }

  /**
   * Cast an object without check.
   * @param obj object
   * @param <T> target type
   * @return the object
   */
  @SuppressWarnings("unchecked")
  public static <T> T cast(Object obj) {
    // No check happens here. A wrong type only fails with ClassCastException where the result is
    // used as the target type.
    return (T)obj;
  }

  /**
   * Get a fixed-size list view of an array.
   * @param elements elements
   * @param <T> element type
   * @return list backed by the array
   */
  @NotNull
  @SafeVarargs
  public static <T> List<T> asList(@NotNull T... elements) {
    // The list writes through to the array and has a fixed size: add and remove throw
    // UnsupportedOperationException.
    return Arrays.asList(elements);
  }

  /**
   * Get a fixed-size list view of the start of an array.
   * @param array  array
   * @param length number of elements in the view
   * @param <T> element type
   * @return list backed by the array
   */
  @NotNull
  public static <T> List<T> asList(@NotNull T[] array, int length) {
    return asList(array, 0, length);
  }

  /**
   * Get a fixed-size list view of a part of an array.
   * @param array  array
   * @param start  index of the first element in the view
   * @param length number of elements in the view
   * @param <T> element type
   * @return list backed by the array
   */
  @NotNull
  public static <T> List<T> asList(@NotNull T[] array, int start, int length) {
    // The view covers indices start to start + length - 1. For example, start 2 and length 3 give
    // array elements 2, 3 and 4. A range past the array end throws IndexOutOfBoundsException.
    return Arrays.asList(array).subList(start, start + length);
  }

  /**
   * Map the elements of an iterable into a new list.
   * @param source source elements
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return list of mapped elements
   */
  @NotNull
  public static <S, T> List<T> map(@NotNull Iterable<S> source,
                                   @NotNull Function<? super S, ? extends T> mapper) {
    // The new list as the first argument selects the overload that adds to a target collection.
    return map(new ArrayList<>(), source, mapper);
  }

  /**
   * Map the remaining elements of an iterator into a new list.
   * @param source source iterator
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return list of mapped elements
   */
  @NotNull
  public static <S, T> List<T> map(@NotNull Iterator<S> source,
                                   @NotNull Function<? super S, ? extends T> mapper) {
    final List<T> result = new ArrayList<>();
    while (source.hasNext()) {
      result.add(mapper.apply(source.next()));
    }
    return result;
  }

  /**
   * Map the elements of an array into a new list.
   * @param source source elements
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return list of mapped elements
   */
  @NotNull
  public static <S, T> List<T> map(@NotNull S[] source,
                                   @NotNull Function<? super S, ? extends T> mapper) {
    // The capacity is the array length, so the list never grows while filling.
    return map(new ArrayList<>(source.length), source, mapper);
  }

  /**
   * Map the elements of an iterable into a new list, leaving out the results which equal a given value.
   * @param source  source elements
   * @param mapper  element mapper
   * @param skipped mapped value which is not added to the result, usually {@code null}
   * @param <S> source element type
   * @param <T> target element type
   * @return list of mapped elements
   */
  @NotNull
  public static <S, T> List<T> map(@NotNull Iterable<S> source,
                                   @NotNull Function<? super S, ? extends T> mapper,
                                   @Nullable T skipped) {
    final List<T> result = new ArrayList<>();
    for (S elem : source) {
      final T mapped = mapper.apply(elem);
      // Objects.equals allows a null skipped value, which leaves out all null results.
      if (!Objects.equals(mapped, skipped)) {
        result.add(mapped);
      }
    }
    return result;
  }

  /**
   * Get a view of a map where each entry is mapped.
   * The mapper is applied on each access, so entries which write through keep working.
   * @param source source map
   * @param mapper entry mapper
   * @param <K> source key type
   * @param <V> source value type
   * @param <KT> target key type
   * @param <VT> target value type
   * @return map view
   */
  @NotNull
  public static <K, V, KT, VT> Map<KT, VT> map(@NotNull Map<K, V> source,
                                               @NotNull Function<? super Map.Entry<K, V>, ? extends Map.Entry<KT, VT>> mapper) {
    // AbstractMap answers get and containsKey by scanning the entry set. Each lookup is linear and
    // runs the mapper on every entry it passes. Entries that map to equal keys all appear, and
    // lookups find the first one. put throws UnsupportedOperationException.
    return new AbstractMap<KT, VT>() {
      @NotNull
      @Override
      public Set<Entry<KT, VT>> entrySet() {
        return new AbstractSet<Entry<KT, VT>>() {
          @Override
          public Iterator<Entry<KT, VT>> iterator() {
            return Types.<Map.Entry<K, V>, Entry<KT, VT>>viewCollection(source.entrySet(), mapper).iterator();
          }

          @Override
          public int size() {
            // The size is the source size even if mapped keys collide.
            return source.size();
          }
        };
      }
    };
  }

  /**
   * Map the elements of an iterable and add them to a collection.
   * @param target target collection
   * @param source source elements
   * @param mapper element mapper
   * @param <C> collection type
   * @param <S> source element type
   * @param <T> target element type
   * @return {@code target}
   */
  @NotNull
  public static <C extends Collection<? super T>, S, T> C map(@NotNull C target,
                                                              @NotNull Iterable<S> source,
                                                              @NotNull Function<? super S, ? extends T> mapper) {
    for (S elem : source) {
      target.add(mapper.apply(elem));
    }
    return target;
  }

  /**
   * Map the elements of an iterable and add them to a collection, leaving out mapped values equal to a given value.
   * @param target    target collection
   * @param source    source elements
   * @param mapper    element mapper
   * @param skipValue mapped value which is not added, may be {@code null}
   * @param <C> collection type
   * @param <S> source element type
   * @param <T> target element type
   * @return {@code target}
   */
  @NotNull
  public static <C extends Collection<? super T>, S, T> C map(@NotNull C target,
                                                              @NotNull Iterable<S> source,
                                                              @NotNull Function<? super S, ? extends T> mapper,
                                                              @Nullable T skipValue) {
    for (S elem : source) {
      final T mapped = mapper.apply(elem);
      if (!Objects.equals(mapped, skipValue)) {
        target.add(mapped);
      }
    }
    return target;
  }

  /**
   * Map the elements of an array and add them to a collection.
   * @param target target collection
   * @param source source elements
   * @param mapper element mapper
   * @param <C> collection type
   * @param <S> source element type
   * @param <T> target element type
   * @return {@code target}
   */
  @NotNull
  public static <C extends Collection<? super T>, S, T> C map(@NotNull C target,
                                                              @NotNull S[] source,
                                                              @NotNull Function<? super S, ? extends T> mapper) {
    for (S elem : source) {
      target.add(mapper.apply(elem));
    }
    return target;
  }

  /**
   * Map the elements of an iterable into a new list with a mapper which may throw an exception.
   * @param source source elements
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @param <E> exception type
   * @return list of mapped elements
   * @throws E if the mapper throws it
   */
  @NotNull
  public static <S, T, E extends Exception> List<T> mapFragile(@NotNull Iterable<S> source,
                                                               @NotNull FragileFunction1<? extends T, ? super S, E> mapper)
          throws E {
    final List<T> result = new ArrayList<>();
    for (S elem : source) {
      result.add(mapper.apply(elem));
    }
    return result;
  }

  /**
   * Map the elements of an iterable into a new hash map, using the mapper to get the key.
   * @param source source elements
   * @param keyMapper mapper from element to key
   * @param <K> key type
   * @param <V> element type
   * @return map from key to element
   */
  @NotNull
  public static <K, V> Map<K, V> mapM(@NotNull Iterable<V> source,
                                      @NotNull Function<? super V, ? extends K> keyMapper) {
    final Map<K, V> result = new HashMap<>();
    for (V elem : source) {
      // An element whose key was already produced replaces the earlier element, so the last one
      // wins.
      result.put(keyMapper.apply(elem), elem);
    }
    return result;
  }

  /**
   * Get a view of a list with mapped elements.
   * The mapper is applied on each access.
   * @param source source list
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return list view
   */
  @NotNull
  public static <S, T> List<T> view(@NotNull List<S> source,
                                    @NotNull Function<? super S, ? extends T> mapper) {
    return new AbstractList<T>() {
      @Override
      public T get(int index) {
        return mapper.apply(source.get(index));
      }

      @Override
      public int size() {
        return source.size();
      }
    };
  }

  /**
   * Get a view of an indexable with mapped elements.
   * The mapper is applied on each access.
   * @param source source indexable
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return indexable view
   */
  @NotNull
  public static <S, T> Indexable<T> view(@NotNull Indexable<S> source,
                                         @NotNull Function<? super S, ? extends T> mapper) {
    // Delegates to the indexable's own view, so the mapper runs on each access there too.
    return source.view(mapper);
  }

  /**
   * Get a view of a countable with mapped elements.
   * The mapper is applied on each access.
   * @param source source countable
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return countable view
   */
  @NotNull
  public static <S, T> Countable<T> view(@NotNull Countable<S> source,
                                         @NotNull Function<? super S, ? extends T> mapper) {
    return new Countable<T>() {
      @Override
      public int size() {
        return source.size();
      }

      @NotNull
      @Override
      public Iterator<T> iterator() {
        // The cast picks the Iterable overload. Without it, the call would resolve to the
        // Countable overload and recurse endlessly.
        return Types.<S, T>view((Iterable<S>)source, mapper).iterator();
      }
    };
  }

  /**
   * Get a view of a collection with mapped elements.
   * The mapper is applied on each access.
   * @param source source collection
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return collection view
   */
  @NotNull
  public static <S, T> Collection<T> view(@NotNull Collection<S> source,
                                          @NotNull Function<? super S, ? extends T> mapper) {
    return viewCollection(source, mapper);
  }

  /**
   * Get a view of an iterable with mapped elements.
   * The mapper is applied on each access.
   * @param source source iterable
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return iterable view
   */
  @NotNull
  public static <S, T> Iterable<T> view(@NotNull Iterable<S> source,
                                        @NotNull Function<? super S, ? extends T> mapper) {
    return () -> {
      // Each call of iterator() starts a fresh pass over the source, so the view can be iterated
      // several times.
      final Iterator<S> it = source.iterator();
      return new Iterator<T>() {
        @Override
        public boolean hasNext() {
          return it.hasNext();
        }

        @Override
        public T next() {
          // Removal is not supported: Iterator's default remove() throws
          // UnsupportedOperationException.
          return mapper.apply(it.next());
        }
      };
    };
  }

  /**
   * Get a view of a collection with mapped elements.
   * The mapper is applied on each access.
   * @param source source collection
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   * @return collection view
   */
  @NotNull
  public static <S, T> Collection<T> viewCollection(@NotNull Collection<? extends S> source,
                                                    @NotNull Function<? super S, ? extends T> mapper) {
    return new AbstractCollection<T>() {
      @Override
      public Iterator<T> iterator() {
        final Iterator<? extends S> it = source.iterator();
        return new Iterator<T>() {
          @Override
          public boolean hasNext() {
            return it.hasNext();
          }

          @Override
          public T next() {
            return mapper.apply(it.next());
          }
        };
      }

      @Override
      public int size() {
        // The size comes from the source and the mapper is not run, so size() is cheap even for
        // costly mappers.
        return source.size();
      }
    };
  }

  /**
   * Get the elements of an iterable which are accepted by a filter.
   * @param source source elements
   * @param filter filter
   * @param <T> element type
   * @return list of accepted elements
   */
  @NotNull
  public static <T> List<T> filter(@NotNull Iterable<T> source, @NotNull Predicate<? super T> filter) {
    return filter(new ArrayList<>(), source, filter);
  }

  /**
   * Get the elements of an array which are accepted by a filter.
   * @param source source elements
   * @param filter filter
   * @param <T> element type
   * @return list of accepted elements
   */
  @NotNull
  public static <T> List<T> filter(@NotNull T[] source, @NotNull Predicate<? super T> filter) {
    // Arrays.asList wraps the array without copying. The result list is still new.
    return filter(Arrays.asList(source), filter);
  }

  /**
   * Add the elements of an iterable which are accepted by a filter to a collection.
   * @param target target collection
   * @param source source elements
   * @param filter filter
   * @param <C> collection type
   * @param <T> element type
   * @return {@code target}
   */
  @NotNull
  public static <C extends Collection<? super T>, T> C filter(@NotNull C target,
                                                              @NotNull Iterable<T> source,
                                                              @NotNull Predicate<? super T> filter) {
    for (T elem : source) {
      if (filter.test(elem)) {
        target.add(elem);
      }
    }
    return target;
  }

  /**
   * Remove the elements of a collection which are not accepted by a filter.
   * @param collection collection to modify
   * @param filter     filter which accepts the elements to keep
   * @param <T> element type
   */
  public static <T> void filterOut(@NotNull Collection<T> collection, @NotNull Predicate<? super T> filter) {
    // The filter names what to keep, so its negation is what gets removed.
    collection.removeIf(elem -> !filter.test(elem));
  }

  /**
   * Get the elements of an iterable which are instances of a given class.
   * @param source source elements
   * @param type   requested class
   * @param <T> requested type
   * @return list of matching elements
   */
  @NotNull
  public static <T> List<T> extract(@NotNull Iterable<?> source, @NotNull Class<T> type) {
    final List<T> result = new ArrayList<>();
    for (Object elem : source) {
      // isInstance is false for null, so null elements are never included.
      if (type.isInstance(elem)) {
        result.add(type.cast(elem));
      }
    }
    return result;
  }

  /**
   * Find the first element accepted by a filter.
   * @param source source elements
   * @param filter filter
   * @param <T> element type
   * @return first accepted element, or {@code null} if there is none
   */
  @Nullable
  public static <T> T findFirst(@NotNull Iterable<T> source, @NotNull Predicate<? super T> filter) {
    for (T elem : source) {
      if (filter.test(elem)) {
        // A null return is ambiguous: it also happens when the accepted element itself is null.
        return elem;
      }
    }
    return null;
  }

  /**
   * Find the index of the first element which matches a given object.
   * @param source  source elements
   * @param obj     object to look for
   * @param matcher matcher which compares an element with the object
   * @param <T> element type
   * @return index of the first matching element, or {@code -1} if there is none
   */
  public static <T> int findFirstMatch(@NotNull Iterable<? extends T> source, T obj,
                                       @NotNull UniformMatcher<? super T> matcher) {
    // The index counts elements in iteration order, so it is only meaningful for sources with a
    // stable order.
    int index = 0;
    for (T elem : source) {
      if (matcher.areEqual(elem, obj)) {
        return index;
      }
      ++index;
    }
    return -1;
  }

  /**
   * Is any element accepted by a filter?
   * @param source source elements
   * @param filter filter
   * @param <T> element type
   * @return {@code true} if at least one element is accepted
   */
  public static <T> boolean any(@NotNull Iterable<T> source, @NotNull Predicate<? super T> filter) {
    for (T elem : source) {
      if (filter.test(elem)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is any element of an array accepted by a filter?
   * @param source source elements
   * @param filter filter
   * @param <T> element type
   * @return {@code true} if at least one element is accepted
   */
  public static <T> boolean any(@NotNull T[] source, @NotNull Predicate<? super T> filter) {
    return any(Arrays.asList(source), filter);
  }

  /**
   * Fold the elements of an iterable from the left.
   * @param source     source elements
   * @param startValue start value
   * @param folder     function combining the intermediate result with the next element
   * @param <T> element type
   * @param <R> result type
   * @return result of folding all elements
   */
  public static <T, R> R foldLeft(@NotNull Iterable<T> source, R startValue,
                                  @NotNull BiFunction<? super R, ? super T, ? extends R> folder) {
    R result = startValue;
    for (T elem : source) {
      // The folder sees the intermediate result first. For example, summing [1, 2, 3] from 0 gives
      // ((0 + 1) + 2) + 3 = 6. An empty source returns the start value unchanged.
      result = folder.apply(result, elem);
    }
    return result;
  }

  /**
   * Join the string representations of elements.
   * @param separator separator placed between elements
   * @param elements  elements
   * @return joined string
   */
  @NotNull
  public static String join(@NotNull CharSequence separator, @NotNull Iterable<?> elements) {
    final StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (Object elem : elements) {
      if (!first) {
        // The separator goes before every element except the first, so ", " and [1, 2, 3] give "1,
        // 2, 3". An empty source gives "".
        sb.append(separator);
      }
      first = false;
      // StringBuilder.append(Object) writes null elements as "null".
      sb.append(elem);
    }
    return sb.toString();
  }

  /**
   * Join the string representations of array elements.
   * @param separator separator placed between elements
   * @param elements  elements
   * @return joined string
   */
  @NotNull
  public static String join(@NotNull CharSequence separator, @NotNull Object[] elements) {
    return join(separator, Arrays.asList(elements));
  }

  /**
   * Join the string representations of elements.
   * @param separator separator placed between elements
   * @param elements  elements
   * @return joined string
   */
  @NotNull
  public static String join(char separator, @NotNull Iterable<?> elements) {
    return join(String.valueOf(separator), elements);
  }

  /**
   * Clone a list element by element.
   * @param source list to clone
   * @param cloner element cloner
   * @param <T> element type
   * @return new list with cloned elements
   */
  @NotNull
  public static <T> List<T> clone(@NotNull Collection<? extends T> source,
                                  @NotNull Function<? super T, ? extends T> cloner) {
    // The capacity is fixed from the source size, so the list does not grow while cloning.
    return map(new ArrayList<>(source.size()), source, cloner);
  }

  /**
   * Copy a collection of copyable elements into a new list, copying each element.
   * @param source source elements
   * @param <T> element type
   * @return new list with copied elements
   */
  @NotNull
  public static <T extends Copyable<T>> List<T> copy(@NotNull Collection<T> source) {
    return map(new ArrayList<>(source.size()), source, Copyable::copy);
  }

  /**
   * Get a function which copies copyable objects.
   * @param type copyable type
   * @param <T> copyable type
   * @return copy function, which keeps {@code null}
   */
  @NotNull
  public static <T extends Copyable<T>> Function1<T, T> getCopier(@NotNull Class<T> type) {
    return Copyable::copy;
  }

  /**
   * Get a function which maps everything to {@code null}.
   * @param <S> source type
   * @param <T> target type
   * @return null function
   */
  @NotNull
  public static <S, T> Function1<T, S> nullConverter() {
    return obj -> null;
  }

  /**
   * Add the mapped elements of a collection to a list, with a list capacity which fits exactly.
   * @param target target list
   * @param source source elements
   * @param mapper element mapper
   * @param <S> source element type
   * @param <T> target element type
   */
  public static <S, T> void fillTight(@NotNull List<T> target, @NotNull Collection<S> source,
                                      @NotNull Function<? super S, ? extends T> mapper) {
    // Reserving room once avoids repeated growth while the elements are added.
    if (target instanceof ArrayList) {
      ((ArrayList<T>)target).ensureCapacity(target.size() + source.size());
    }
    map(target, source, mapper);
    // Dropping spare capacity afterwards leaves the list exactly as large as its contents. Other
    // list types are filled without either step.
    if (target instanceof ArrayList) {
      ((ArrayList<T>)target).trimToSize();
    }
  }

  /**
   * Get the element with the given index from an iterable.
   * @param source source elements
   * @param index  index
   * @param <T> element type
   * @return element at the index
   * @throws IndexOutOfBoundsException if there is no such element
   */
  public static <T> T get(@NotNull Iterable<T> source, int index) {
    if (source instanceof List) {
      // Lists are indexed directly, so a bad index throws the list's own
      // IndexOutOfBoundsException.
      return ((List<T>)source).get(index);
    }
    // A negative index skips the scan and reaches the exception below without iterating.
    if (index >= 0) {
      int i = 0;
      for (T elem : source) {
        if (i++ == index) {
          return elem;
        }
      }
    }
    throw new IndexOutOfBoundsException("No element with index " + index);
  }

  /**
   * Copy the elements of an iterable into a new list.
   * @param source source elements
   * @param <T> element type
   * @return new list
   */
  @NotNull
  public static <T> List<T> toList(@NotNull Iterable<T> source) {
    return map(source, Function.identity());
  }

  /**
   * Copy the values of a double array into a new list.
   * @param values values
   * @return new list
   */
  @NotNull
  public static List<Double> toList(@NotNull double... values) {
    final List<Double> result = new ArrayList<>(values.length);
    for (double v : values) {
      result.add(v);
    }
    return result;
  }

  /**
   * Copy a collection of integers into an array.
   * @param values values
   * @return array
   */
  @NotNull
  public static int[] toIntArray(@NotNull Collection<? extends Number> values) {
    final int[] result = new int[values.size()];
    int i = 0;
    for (Number v : values) {
      // intValue truncates, so 2.7 becomes 2. A null element throws NullPointerException.
      result[i++] = v.intValue();
    }
    return result;
  }

  /**
   * Copy a collection of doubles into an array.
   * @param values values
   * @return array
   */
  @NotNull
  public static double[] toDoubleArray(@NotNull Collection<? extends Number> values) {
    final double[] result = new double[values.size()];
    int i = 0;
    for (Number v : values) {
      result[i++] = v.doubleValue();
    }
    return result;
  }

  /**
   * Get an enumeration over the elements of an iterable.
   * @param source source elements
   * @param <T> element type
   * @return enumeration
   */
  @NotNull
  public static <T> Enumeration<T> toEnumeration(@NotNull Iterable<? extends T> source) {
    // The iterator is taken once, when this method is called. The enumeration is single-pass and
    // sees the source's state from that point on.
    final Iterator<? extends T> it = source.iterator();
    return new Enumeration<T>() {
      @Override
      public boolean hasMoreElements() {
        return it.hasNext();
      }

      @Override
      public T nextElement() {
        return it.next();
      }
    };
  }

  /**
   * Get an empty enumeration.
   * @param <T> element type
   * @return empty enumeration
   */
  @NotNull
  public static <T> Enumeration<T> emptyEnumeration() {
    return Collections.emptyEnumeration();
  }

  /**
   * Get an empty iterable.
   * @param <T> element type
   * @return empty iterable
   */
  @NotNull
  public static <T> Iterable<T> emptyIterable() {
    return Collections.emptyList();
  }

  /**
   * Concatenate two iterables.
   * @param first  first iterable
   * @param second second iterable
   * @param <T> element type
   * @return iterable over the elements of {@code first}, followed by the ones of {@code second}
   */
  @NotNull
  public static <T> Iterable<T> concat(@NotNull Iterable<? extends T> first, @NotNull Iterable<? extends T> second) {
    return () -> new Iterator<T>() {
      private Iterator<? extends T> it = first.iterator();
      // Ensures the switch to the second iterable happens only once, even when hasNext() is called
      // repeatedly at the end.
      private boolean inFirst = true;

      @Override
      public boolean hasNext() {
        if (it.hasNext()) {
          return true;
        }
        if (inFirst) {
          inFirst = false;
          // The second iterator is created lazily, when the first one runs out.
          it = second.iterator();
          return it.hasNext();
        }
        return false;
      }

      @Override
      public T next() {
        // Calling hasNext() here performs the switch to the second iterable when next() is called
        // without a preceding hasNext().
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return it.next();
      }
    };
  }

  /**
   * Flatten a collection of collections into a list.
   * @param source collections
   * @param <T> element type
   * @return list with all elements of all collections
   */
  @NotNull
  public static <T> List<T> flatten(@NotNull Iterable<? extends Collection<? extends T>> source) {
    final List<T> result = new ArrayList<>();
    for (Collection<? extends T> coll : source) {
      result.addAll(coll);
    }
    return result;
  }

  /**
   * Get a reversed view of a list.
   * @param list list
   * @param <T> element type
   * @return reversed view
   */
  @NotNull
  public static <T> List<T> reversedList(@NotNull List<T> list) {
    return new AbstractList<T>() {
      @Override
      public T get(int index) {
        // Index 0 maps to the last element. With size 5, index 1 reads element 3. The view follows
        // changes of the list's size, but it is read-only.
        return list.get(list.size() - 1 - index);
      }

      @Override
      public int size() {
        return list.size();
      }
    };
  }

  /**
   * Get the maximum of two values.
   * @param comparator comparator
   * @param v1 first value
   * @param v2 second value
   * @param <T> value type
   * @return the larger value, {@code v1} if both are equal
   */
  public static <T> T max(@NotNull Comparator<? super T> comparator, T v1, T v2) {
    // The >= comparison returns v1 when both are equal.
    return comparator.compare(v1, v2) >= 0 ? v1 : v2;
  }

  /**
   * Do two iterables contain equal elements in the same order?
   * @param it1 first iterable
   * @param it2 second iterable
   * @return {@code true} if both contain equal elements
   */
  public static boolean areEqual(@NotNull Iterable<?> it1, @NotNull Iterable<?> it2) {
    final Iterator<?> i1 = it1.iterator();
    final Iterator<?> i2 = it2.iterator();
    while (i1.hasNext()  &&  i2.hasNext()) {
      if (!Objects.equals(i1.next(), i2.next())) {
        return false;
      }
    }
    // Both iterators must be exhausted together, so [1, 2] and [1, 2, 3] are not equal even though
    // their shared prefix matches.
    return !i1.hasNext()  &&  !i2.hasNext();
  }

  /**
   * Get a synchronized collection.
   * @param collection collection to wrap
   * @param <T> element type
   * @return synchronized collection
   */
  @NotNull
  public static <T> Collection<T> synchronizedCollection(@NotNull Collection<T> collection) {
    return Collections.synchronizedCollection(collection);
  }

  /**
   * Get a synchronized list.
   * @param list list to wrap
   * @param <T> element type
   * @return synchronized list
   */
  @NotNull
  public static <T> List<T> synchronizedList(@NotNull List<T> list) {
    // This returns the JDK wrapper, so instanceof SynchronizedList is false for the result.
    return Collections.synchronizedList(list);
  }

  /**
   * View an int array as an indexable of boxed values. Changes of the array show through.
   * @param values values
   * @return indexable view
   */
  @NotNull
  public static Indexable<Integer> indexable(@NotNull int[] values) {
    // Each access reads the array at that moment and boxes the value. An index outside the array
    // throws ArrayIndexOutOfBoundsException.
    return Indexable.viewByIndex(values.length, index -> values[index]);
  }
}
