package de.torrino.autocad;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Flags for loading referenced drawings.
 */
public enum LoadFlag implements BitSetOperations {

	/**
	 * The numbers 0 to 3 go to CodecRegistry.of; every set operation delegates to its result.
	 */
	LoadXRefs(0),

	LoadXRefsRecursively(1),

	LoadOverlays(2),

	LoadOverlaysRecursively(3);

	public static final EnumFlags<LoadFlag> allOptions = EnumFlags.EMPTY_16.cast(LoadFlag.class);

	/**
	 * Flag set of {@link #LoadXRefs}, {@link #LoadXRefsRecursively} and {@link #LoadOverlays}.
	 */
	public static final EnumFlags<LoadFlag> xrefsAndOverlays = EnumFlags.ofElements(new LoadFlag[]{LoadFlag.LoadXRefs, LoadFlag.LoadXRefsRecursively, LoadFlag.LoadOverlays});

	/**
	 * Flag set of {@link #LoadXRefs} and {@link #LoadXRefsRecursively}.
	 */
	public static final EnumFlags<LoadFlag> xrefsOnly = EnumFlags.ofElements(new LoadFlag[]{LoadFlag.LoadXRefs, LoadFlag.LoadXRefsRecursively});

	/**
	 * Flag set of the recursive loading options.
	 */
	public static final EnumFlags<LoadFlag> recursiveOptions = EnumFlags.ofElements(new LoadFlag[]{LoadFlag.LoadXRefsRecursively, LoadFlag.LoadOverlaysRecursively});

	/**
	 * All BitSetOperations calls are forwarded to this per-constant value.
	 */
	private final BitSetOperations bits;

	LoadFlag(int bits) {
		this.bits = CodecRegistry.of(bits);
	}

	@Override
	public boolean isSubsetOf(BitField other) {
		return bits.isSubsetOf(other);
	}

	@Override
	public BitField and(BitField other) {
		return bits.and(other);
	}

	@Override
	public BitField or(BitField other) {
		return bits.or(other);
	}

}
