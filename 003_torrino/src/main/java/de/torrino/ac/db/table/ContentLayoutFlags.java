package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * How the contents of a cell are laid out.
 */
public enum ContentLayoutFlags implements BitFlag
{
	/**
	 * The argument is the bit position: Flow(0) is the mask value 1.
	 */
	Flow(0);

	private final BitFlag flag;

	ContentLayoutFlags(int bit)
	{
		// Bit 0 gives the mask value 1.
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

	/**
	 * Reads the raw 32-bit layout value as a mask.
	 */
	@NotNull
	public static EnumBitMask<ContentLayoutFlags> fromInternal(final int value)
	{
		// A value without bit 0 yields a mask that does not contain Flow.
		return EnumBitMask.get32(value, ContentLayoutFlags.class);
	}

	/**
	 * Contents flow one after the other, the default layout.
	 */
	@NotNull
	public static final EnumBitMask<ContentLayoutFlags> FLOW = EnumBitMask.get32(Flow);
}
