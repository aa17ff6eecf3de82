/*
 * Seven drawing modes, each delegating its bit-set operations to the object CodecRegistry.of
 * returns for its code. fromCode builds a flag set from a 16-bit value, modeSet is an empty set,
 * and allModes holds every constant.
 */
package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

public enum DrawMode implements BitSetOperations {
	Selection(0),
	Snap(1),
	Redraw(2),
	Slide(3),
	Regen(4),
	Plotting(5),
	Postscript(6);

	private final BitSetOperations delegate;

	DrawMode(int enumCode) {
		delegate = CodecRegistry.of(enumCode);
	}

	@Override
	public boolean isSubsetOf(BitField superset) {
		return delegate.isSubsetOf(superset);
	}

	@Override
	public BitField and(BitField b) {
		return delegate.and(b);
	}

	@Override
	public BitField or(BitField b) {
		return delegate.or(b);
	}

	public static EnumFlags<DrawMode> fromCode(int flags) {
		return EnumFlags.fromShort(flags, DrawMode.class);
	}

	public static final EnumFlags<DrawMode> modeSet = EnumFlags.EMPTY_16.cast(DrawMode.class);
	public static final EnumFlags<DrawMode> allModes = EnumFlags.ofElementsInterned16(DrawMode.values());
}
