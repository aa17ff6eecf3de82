package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Allowed lookup flags.
 *
 */
public enum LookupFlags implements BitFlag {
	/**
	 * The lookup is allowed to fail and return a <i>null</i> result.
	 */
	AllowFailure(0),

	/**
	 * The lookup shall resolve a <i>proxy</i> instead of just returning it.
	 */
	ResolveProxy(1),

	;

	/**
	 * The empty bitmask containing no flags.
	 */
	@NotNull
	public static final EnumBitMask<LookupFlags> NONE = EnumBitMask.NONE32.cast(LookupFlags.class);

	/**
	 * Mask with only AllowFailure set, for lookups that may return null.
	 */
	@NotNull
	public static final EnumBitMask<LookupFlags> ALLOW_FAILURE = EnumBitMask.toMask(AllowFailure);

	/**
	 * Mask holding ResolveProxy despite its name.
	 */
	@NotNull
	public static final EnumBitMask<LookupFlags> LOOK_BEHIND = EnumBitMask.toMask(ResolveProxy);

	@NotNull
	private final BitFlag flag;

	LookupFlags(int bit) {
		// The argument is a bit position, so AllowFailure is bit 0 and ResolveProxy is bit 1.
		this.flag = SimpleBitFlag.get(bit);
	}

	@Override
	public boolean isSetIn(@NotNull BitMask bitMask) {
		return flag.isSetIn(bitMask);
	}

	@NotNull
	@Override
	public BitMask setIn(@NotNull BitMask bitMask) {
		return flag.setIn(bitMask);
	}

	@NotNull
	@Override
	public BitMask clearIn(@NotNull BitMask bitMask) {
		return flag.clearIn(bitMask);
	}

	@NotNull
	public static EnumBitMask<LookupFlags> fromInternal(int lookupFlags) {
		// Bits without a matching constant stay in the mask as they are.
		return EnumBitMask.get32(lookupFlags, LookupFlags.class);
	}
}
