package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Content property flags of a content format (group 91). The bits are kept as read and written
 * back unchanged; no single flag is evaluated.
 */
public enum ContentPropertyFlags implements BitFlag
{
	/**
	 * With no constants, the constructor and the per-flag methods are never invoked. Masks carry
	 * only the raw bits.
	 */
	;

	private final BitFlag flag;

	ContentPropertyFlags(int bit)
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
	public static EnumBitMask<ContentPropertyFlags> fromInternal(final int value)
	{
		// Keeps the raw 32-bit value so it can be written back as read.
		return EnumBitMask.get32(value, ContentPropertyFlags.class);
	}

	/**
	 * Empty 32-bit mask, with no property bits set.
	 */
	@NotNull
	public static final EnumBitMask<ContentPropertyFlags> NONE = EnumBitMask.NONE32.cast(ContentPropertyFlags.class);
}
