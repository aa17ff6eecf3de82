package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Enums;

public enum UnitMode
{
    /** format and values used for reporting */
	Report,
    /** format and values used for input */
	Input;

	/**
	 * Cached because values() returns a fresh copy of the array on every call.
	 */
	private static final UnitMode VALUES[] = values();

	/**
	 * The stored id is the ordinal, 0 Report and 1 Input, so the constant order must stay fixed.
	 */
	static public UnitMode fromInternal(short id)
	{
		return Enums.getEnumFromOrdinal(VALUES, id);
	}

	static public UnitMode fromInternal(short id, @NotNull UnitMode defaultValue)
	{
		return Enums.getEnumFromOrdinal(VALUES, id, defaultValue);
	}

}
