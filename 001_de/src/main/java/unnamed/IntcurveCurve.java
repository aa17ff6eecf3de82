package unnamed;

public class IntcurveCurve extends Curve
{

    public IntcurveCurve()
    {
    }

    @Override
    protected void readGeometry(ObjectReader or) throws SatException
    {
        // Earlier versions cannot be read and throw.
        if (or.getVersion() < Sat.VERSION_INTCURVE)
            throw new SatException("Unsupported version for intcurve entity!");
        geometry = new IntcurveGeometry();
        this.geometry.read(or);
    }

    @Override
    protected void writeGeometry(SatWriter satWriter)
    {
        // Below the supported version the geometry is left out silently rather than throwing.
        if (satWriter.getVersion() >= Sat.VERSION_INTCURVE)
            this.geometry.write(satWriter);
    }

    @Override
    public CurveGeometry getGeometry()
    {
        // Returns the curve itself instead of the geometry field.
        return this;
    }

    public String getTypeName(int version)
    {
        return "intcurve-curve";
    }

}
