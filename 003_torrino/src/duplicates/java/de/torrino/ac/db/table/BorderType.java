/*
 * Enumerates two border kinds with 1-based internal values; fromInternal maps a stored value back
 * to a constant.
 */
package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.util.Enums;

public enum BorderType
{
	Single(1),
	Double(2);

	private final int internalValue;

	BorderType(int internalValue)
	{
		this.internalValue = internalValue;
	}

	public int getInternalValue()
	{
		return this.internalValue;
	}

	@NotNull
	public static BorderType fromInternal(final int value)
	{
		// Subtracting 1 turns internal value 2 into ordinal 1 (Double), with Single passed as the
		// default.
		return Enums.getEnumFromOrdinal(BorderType.values(), value-1, BorderType.Single);
	}
}
