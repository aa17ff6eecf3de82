package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
* Set of the mirror flags.
*/
public enum Mirror implements BitSetOperations {
	/**
	* Flip horizontally
	*/
	Horizontal(1),
	/**
	* Flip vertically
	*/
	Vertical(2),
	;

	/**
	 * Every BitSetOperations call on a constant goes to this wrapper, which is built once from
	 * that constant's flag bits.
	 */
	private final BitSetOperations wrapper;

	Mirror(int flagBits) {
		this.wrapper = CodecRegistry.of(flagBits);
	}

	/**
	* All flags mirroring nothing
	*/
	public static final EnumFlags<Mirror> none = EnumFlags.EMPTY_16.cast(Mirror.class);

	/**
	* All flags mirroring only horizontally
	*/
	public static final EnumFlags<Mirror> horizontal = EnumFlags.ofElementsInterned16(Horizontal);

	/**
	* All flags mirroring only vertically
	*/
	public static final EnumFlags<Mirror> vertical = EnumFlags.ofElementsInterned16(Vertical);

	/**
	* All flags mirroring both horizontally and vertically
	*/
	public static final EnumFlags<Mirror> all = EnumFlags.ofElementsInterned16(Mirror.values());

	@Override
	public boolean isSubsetOf(BitField that) {
		return wrapper.isSubsetOf(that);
	}

	@Override
	public BitField and(BitField that) {
		return wrapper.and(that);
	}

	@Override
	public BitField or(BitField that) {
		return wrapper.or(that);
	}

	/**
	* Returns a set of mirror flags matching a given bitmask value
	*
	* @param code the bitmask value
	* @return the set
	*/
	public static EnumFlags<Mirror> fromValue(int code) {
		// Known codes return the shared interned sets, so callers get the same instances. Any
		// other code is decoded bit by bit into a new set.
		switch (code) {
		case 0: return none;
		case 2: return horizontal;
		case 4: return vertical;
		case 6: return all;
		default: return EnumFlags.fromShort(code, Mirror.class);
		}
	}
}
