/*
 * Immutable set of enum flags kept in a BitField; membership and updates delegate to the element's
 * isSubsetOf, and and or, and an update returns this when the bits do not change. Factories build
 * sets on a 16-bit, 32-bit or unbounded field. Two static maps, each locked on itself, hold
 * canonical instances keyed by the short or int value of the bits. They are preloaded with empty,
 * all-ones and low-bit-run masks, so fromShort, fromInt and the interning methods can return
 * shared instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable flag-set stored in a bit field.
 * Enum elements can be added if they implement {@link BitSetOperations}.
 *
 * @param <E> element type
 */
public final class EnumFlags<E extends Enum<E> & BitSetOperations> {

    /**
     * With a shift of 16 the mask is ~0 << 16 = 0xFFFF0000; int values with any bit in it are not
     * added to cache32 by fromInt or internInt.
     */
    private static final int HIGH_MASK = ~0 << Settings.getInt("ebm.mask32.shift", 16);

    private final BitField bits;

    /**
     * this is a "raw" cast but this is save since the flags set can only contain enum elements
     * of the same class or a subclass of this class
     */
    @SuppressWarnings("rawtypes")
    public static final EnumFlags<?> EMPTY_16 = new EnumFlags(ShortBitField.EMPTY);

    /**
     * this is a "raw" cast but this is save since the flags set can only contain enum elements
     * of the same class or a subclass of this class
     */
    @SuppressWarnings("rawtypes")
    public static final EnumFlags<?> EMPTY_32 = new EnumFlags(IntBitField.EMPTY);

    /**
     * this is a "raw" cast but this is save since the flags set can only contain enum elements
     * of the same class or a subclass of this class
     */
    @SuppressWarnings("rawtypes")
    public static final EnumFlags<?> EMPTY_64 = new EnumFlags(LongBitField.EMPTY);

    private static final Map<Short, EnumFlags<?>> cache16;
    private static final Map<Integer, EnumFlags<?>> cache32;

    static {
        // Keyed by the short value of the bits; fromShort and internShort read and write it only
        // while holding its lock.
        cache16 = new HashMap<>();
        // immutable class, use canonical instance
        cache16.put((short) 0, EMPTY_16);
        //noinspection unchecked
        cache16.put((short) -1, new EnumFlags(new ShortBitField(-1)));

        // Preloads masks of the low i bits: i = 3 gives k = 7 (binary 111), i = 15 gives 0x7FFF.
        for (int i = 1; i < 16; ++i) {
            final int k = (1 << i) - 1;
            //noinspection unchecked
            cache16.put((short) k, new EnumFlags(new ShortBitField(k)));
        }

        // Keyed by the int value, with the same preloading over 32 bits.
        cache32 = new HashMap<>();
        // immutable class, use canonical instance
        cache32.put(0, EMPTY_32);
        //noinspection unchecked
        cache32.put(-1, new EnumFlags(new IntBitField(-1)));

        // i = 31 gives 0x7FFFFFFF; these preloaded entries ignore HIGH_MASK, which filters only
        // later insertions.
        for (int i = 1; i < 32; ++i) {
            final int k = (1 << i) -1;
            //noinspection unchecked
            cache32.put(k, new EnumFlags(new IntBitField(k)));
        }
    }

    /**
     * Creates a new set of flags.
     *
     * @param bits bit field
     */
    public EnumFlags(final BitField bits) {
        // The field is stored as given, not copied.
        this.bits = bits;
    }

    public BitField getBits() {
        return this.bits;
    }

    public boolean contains(final E element) {
        // The element performs the test against this set's field.
        return element.isSubsetOf(this.bits);
    }

    public boolean intersects(final EnumFlags<E> other) {
        // True when the AND of both fields has any bit set; neither set changes.
        return !other.getBits().and(this.getBits()).isEmpty();
    }

    @SafeVarargs
    public final boolean containsAny(final E... elements) {
        for (E element : elements) {
            // Returns on the first match; an empty argument list yields false.
            if (this.contains(element)) {
                return true;
            }
        }

        return false;
    }

    @SafeVarargs
    public final boolean containsAll(final E... elements) {
        for (E element : elements) {
            // An empty argument list yields true.
            if (!this.contains(element)) {
                return false;
            }
        }

        return true;
    }

    public EnumFlags<E> intersect(final EnumFlags<E> other) {
        final BitField intersect = this.bits.and(other.getBits());
        // Returns this when the AND leaves the bits as they were, which avoids a new instance.
        return (intersect.equals(this.bits)) ? this : new EnumFlags<>(intersect);
    }

