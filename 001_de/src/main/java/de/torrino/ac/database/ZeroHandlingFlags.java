package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
* Flags to suppress zeros in a floating point number representation.
*/
public enum ZeroHandlingFlags implements BitSetOperations {
	SuppressLeadingZeros(0x00),
	SuppressTrailingZeros(0x01),
	;

	/**
	* All flags suppressing nothing
	*/
	public static final EnumFlags<ZeroHandlingFlags> none = EnumFlags.EMPTY_16.cast(ZeroHandlingFlags.class);

	/**
	* All flags suppressing only leading zeros
	*/
	public static final EnumFlags<ZeroHandlingFlags> leadingOnly =
		EnumFlags.ofElementsInterned16(SuppressLeadingZeros);

	/**
	* All flags suppressing only trailing zeros
	*/
	public static final EnumFlags<ZeroHandlingFlags> trailingOnly =
		EnumFlags.ofElementsInterned16(SuppressTrailingZeros);

	/**
	* All flags suppressing all zeros
	*/
	public static final EnumFlags<ZeroHandlingFlags> all = EnumFlags.ofElementsInterned16(ZeroHandlingFlags.values());

	/**
	 * Every BitSetOperations call on a constant goes to this set, which is built from the
	 * constant's flags.
	 */
	private final BitSetOperations flagSet;

	/**
	 * Each constant builds its flag set once, from its code, when the enum is initialised; the
	 * three operations below only forward to it.
	 */
	private ZeroHandlingFlags(int flags) {flagSet = CodecRegistry.of(flags);}

	@Override
	public boolean isSubsetOf(BitField that) {
		return flagSet.isSubsetOf(that);
	}

	@Override
	public BitField and(BitField that) {
		return flagSet.and(that);
	}

	@Override
	public BitField or(BitField that) {
		return flagSet.or(that);
	}

	/**
	* Returns a set of dimension zero flags for a given value
	* @param bits the value to create the flags for
	* @return the corresponding value
	*/
	public static EnumFlags<ZeroHandlingFlags> fromValue(int bits) {
		// The four common values return shared interned sets. Any other value logs a warning and
		// is decoded bit by bit into a new set.
		switch (bits) {
		// Values 0 to 3 return the shared constants, so equal inputs give the same instance.
		case 0x00: return none;
		case 0x01: return leadingOnly;
		case 0x02: return trailingOnly;
		case 0x03: return all;
		}
		Debug.warn("Unexpected internal value for ZeroHandlingFlags: %0", bits);
		// Other values do not fail; after the warning, the raw bits go to fromShort.
		return EnumFlags.fromShort(bits, ZeroHandlingFlags.class);
	}
}
