package de.torrino.ac.measure;

public abstract class AbstractBasicMeasurementCurve
    implements MeasurementCurve
{

    protected final int curveFlags;

    /**
     * CTOR
     *
     * @param curveFlags the flags of the curve
     */
    protected AbstractBasicMeasurementCurve(int curveFlags)
    {
        // Zero is rejected because MeasurementInfo keeps an element only if its flags share a bit
        // with the info's mask, and zero shares none.
        if (curveFlags == 0)
        {
            throw new IllegalArgumentException("" + "Null flags are not allowed!");
        }
        this.curveFlags = curveFlags;
    }

    public int getCurveFlags()
    {
        return curveFlags;
    }

    /**
     * Clone the curve. Uses <code>super.clone()</code>.
     *
     * @return the clone
     */
    @Override
    protected Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}
