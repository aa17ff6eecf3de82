package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.ArcLengthMethod;

/**
 * Contains the possible values for the spline knot parameterization.
 */
public enum KnotParameterization
{
    /**
     * Chord length
     */
    Chord(0, ArcLengthMethod.Chord),
    /**
     * Square root
     */
    SquareRoot(1, ArcLengthMethod.SquareRoot),
    /**
     * Uniform
     */
    Uniform(2, ArcLengthMethod.Uniform),

    /**
     * Has no knot method, so fitFromFitPoints() refuses to fit with it.
     */
    Custom(15, null);

    private final int value;
    private final ArcLengthMethod knotMethod;

    KnotParameterization(final int value, final ArcLengthMethod knotMethod)
    {
        this.value = value;
        this.knotMethod = knotMethod;
    }

    /**
     * Returns the value that is stored in the drawing file.
     * @return the value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Returns the appropriate knot parameterization method.
     * @return the knot parameterization method
     */
    public ArcLengthMethod getKnotMethod()
    {
        return knotMethod;
    }

    /**
     * Returns the knot parameterization for a raw value.
     * @param value the value as stored in the drawing file
     * @return the KnotParameterization object
     */
    public static KnotParameterization fromValue(final int value)
    {
        switch (value)
        {
            case 0:
                return Chord;
            case 1:
                return SquareRoot;
            case 2:
                return Uniform;
            case 15:
                return Custom;
        }
        // Unknown stored values are logged and read as Chord instead of failing.
        Debug.warn("Unknown knot parameter value: %0", value);
        return Chord;
    }
}
