package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

/**
 * An enumeration containing the valid flags of the cell content.
 *
 */
public enum CellContentFlags implements BitFlag
{
	/**
	 * Value cell.
	 */
	Value(0),

	/**
	 * Field cell.
	 */
	Field(1),

	/**
	 * Block cell.
	 */
	Block(2);

	private final BitFlag flag;

	/**
	 * The argument is a bit index, so Value is 1, Field 2 and Block 4 in the mask.
	 */
	CellContentFlags(int bit)
	{
		this.flag = SimpleBitFlag.get(bit);
	}

	@Override
	public boolean isSetIn(@NotNull BitMask mask)
	{
		return this.flag.isSetIn(mask);
	}

	@Override
	@NotNull
	public BitMask setIn(@NotNull BitMask mask)
	{
		return this.flag.setIn(mask);
	}

	@NotNull
	@Override
	public BitMask clearIn(@NotNull BitMask mask)
	{
		return this.flag.clearIn(mask);
	}

	@NotNull
	public static EnumBitMask<CellContentFlags> fromInternal(final int internalValue)
	{
		// Single-flag values return the shared constants below, so these must already be
		// initialized; calling this from an enum constructor would yield null. Combinations
		// trigger a warning but are still converted; for example, 3 gives Value and Field.
		return switch (internalValue)
		{
			case 0 -> NONE;
			case 1 -> VALUE;
			case 2 -> FIELD;
			case 4 -> BLOCK;
			default ->
			{
				Debug.warn("Unexpected multi flag value for cell content type: %0", internalValue);
				yield EnumBitMask.get32(internalValue, CellContentFlags.class);
			}
		};
	}

	/**
	 * A predefined bit mask for no flags set (all bits set to 0).
	 */
	public static final EnumBitMask<CellContentFlags> NONE = EnumBitMask.NONE32.cast(CellContentFlags.class);

	/**
	 * A predefined bit mask for VALUE content.
	 */
	public static final EnumBitMask<CellContentFlags> VALUE = EnumBitMask.get32(Value);

	/**
	 * A predefined bit mask for FIELD content.
	 */
	public static final EnumBitMask<CellContentFlags> FIELD = EnumBitMask.get32(Field);

	/**
	 * A predefined bit mask for BLOCK content.
	 */
	public static final EnumBitMask<CellContentFlags> BLOCK = EnumBitMask.get32(Block);
}
