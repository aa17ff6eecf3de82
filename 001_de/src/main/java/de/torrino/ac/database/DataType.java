package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic data types
 */
public enum DataType {
	/**
	 * Codes are single bits, so each type can also appear in a bitmask. The declared order does
	 * not define the codes.
	 */
	Unknown             (0x0000),
	Long                (0x0001),
	Double              (0x0002),
	String              (0x0004),
	Date                (0x0008),
	Point2D             (0x0010),
	Point3D             (0x0020),
	ObjectId            (0x0040),
	Buffer              (0x0080),
	ResultBuffer        (0x0100),
	General             (0x0200),
	Unknown10           (0x0400),
	Unknown11           (0x0800),
	Unknown12           (0x1000),
	Unknown13           (0x2000),
	Unknown14           (0x4000),
	Unknown15           (0x8000);

	private DataType(final int code) {
		this.code = code;
	}

	private final int code;

	public int getCode() {
		return code;
	}

	// Some static methods for de/encoding

	private static final Map<Integer, DataType> BY_CODE;

	static {
		// Codes are unique, so no entry is overwritten while building the lookup map.
		BY_CODE = new HashMap<Integer, DataType>();
		for (final DataType type : DataType.values()) {
			BY_CODE.put(type.code, type);
		}
	}

	/**
	 * Retrieves the type with given code
	 * @param code the code
	 * @return the type, or <code>null</code>
	 */
	public static DataType fromCode(int code) {
		// Returns null for 0x0003 or any other code that is not exactly one listed value.
		return BY_CODE.get(code);
	}

	/**
	 * Retrieves the type with given code
	 * @param code the code
	 * @param def the default value - will be returned when the code does not match a type
	 * @return the type, or <code>def</code>
	 */
	public static DataType fromCodeOrDefault(int code, DataType def) {
		DataType myType = fromCode(code);
		return myType != null ? myType : def;
	}
}
