package de.torrino.ac.db.table;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

/**
 * Enum with the values for the border types.
 */
public enum BorderType {
	Single(1),
	Double(2);

	/**
	 * The internal value of the enum.
	 */
	private final int internalValue;

	/**
	 * Creates the entry with its value.
	 *
	 * @param internalValue the internal value.
	 */
	BorderType(int internalValue) {
		this.internalValue = internalValue;
	}

	/**
	 * Returns the internal value.
	 *
	 * @return the internal value of this enum.
	 */
	public int getInternalValue() {
		return internalValue;
	}


	/**
	 * Fetches the value from its internal value.
	 *
	 * @param internalValue the internal value to look for.
	 * @return the object belonging to the given internalValue, {@code Single} if the value isn't defined.
	 */
	public static @NotNull BorderType fromInternal(int internalValue) {
		// Internal values start at 1, so they are shifted to zero-based ordinals. Any undefined
		// value, such as 0 or 3, gives Single.
		return Enums.getEnumFromOrdinal(values(), internalValue - 1, Single);
	}

}
