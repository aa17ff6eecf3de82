package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable bit mask of enum flags.
 * @param <E> enum type of the flags
 */
public final class EnumBitMask<E extends Enum<E> & BitFlag> {
  /** Empty 16 bit mask, use {@link #cast(Class)} to get a typed mask. */
  @SuppressWarnings("rawtypes")
  public static final EnumBitMask NONE16 = new EnumBitMask<>(BitMask.NONE16);
  /** Empty 32 bit mask, use {@link #cast(Class)} to get a typed mask. */
  @SuppressWarnings("rawtypes")
  public static final EnumBitMask NONE32 = new EnumBitMask<>(BitMask.NONE32);

  /** Shared 16 bit masks, see {@link #unique16()}. */
  @SuppressWarnings("rawtypes")
  private static final Map<Integer, EnumBitMask> UNIQUE16 = new ConcurrentHashMap<>();

  @NotNull
  private final BitMask mask;

  private EnumBitMask(@NotNull BitMask mask) {
    this.mask = mask;
  }

  @NotNull
  private EnumBitMask<E> with(@NotNull BitMask newMask) {
    // BitMask.equals ignores the width, so the width is compared separately; without that check a
    // result of another width could be dropped in favor of this.
    return newMask.equals(mask)  &&  newMask.is16Bit() == mask.is16Bit()
            ? this
            : new EnumBitMask<>(newMask);
  }

  /**
   * Get a typed version of this mask.
   * @param type enum class
   * @param <T> enum type
   * @return this mask with the given type
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public <T extends Enum<T> & BitFlag> EnumBitMask<T> cast(@NotNull Class<T> type) {
    // The same object is returned; nothing checks that its bits belong to flags of type.
    return (EnumBitMask<T>)this;
  }

  /**
   * Get the underlying bit mask.
   * @return bit mask
   */
  @NotNull
  public BitMask getBitMask() {
    return mask;
  }

  /**
   * Is no flag set?
   * @return {@code true} if no flag is set
   */
  public boolean isEmpty() {
    return mask.isEmpty();
  }

  /**
   * Is a flag set?
   * @param flag flag
   * @return {@code true} if the flag is set
   */
  public boolean isSet(@NotNull E flag) {
    return flag.isSetIn(mask);
  }

  /**
   * Is any of the flags of another mask set in this one?
   * @param other other mask
   * @return {@code true} if at least one flag of {@code other} is set
   */
  public boolean isSetAny(@NotNull EnumBitMask<E> other) {
    // Works on the raw bits whatever either width is; an empty other gives false.
    return (mask.low32() & other.mask.low32()) != 0;
  }

  /**
   * Are all flags of another mask set in this one?
   * @param other other mask
   * @return {@code true} if all flags of {@code other} are set
   */
  public boolean isSetAll(@NotNull EnumBitMask<E> other) {
    // An empty other gives true.
    return (mask.low32() & other.mask.low32()) == other.mask.low32();
  }

