/*
 * Names the bits of the second 16-bit persist flag word. Each constant forwards bit tests and
 * updates to its own single-bit flag. fromInternal turns a raw int into a mask typed for this
 * enum.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

/**
 * Flags for the second part of an objects persistent flags.
 */
public enum OdtPersist2Flags implements BitFlag
{
	EMF(0),
	QueriedEMF(2),
	StoredAsEMF(3)
	;

	@NotNull
	public static final  EnumBitMask<OdtPersist2Flags> NONE = EnumBitMask.NONE16.cast(OdtPersist2Flags.class);

	@NotNull
	private final BitFlag flag;

	/**
	 * Each constant builds its flag once, when the enum class is initialised.
	 */
	OdtPersist2Flags(final int bit)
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
	public static EnumBitMask<OdtPersist2Flags> fromInternal(final int internalFlags)
	{
		// Built with the same 16-bit form as NONE, so both masks share one width.
		return EnumBitMask.get16(internalFlags, OdtPersist2Flags.class);
	}
}
