package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Cell property override flags of a content format or cell style (group 90). A set flag means
 * the property is taken from the format instead of the table style.
 */
public enum ContentFormatOverrideFlags implements BitFlag
{
	/**
	 * The argument is the bit position, so OverrideTextStyle(6) is the mask value 0x40.
	 */
	OverrideDataType(0),
	/**
	 * Bits 2 to 4 and 8 have no constant here.
	 */
	OverrideDataFormat(1),
	OverrideContentColor(5),
	OverrideTextStyle(6),
	OverrideTextHeight(7),
	OverrideBackgroundColor(9);

	private final BitFlag flag;

	ContentFormatOverrideFlags(int bit)
	{
		// The bit position becomes a single-bit flag. For example, bit 9 is the mask value 0x200.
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
	public static EnumBitMask<ContentFormatOverrideFlags> fromInternal(final int value)
	{
		// Interprets value as a 32-bit mask of these flags.
		return EnumBitMask.get32(value, ContentFormatOverrideFlags.class);
	}

	/**
	 * Empty mask: no property is overridden, so all of them come from the table style.
	 */
	@NotNull
	public static final EnumBitMask<ContentFormatOverrideFlags> NONE = EnumBitMask.NONE32.cast(ContentFormatOverrideFlags.class);
}