    public EnumFlags<E> with(final E element) {
        // Returns this unchanged when the element is already present; otherwise the element's and
        // builds the new field.
        if (this.contains(element)) {
            return this;
        }
        return new EnumFlags<>(element.and(this.bits));
    }

    public EnumFlags<E> set(final E element, final boolean is) {
        return is ? this.with(element) : this.without(element);
    }

    @SafeVarargs
    public final EnumFlags<E> withAll(final E... elements) {
        BitField newBits = this.bits;
        for (E element : elements) {
            // Applies each element's and to the running field, left to right; this is kept when
            // the final bits equal the starting ones.
            newBits = element.and(newBits);
        }

        return newBits.equals(this.bits) ? this : new EnumFlags<>(newBits);
    }

    public EnumFlags<E> without(final E element) {
        if (!this.contains(element)) {
            return this;
        }
        // Removal delegates to the element's or on the current field; an absent element returns
        // this.
        return new EnumFlags<>(element.or(this.bits));
    }

    @SafeVarargs
    public final EnumFlags<E> withoutAll(final E... elements) {
        BitField newBits = this.bits;
        for (E element : elements) {
            newBits = element.or(newBits);
        }

        return newBits.equals(this.bits) ? this : new EnumFlags<>(newBits);
    }

    @SafeVarargs
    public final List<E> filterArray(final E... elements) {
        // Keeps argument order, including duplicates of matching elements.
        final List<E> filteredElements = new ArrayList<>(elements.length);
        for (E element : elements) {
            if (this.contains(element)) {
                filteredElements.add(element);
            }
        }

        //noinspection TypeMayBeWeakened
        return filteredElements;
    }

    public List<E> filter(final Iterable<E> source) {
        final List<E> filteredElements = new LinkedList<>();
        for (E element : source) {
            if (this.contains(element)) {
                filteredElements.add(element);
            }
        }

        return filteredElements;
    }

