package unnamed;

public class IntcurveCurve extends DelegatingCurve
{

    public IntcurveCurve()
    {
    }

    @Override
    protected void readDelegate(ObjectReader or) throws SatException
    {
        // Earlier versions cannot be read and throw.
        if (or.getVersion() < Sat.VERSION_INTCURVE)
            throw new SatException("Unsupported version for intcurve entity!");
        delegate = new IntCurvePrimitive();
        this.delegate.read(or);
    }

    @Override
    protected void writeDelegate(SatWriter satWriter)
    {
        // Below the supported version the geometry is left out silently rather than throwing.
        if (satWriter.getVersion() >= Sat.VERSION_INTCURVE)
            this.delegate.write(satWriter);
    }

    @Override
    public Subcurve getDelegate()
    {
        // Returns the delegate field.
        return delegate;
    }

    public String getTypeName(int version)
    {
        return "intcurve-curve";
    }

}
