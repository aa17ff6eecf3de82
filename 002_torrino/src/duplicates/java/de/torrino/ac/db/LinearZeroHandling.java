/*
 * Models how feet-and-inches text treats zero values by pairing a feet/inches suppression choice
 * with a set of zero handling flags, both packed into one small integer for storage. A static
 * table holds one shared instance for each value from 0 to 15, and fromInternal hands these out,
 * while the public constructors build new instances from their parts. getInternalValue packs an
 * instance back into the integer form, and equality compares the two parts rather than identity,
 * so shared and newly built instances with the same parts are equal.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Enums;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.Objects;

/**
 * Zero handling options valid for a linear-measurement-type dimension entity
 * (for example linear/rotated or aligned dimension).
 * The zero handling affects the way textual string representations of feet-and-inches-style notation
 * handle inches and feet values of zero.
 *
 */
public final class LinearZeroHandling {

	public static final LinearZeroHandling DEFAULT;

	/**
	 * Filled in the static block before DEFAULT is taken from index 0, so DEFAULT is the decoded
	 * form of the value 0.
	 */
	private static final LinearZeroHandling[] VALUES;
	static {
		VALUES = new LinearZeroHandling[16];
		for (int i = 0; i < VALUES.length; ++i) {
			VALUES[i] = new LinearZeroHandling(i);
		}
		DEFAULT = VALUES[0];
	}

	/**
	 * Constant order matters because each ordinal is the value of the two low bits in the stored
	 * integer, so reordering the constants would change how stored values decode.
	 */
	public enum FootInchHandling {
		/** Suppress zero feet and inches */
		SuppressZeroFeetAndInches(true, true),
		/** Include zero feet and inches */
		IncludeZeroFeetAndInches(false, false),
		/** Include zero feet, suppress zero inches */
		IncludeZeroFeetSuppressZeroInches(false, true),
		/** Include zero inches, suppress zero feet */
		IncludeZeroInchesSuppressZeroFeet(true, false),
		;

		private final boolean suppressingZeroFeet;
		private final boolean suppressingZeroInches;

		FootInchHandling(boolean suppressingZeroFeet, boolean suppressingZeroInches) {
			this.suppressingZeroFeet = suppressingZeroFeet;
			this.suppressingZeroInches = suppressingZeroInches;
		}

		public boolean isSuppressingZeroFeet() {
			return suppressingZeroFeet;
		}

		public boolean isSuppressingZeroInches() {
			return suppressingZeroInches;
		}
	}

	@NotNull private final FootInchHandling footInchHandling;
	@NotNull private final EnumBitMask<ZeroHandlingFlags> zeroHandling;

	public LinearZeroHandling(@NotNull FootInchHandling footInchHandling, @NotNull EnumBitMask<ZeroHandlingFlags> zeroHandling) {
		this.footInchHandling = footInchHandling;
		this.zeroHandling = zeroHandling;
	}

	public LinearZeroHandling(boolean suppressingZeroFeet, boolean suppressingZeroInches, boolean suppressLeadingZeros, boolean suppressTrailingZeros) {
		this.footInchHandling = suppressingZeroFeet
				? suppressingZeroInches
					? FootInchHandling.SuppressZeroFeetAndInches
					: FootInchHandling.IncludeZeroInchesSuppressZeroFeet
				: suppressingZeroInches
					? FootInchHandling.IncludeZeroFeetSuppressZeroInches
					: FootInchHandling.IncludeZeroFeetAndInches;
		// set returns a mask that is assigned back, and starting from NONE means only the
		// requested flags end up set.
		EnumBitMask<ZeroHandlingFlags> flags = ZeroHandlingFlags.NONE;
		if (suppressLeadingZeros) {
			flags = flags.set(ZeroHandlingFlags.SuppressLeadingZeros);
		}
		if (suppressTrailingZeros) {
			flags = flags.set(ZeroHandlingFlags.SuppressTrailingZeros);
		}
		this.zeroHandling = flags;
	}

	private LinearZeroHandling(int dimzinValue) {
		// lowest 2 bits: feet/inch handling, higher bits: zero handling flags
		this.footInchHandling = FootInchHandling.values()[dimzinValue & 3];
		this.zeroHandling = ZeroHandlingFlags.fromInternal(dimzinValue >>> 2);
	}

	short getInternalValue() {
		// Reverses the decoding constructor: for the example 6, ordinal 2 ORed with flag bits 1
		// shifted left by 2 gives 6 again.
		return (short) (footInchHandling.ordinal() | (((int)zeroHandling.getBitMask().low32()) << 2));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LinearZeroHandling other = (LinearZeroHandling) obj;
		return footInchHandling == other.footInchHandling
				&& zeroHandling.equals(other.zeroHandling);
	}

	@Override
	public int hashCode() {
		return Objects.hash(footInchHandling, zeroHandling);
	}

	@Nullable
	public static LinearZeroHandling fromInternal(int dimzinValue) {
		return Enums.getEnumFromOrdinal(VALUES, dimzinValue);
	}

	@NotNull
	public static LinearZeroHandling fromInternal(int dimzinValue, @NotNull LinearZeroHandling onError) {
		LinearZeroHandling	zinValue = fromInternal(dimzinValue);
		// The warning fires only when the table lookup yields null, and the fallback is then
		// returned in its place.
		if (zinValue == null) {
			Debug.warn("Unknown LinearZeroHandling value %0!", dimzinValue);
			zinValue = onError;
		}
		return zinValue;
	}
}
