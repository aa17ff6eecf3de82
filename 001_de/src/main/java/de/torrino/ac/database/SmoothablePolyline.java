package de.torrino.ac.database;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * Base for polylines which may be splines.
 */
public abstract class SmoothablePolyline<T extends PolylineBase<T, V, PT>, V extends AbstractVertex<V, PT>, PT extends de.torrino.generics.Copyable<PT>>
    extends PolylineBase<T, V, PT>
{
    private SplineType splineType;

    /**
     * Creates a new instance.
     *
     * @param d     {@link de.torrino.autocad.Document} instance
     * @param flags flags
     * @param owner owner of this polyline
     */
    protected SmoothablePolyline(final de.torrino.autocad.Document d, final EnumFlags<PolylineTypeFlags> flags,
            final ObjectLookup owner)
    {
        super(d, flags, owner);
        // Starts as Undefined, whose code writeSpline passes as the value to compare against.
        splineType = SplineType.Undefined;
    }

    @Override
    protected void copyFrom(final DbObject<?> copyFrom, final CopyContext ctx)
    {
        super.copyFrom(copyFrom, ctx);
        final SmoothablePolyline<?, ?, ?> from = (SmoothablePolyline<?, ?, ?>) copyFrom;
        splineType = from.splineType;
    }

    /**
     * Returns the spline type.
     *
     * @return the splineType
     */
    public SplineType getSplineType()
    {
        return splineType;
    }

    /**
     * Sets the spline type.
     *
     * @param splineType the splineType to set
     */
    public void setSplineType(final SplineType splineType)
    {
        // Only the type changes; the Spline flag is left as it is.
        this.splineType = splineType;
    }

    /**
     * Returns <CODE>true</CODE> if and only if this polyline is a spline.
     *
     * @return <CODE>true</CODE> if and only if this polyline is a spline
     */
    public boolean isSpline()
    {
        // This reads the flags, not splineType; group 75 and setSplineType never change the flag.
        return getFlags().contains(PolylineTypeFlags.Spline);
    }

    /**
     * Sets the "spline" flag of this polyline.
     *
     * @param isSpline value of the "spline" flag
     */
    public void setSpline(final boolean isSpline)
    {
        // The flags are replaced as a whole through setFlags rather than changed in place.
        setFlags(getFlags().set(PolylineTypeFlags.Spline, isSpline));
    }

    @Override
    public boolean onShort(final short code, final short value, final ReadContext ctx)
    {
        switch (code)
        {
            case 75:
                // Group 75 sets only the type and leaves the Spline flag alone.
                splineType = SplineType.fromCode(value);
                return true;
            default:
                return super.onShort(code, value, ctx);
        }
    }

    /**
     * Writes group 75 only when the Spline flag is set, so the stored type of a non-spline
     * polyline is not written.
     */
    protected void writeSpline(final CountingWriter writer)
    {
        // spline type
        if (getFlags().contains(PolylineTypeFlags.Spline))
        {
            writer.writeIntIfChanged(75, splineType.getCode(), SplineType.Undefined.getCode());
        }
    }

}
