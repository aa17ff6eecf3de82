/*
 * Bit flags marking which border properties are overridden, using bits 0 to 5 of a 32-bit mask.
 * Each constant delegates its mask operations to a SimpleBitFlag for its bit, fromInternal wraps a
 * stored int, and NONE is the empty mask.
 */
package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

public enum BorderPropertyOverrideFlags implements BitFlag
{
	/**
	 * Arguments are bit positions, not values: ColorOverride is bit 3, internal value 8.
	 */
	BorderTypeOverride(0),
	LineWeightOverride(1),
	LineTypeOverride(2),
	ColorOverride(3),
	InvisibilityOverride(4),
	DoubleLineSpacingOverride(5);

	private final BitFlag flag;

	BorderPropertyOverrideFlags(int bit)
	{
		this.flag = SimpleBitFlag.get(bit);
	}

	@Override
	public boolean isSetIn(@NotNull BitMask mask)
	{
		return flag.isSetIn(mask);
	}

	@Override
	@NotNull
	public BitMask setIn(@NotNull BitMask mask)
	{
		return flag.setIn(mask);
	}

	@NotNull
	@Override
	public BitMask clearIn(@NotNull BitMask mask)
	{
		return flag.clearIn(mask);
	}

	@NotNull
	public static EnumBitMask<BorderPropertyOverrideFlags> fromInternal(final int value)
	{
		return EnumBitMask.get32(value, BorderPropertyOverrideFlags.class);
	}

	@NotNull
	public static final EnumBitMask<BorderPropertyOverrideFlags> NONE = EnumBitMask.NONE32.cast(BorderPropertyOverrideFlags.class);
}
