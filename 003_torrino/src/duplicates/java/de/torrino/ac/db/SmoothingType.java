package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The smoothing type option for splines.
 */
public enum SmoothingType {
    /**
     * Undefined
     */
    Undefined(1, 0),

    /**
     * Quadratic B-Spline
     */
    BSpline2(2, 5),

    /**
     * Cubic B-Spline
     */
    BSpline3(3, 6),

    /**
     * Bezier
     */
    Bezier(3, 8);

    /**
     * The spline degree (smoothness value).
     */
    private final int degree;

    private final short internalValue;

    /**
     * Constructs a SmoothingType enum.
     * @param degree        the degree (smoothness).
     * @param internalValue the internal value.
     */
    SmoothingType(final int degree, final int internalValue) {
        this.degree = degree;
        // Internal values must fit into a short, because lookups use a Short key.
        this.internalValue = (short) internalValue;
    }

    /**
     * Gets the degree (smoothness) of this spline definition.
     */
    public int getDegree() {
        return this.degree;
    }

    /**
     * Gets the internal value.
     */
    short getInternalValue() {
        return this.internalValue;
    }

    /**
     * The default smoothing type.
     */
    public static final SmoothingType DEFAULT = BSpline3;

    /**
     * Keyed by internal value; Undefined is left out, so its value 0 is not a key, yet unknown
     * values still return Undefined.
     */
    private static final Map<Short, SmoothingType> INTERNAL_VALUE_MAPPING = new HashMap<Short, SmoothingType>();

    static {
        for (final SmoothingType tmp : values()) {
            // Undefined is excluded so the map holds only real spline types.
            if (tmp != Undefined) {
                INTERNAL_VALUE_MAPPING.put(tmp.getInternalValue(), tmp);
            }
        }
    }

    /**
     * Gets the smoothing type for an internal value.
     * @param internalValue the internal value
     * @return              the corresponding smoothing type. Never {@code null}; if the
     *                      value cannot be mapped, {@link #Undefined} is returned.
     */
    @NotNull
    public static SmoothingType fromInternal(final short internalValue) {
        final SmoothingType smt = INTERNAL_VALUE_MAPPING.get(internalValue);
        // Unknown values map to Undefined rather than null.
        return smt != null ? smt : Undefined;
    }
}