    public boolean isEmpty() {
        return this.bits.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public <F extends Enum<F> & BitSetOperations> EnumFlags<F> cast(final Class<F> klass) {
        // unchecked: the class argument is not used for any check
        return (EnumFlags<F>) this;
    }

    public EnumFlags<E> intern() {
        // Only 16-bit fields are interned; other field types come back as they are.
        return (this.bits instanceof ShortBitField) ? internShort(this) : this;
    }

    public static <F extends Enum<F> & BitSetOperations> EnumFlags<F> ofElement(final F element) {
        // Builds on the unbounded BitMaskImpl field, not a 16-bit or 32-bit one.
        return new EnumFlags<>(element.and(BitMaskImpl.EMPTY));
    }

    public static <F extends Enum<F> & BitSetOperations> EnumFlags<F> ofAllExcept(final F element) {
        // Starts from the full 16-bit field, and the result is interned in cache16.
        return new EnumFlags<F>(element.or(new ShortBitField(-1))).intern();
    }

    public static <F extends Enum<F> & BitSetOperations> Set<F> toEnumSet(final EnumFlags<F> flags, final Class<F> klass) {
        // Walks every constant of klass in ordinal order and adds each one that contains accepts
        // to an initially empty EnumSet.
        @SuppressWarnings("unchecked") final Set<F> enumSet = (Set<F>) EnumSet.noneOf(klass);
        for (F element : klass.getEnumConstants()) {
            if (flags.contains(element)) {
                enumSet.add(element);
            }
        }

        return enumSet;
    }

    private static <F extends Enum<F> & BitSetOperations> EnumFlags<F> fromArray(final BitField bits, final F[] elements) {
        // Each with call makes a new instance only when the element is not yet present.
        EnumFlags<F> flags = new EnumFlags<>(bits);
        for (F element : elements) {
            flags = flags.with(element);
        }

        return flags;
    }

    private static <F extends Enum<F> & BitSetOperations> EnumFlags<F> fromIterable(final BitField bits, final Iterable<F> elements) {
        EnumFlags<F> flags = new EnumFlags<>(bits);
        for (F element : elements) {
            flags = flags.with(element);
        }

        return flags;
    }

    /**
     * The empty field passed in fixes the width of the result: 16-bit here, 32-bit in
     * ofElements32, unbounded in ofElements.
     */
    @SafeVarargs
    public static <F extends Enum<F> & BitSetOperations> EnumFlags<F> ofElements16(final F... elements) {
        return fromArray(ShortBitField.EMPTY, elements);
    }

    @SafeVarargs
    public static <F extends Enum<F> & BitSetOperations> EnumFlags<F> ofElements32(final F... elements) {
        return fromArray(IntBitField.EMPTY, elements);
    }

    @SafeVarargs
    public static <F extends Enum<F> & BitSetOperations> EnumFlags<F> ofElements(final F... elements) {
        return fromArray(BitMaskImpl.EMPTY, elements);
    }

    public static <F extends Enum<F> & BitSetOperations> EnumFlags<F> ofIterable(final Iterable<F> elements) {
        return fromIterable(BitMaskImpl.EMPTY, elements);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final EnumFlags<?> flags = (EnumFlags<?>) o;
        // Delegates to the field's equals; for a BitMaskImpl field that is a bit-by-bit comparison
        // through BitUtils.bitsEqual.
        return this.bits.equals(flags.bits);
    }

    @Override
    public int hashCode() {
        return this.bits.hashCode();
    }

    @Override
    public String toString() {
        return this.bits.toString();
    }

    /* caching methods */

    public static <T extends Enum<T> & BitSetOperations> EnumFlags<T> fromShort(final int value, final Class<T> enumClass) {
        @SuppressWarnings("unchecked") final EnumFlags<T> flags;

        // The cast keys the cache by the low 16 bits of value; for example, 0x0007 gives key 7.
        final Short key = (short) value;
        // Lookup and insertion run under the map's lock, so concurrent callers with the same key
        // share one instance.
        synchronized (cache16) {
            EnumFlags<?> flagsFromCache = cache16.get(key);
            if (flagsFromCache == null) {
                flagsFromCache = new EnumFlags<>(new ShortBitField(value));
                cache16.put(key, flagsFromCache);
            }
            // The cached instance is retyped for enumClass without any check.
            flags = flagsFromCache.cast(enumClass);
        }

        return flags;
    }

    @SafeVarargs
    public static <T extends Enum<T> & BitSetOperations> EnumFlags<T> ofElementsInterned16(final T... elements) {
        // Builds a fresh 16-bit set, then swaps it for the cached instance with the same key if
        // there is one.
        return internShort(ofElements16(elements));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Enum<T> & BitSetOperations> EnumFlags<T> internShort(final EnumFlags<T> flags) {
        EnumFlags<T> interned = flags;

        final Short key = (short) interned.getBits().toInt();
        synchronized (cache16) {
            final EnumFlags<?> cachedFlags = cache16.get(key);
            if (cachedFlags == null) {
                // The first caller for a key makes its own instance the canonical one.
                cache16.put(key, flags);
            } else {
                interned = (EnumFlags<T>) cachedFlags;
            }
        }

        return interned;
    }

    public static <T extends Enum<T> & BitSetOperations> EnumFlags<T> fromInt(final Integer value, final Class<T> enumClass) {
        @SuppressWarnings("unchecked") final EnumFlags<T> flags;
        final Integer key = value;

        synchronized (cache32) {
            EnumFlags<?> flagsFromCache = cache32.get(key);
            // With mask 0xFFFF0000, value 0x00010000 is built anew on every call, while 0x0000FFFF
            // is cached after its first use.
            if (flagsFromCache == null) {
                flagsFromCache = new EnumFlags<>(new IntBitField(value));
                // only cache values without bits in the high mask
                if ((value & HIGH_MASK) == 0) {
                    cache32.put(key, flagsFromCache);
                }
            }
            flags = flagsFromCache.cast(enumClass);
        }

        return flags;
    }

    @SafeVarargs
    public static <T extends Enum<T> & BitSetOperations> EnumFlags<T> ofElementsInterned32(final T... elements) {
        return internInt(ofElements32(elements));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Enum<T> & BitSetOperations> EnumFlags<T> internInt(final EnumFlags<T> flags) {
        EnumFlags<T> interned = flags;

        // Same flow as internShort, but keyed by the full int value.
        final Integer key = interned.getBits().toInt();
        synchronized (cache32) {
            final EnumFlags<?> cachedFlags = cache32.get(key);
            if (cachedFlags == null) {
                // only cache values without bits in the high mask
                if ((key & HIGH_MASK) == 0) {
                    // Values with high-mask bits come back uninterned, so the caller's own
                    // instance is not shared.
                    cache32.put(key, flags);
                }
            } else {
                interned = (EnumFlags<T>) cachedFlags;
            }
        }

        return interned;
    }

}
