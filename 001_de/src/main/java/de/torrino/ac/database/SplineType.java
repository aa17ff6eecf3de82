package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * B-spline or bezier spline enumeration.
 */
public enum SplineType {
	/** Not defined */
	Undefined(1, 0),
	/** 2nd order B-spline */
	BSpline2(2, 5),
	/** 3rd order B-spline */
	BSpline3(3, 6),
	/** 3rd order Bezier spline */
	Bezier(3, 8);

	private final int dimension;
	private final short code;

	/**
	 * The code is narrowed to short; every declared code fits.
	 */
	SplineType(int dim, int code) {
		this.dimension = dim;
		this.code = (short) code;
	}

	/**
	 * Returns the dimension value of the spline type.
	 *
	 * @return 1 for {@code Undefined}, 2 or 3 for the other types.
	 */
	public int getDimension() {
		return dimension;
	}

	/**
	 * Returns the numeric code of this spline type.
	 *
	 * @return 0 for {@code Undefined}, 5, 6 or 8 for the other types.
	 */
	short getCode() {
		return code;
	}

	/**
	 * Returns the spline type corresponding to a numeric value.
	 */
	public static SplineType fromCode(short code) {
		// Unknown codes, including 0, map to Undefined.
		SplineType result = BY_CODE.get(code);
		return (result != null) ? result : Undefined;
	}

	/**
	 * The default type of spline.
	 */
	public static final SplineType DEFAULT = BSpline3;

	private static final Map<Short, SplineType> BY_CODE;

	static {
		// Undefined is left out, so its code is never looked up and fromCode reaches it only by
		// default.
		BY_CODE = new HashMap<>();
		for (SplineType c : values()) {
			if (c != Undefined)
				BY_CODE.put(c.getCode(), c);
		}
	}
}
