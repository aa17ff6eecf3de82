package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Smoothing type constants.
 */
public enum SmoothingType
{
    /**
     * Undefined smoothing.
     */
    Undefined(0)
              {
                  // Undefined reports degree 1 and Bezier reports 0, so callers must not treat
                  // getDegree as a B-spline degree for those two.
                  @Override
                  public int getDegree() { return 1; }
              },
    /**
     * B-spline with degree 2.
     */
    BSpline2(5)
             {
                 @Override
                 public int getDegree() { return 2; }
             },
    /**
     * B-spline with degree 3.
     */
    BSpline3(6)
             {
                 @Override
                 public int getDegree() { return 3; }
             },
    /**
     * Bezier behavior.
     */
    Bezier(8)
             {
                 @Override
                 public int getDegree() { return 0; }
             };

    private final short internalValue;

    SmoothingType(final int internalValue)
    {
        // The internal values fit into a short, which matches the key type of the lookup map.
        this.internalValue = (short)internalValue;
    }

    /**
     * Returns the degree of the smoothing.
     * @return 0 for Bezier, the degree for B-splines and 1 for undefined
     */
    public abstract int getDegree();

    /**
     * Package-private access to the internal value, needed during parsing.
     * @return the ACAD value
     */
    short getInternalValue()
    {
        return this.internalValue;
    }

    /**
     * The default value for the smoothing, b-spline-3 (=type 6).
     */
    public static final SmoothingType DEFAULT = BSpline3;

    private static final Map<Short, SmoothingType> INTERNAL_VALUE_MAPPING = new HashMap<>();

    static
    {
        for (final SmoothingType type : values())
        {
            // Undefined is left out, so 0 is not mapped and an input of 0 still ends up as
            // Undefined through the fallback.
            if (type != Undefined)
            {
                INTERNAL_VALUE_MAPPING.put(type.getInternalValue(), type);
            }
        }
    }

    /**
     * Returns the {@code SmoothingType} corresponding to the internal dxf smoothing constant.
     *
     * @param dxfSmoothing the dxf smoothing constant
     *
     * @return smoothing type, {@link #Undefined} for unknown values
     */
    @NotNull
    public static SmoothingType fromInternal(final short dxfSmoothing)
    {
        // The short is boxed to Short, which matches the map's key type; an int key would never
        // match.
        final SmoothingType type = INTERNAL_VALUE_MAPPING.get(dxfSmoothing);
        return type != null ? type : Undefined;
    }

}
