/*
 * Names the bits of a 16-bit persist flag word. Each constant delegates testing, setting and
 * clearing to a single-bit flag built from its number. fromInternal wraps a raw int as a mask
 * typed for this enum.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for the first part of an objects persistent flags.
 */
public enum OdtPersist1Flags implements BitFlag
{
	DefaultHandler(1),
	Link(4),
	Icon(6),
	Ole1(7),
	Manual(8),
	RecomposeOnResize(9),
	OCX(12),
	Stream(13),
	ViewObject(15)
	;
	
	/**
	 * Empty mask shared from EnumBitMask.NONE16 and cast to this enum's type.
	 */
	@NotNull
	public static final  EnumBitMask<OdtPersist1Flags> NONE = EnumBitMask.NONE16.cast(OdtPersist1Flags.class);

	@NotNull
	private final BitFlag flag;

	OdtPersist1Flags(final int bit)
	{
		this.flag = SimpleBitFlag.get(bit);
	}

	@Override
	public boolean isSetIn(@NotNull final BitMask target)
	{
		return this.flag.isSetIn(target);
	}

	@Override
	@NotNull
	public BitMask setIn(@NotNull final BitMask target)
	{
		return this.flag.setIn(target);
	}

	@Override
	@NotNull
	public BitMask clearIn(@NotNull final BitMask target)
	{
		return this.flag.clearIn(target);
	}

	@NotNull
	public static EnumBitMask<OdtPersist1Flags> fromInternal(final int internalFlags)
	{
		// Uses the 16-bit form, the same width as NONE.
		return EnumBitMask.get16(internalFlags, OdtPersist1Flags.class);
	}
}
