package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * All available break data options of a table.
 * <TABLE>
 *     <TR><TH>Flag</TH><TH>Internal</TH></TR>
 *     <TR><TD>EnableBreaks</TD><TD>1</TD></TR>
 *     <TR><TD>RepeatTopLabels</TD><TD>2</TD></TR>
 *     <TR><TD>RepeatBottomLables</TD><TD>4</TD></TR>
 *     <TR><TD>AllowManualPositions</TD><TD>8</TD></TR>
 *     <TR><TD>AllowManualHeights</TD><TD>16</TD></TR>
 * </TABLE>
 *
 */
public enum BreakDataOptionFlags implements BitFlag
{
	/**
	 * Enable breaking data in tables.
	 */
	EnableBreaks(0),

	/**
	 * Repeat top labels on broken tables.
	 */
	RepeatTopLabels(1),

	/**
	 * Repeat bottom labels on broken tables.
	 */
	RepeatBottomLables(2),

	/**
	 * Allow manual positions on broken tables.
	 */
	AllowManualPositions(3),

	/**
	 * Allow manual heights on broken tables.
	 */
	AllowManualHeights(4);

	@NotNull
	private final BitFlag flag;

	/**
	 * The argument is the bit index; the internal value in the table above is 1 shifted left by
	 * it. For example, AllowManualPositions(3) is 8.
	 */
	BreakDataOptionFlags(int bit)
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
	public static EnumBitMask<BreakDataOptionFlags> fromInternal(final int value)
	{
		// For example, 3 gives EnableBreaks and RepeatTopLabels, and 24 gives AllowManualPositions
		// and AllowManualHeights.
		return EnumBitMask.get32(value, BreakDataOptionFlags.class);
	}

	/**
	 * A predefined bit mask for "none" (all bits set to 0).
	 */
	public static final EnumBitMask<BreakDataOptionFlags> NONE = EnumBitMask.NONE32.cast(BreakDataOptionFlags.class);
}