  /**
   * Are all of the given flags set?
   * @param flags flags
   * @return {@code true} if all flags are set
   */
  @SafeVarargs
  public final boolean isSetAll(@NotNull E... flags) {
    // No flags given returns true.
    for (E flag : flags) {
      if (!isSet(flag)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Is any of the given flags set?
   * @param flags flags
   * @return {@code true} if at least one of the flags is set
   */
  @SafeVarargs
  public final boolean isSetAny(@NotNull E... flags) {
    // No flags given returns false.
    for (E flag : flags) {
      if (isSet(flag)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the flags set in this mask.
   * @param flags flags to check
   * @return the given flags which are set, in their order
   */
  @NotNull
  public List<E> getAllSet(@NotNull Iterable<E> flags) {
    final List<E> result = new ArrayList<>();
    for (E flag : flags) {
      if (isSet(flag)) {
        result.add(flag);
      }
    }
    return result;
  }

  /**
   * Get the flags set in this mask.
   * @param flags flags to check
   * @return the given flags which are set, in their order
   */
  @NotNull
  public List<E> getAllSet(@NotNull E[] flags) {
    return getAllSet(Arrays.asList(flags));
  }

  /**
   * Get a mask with a flag set.
   * @param flag flag
   * @return mask with the flag set
   */
  @NotNull
  public EnumBitMask<E> set(@NotNull E flag) {
    return with(flag.setIn(mask));
  }

  /**
   * Get a mask with several flags set.
   * @param flags flags
   * @return mask with the flags set
   */
  @NotNull
  @SafeVarargs
  public final EnumBitMask<E> setAll(@NotNull E... flags) {
    // Flags are applied to the BitMask first, so only one EnumBitMask is created at the end, or
    // none if nothing changes.
    BitMask m = mask;
    for (E flag : flags) {
      m = flag.setIn(m);
    }
    return with(m);
  }

  /**
   * Get a mask with a flag cleared.
   * @param flag flag
   * @return mask with the flag cleared
   */
  @NotNull
  public EnumBitMask<E> clear(@NotNull E flag) {
    return with(flag.clearIn(mask));
  }

  /**
   * Get a mask with several flags cleared.
   * @param flags flags
   * @return mask with the flags cleared
   */
  @NotNull
  @SafeVarargs
  public final EnumBitMask<E> clearAll(@NotNull E... flags) {
    BitMask m = mask;
    for (E flag : flags) {
      m = flag.clearIn(m);
    }
    return with(m);
  }

  /**
   * Get the shared 16 bit mask with the lower 16 bits of this one, so equal masks can share one
   * instance.
   * @return shared 16 bit mask
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public EnumBitMask<E> unique16() {
    // The cache is keyed by the lower 16 bits only and shared by all enum types, which works
    // because the type parameter is erased. A 16 bit mask that arrives first becomes the shared
    // instance itself; a 32 bit one gets a new 16 bit copy. computeIfAbsent on the concurrent map
    // hands every caller the same instance, and the map holds at most 65536 entries.
    return (EnumBitMask<E>)UNIQUE16.computeIfAbsent(mask.low32() & 0xFFFF,
                                                    bits -> mask.is16Bit() ? this : new EnumBitMask<>(BitMask.NONE16.withBits(bits)));
  }

  /**
   * Get a mask with a flag set or cleared.
   * @param flag  flag
   * @param onOff {@code true} to set the flag, {@code false} to clear it
   * @return mask with the flag set or cleared
   */
  @NotNull
  public EnumBitMask<E> setTo(@NotNull E flag, boolean onOff) {
    return onOff ? set(flag) : clear(flag);
  }

  /**
   * Get a mask with all flags set which are set in this or another mask.
   * @param other other mask
   * @return combined mask
   */
  @NotNull
  public EnumBitMask<E> or(@NotNull EnumBitMask<E> other) {
    // The result keeps this mask's width. For a 16 bit mask, bits of other above bit 15 are
    // dropped, so 0x0001 or a 32 bit 0x10000 gives 0x0001.
    return with(mask.withBits(mask.low32() | other.mask.low32()));
  }

  /**
   * Get a mask with all flags set which are set in this and another mask.
   * @param other other mask
   * @return intersection mask
   */
  @NotNull
  public EnumBitMask<E> and(@NotNull EnumBitMask<E> other) {
    // Same width rule as in or: this mask's width decides, other's high bits may be dropped.
    return with(mask.withBits(mask.low32() & other.mask.low32()));
  }

  @Override
  public boolean equals(Object o) {
    // Width and enum type are ignored; only the bits decide, matching hashCode.
    return o instanceof EnumBitMask  &&  ((EnumBitMask<?>)o).mask.equals(mask);
  }

  @Override
  public int hashCode() {
    return mask.hashCode();
  }

  @Override
  public String toString() {
    return mask.toString();
  }

  /**
   * Get a 16 bit mask from its bits.
   * @param bits bits
   * @param type enum class
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> get16(int bits, @NotNull Class<T> type) {
    // type only fixes T and is neither stored nor checked. Bits above 15 are dropped, so
    // get16(0x12345, type) holds 0x2345.
    return new EnumBitMask<>(BitMask.NONE16.withBits(bits));
  }

  /**
   * Get a 32 bit mask from its bits.
   * @param bits bits
   * @param type enum class
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> get32(int bits, @NotNull Class<T> type) {
    // type only fixes T and is neither stored nor checked.
    return new EnumBitMask<>(BitMask.NONE32.withBits(bits));
  }

  /**
   * Get a 16 bit mask with the given flags set.
   * @param flags flags
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  @SafeVarargs
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> get16(@NotNull T... flags) {
    return setAll(BitMask.NONE16, flags);
  }

  /**
   * Get a 32 bit mask with the given flags set.
   * @param flags flags
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  @SafeVarargs
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> get32(@NotNull T... flags) {
    return setAll(BitMask.NONE32, flags);
  }

  /**
   * Get a 32 bit mask with the given flags set.
   * @param flags flags
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  @SafeVarargs
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> combine(@NotNull T... flags) {
    // Same as get32; combine16 is the 16 bit counterpart.
    return get32(flags);
  }

  /**
   * Get a 32 bit mask with the given flags set.
   * @param flags flags
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> combine(@NotNull Iterable<T> flags) {
    BitMask m = BitMask.NONE32;
    for (T flag : flags) {
      m = flag.setIn(m);
    }
    // Always a new 32 bit mask; an empty iterable gives an empty mask, not NONE32 itself.
    return new EnumBitMask<>(m);
  }

  /**
   * Get a 16 bit mask with the given flags set.
   * @param flags flags
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  @SafeVarargs
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> combine16(@NotNull T... flags) {
    return get16(flags);
  }

  /**
   * Get a 32 bit mask with one flag set.
   * @param flag flag
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> toMask(@NotNull T flag) {
    return new EnumBitMask<>(flag.setIn(BitMask.NONE32));
  }

  /**
   * Get a 16 bit mask with one flag set.
   * @param flag flag
   * @param <T> enum type
   * @return mask
   */
  @NotNull
  public static <T extends Enum<T> & BitFlag> EnumBitMask<T> toMask16(@NotNull T flag) {
    return new EnumBitMask<>(flag.setIn(BitMask.NONE16));
  }

  /**
   * Get the flags which are set in a mask.
   * @param mask mask
   * @param type enum class
   * @param <T> enum type
   * @return flags set in the mask, in enum order
   */
  @NotNull
  public static <T extends Enum<T> & BitFlag> List<T> toFlags(@NotNull EnumBitMask<T> mask, @NotNull Class<T> type) {
    final List<T> result = new ArrayList<>();
    // Constants come in declaration order, which fixes the order of the result.
    for (T flag : type.getEnumConstants()) {
      if (mask.isSet(flag)) {
        result.add(flag);
      }
    }
    return result;
  }

  @NotNull
  private static <T extends Enum<T> & BitFlag> EnumBitMask<T> setAll(@NotNull BitMask start, @NotNull T[] flags) {
    BitMask m = start;
    for (T flag : flags) {
      m = flag.setIn(m);
    }
    // Unlike the instance methods, this always creates a new object, even when no flag is given.
    return new EnumBitMask<>(m);
  }
}
