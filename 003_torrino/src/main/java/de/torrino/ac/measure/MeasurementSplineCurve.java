package de.torrino.ac.measure;

import de.torrino.ac.db.ProtoLine;
import de.torrino.annotation.NotNull;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;

/**
 * A measurement curve that is described by a <code>{@link NurbsCurve}</code>.
 */
public class MeasurementSplineCurve extends AbstractBasicMeasurementCurve
{
    private final @NotNull BasicNurbsCurve<?, ?, ?, IPoint3D, IVector3D> spline;

    /**
     * CTOR
     *
     * @param flag   the curve flag
     * @param spline the spline defining the curve
     */
    public MeasurementSplineCurve(@NotNull MeasureFlags flag, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> spline)
    {
        this(EnumBitMask.toMask(flag), spline);
    }

    /**
     * CTOR
     *
     * @param flags  the curve flags, Curve is added
     * @param spline the spline defining the curve
     */
    public MeasurementSplineCurve(@NotNull EnumBitMask<MeasureFlags> flags, @NotNull NurbsCurve<?, ?, ?, IPoint3D, IVector3D> spline)
    {
        super(flags.set(MeasureFlags.Curve));
        // Stored in basic form, which is what transformed and project below operate on.
        this.spline = spline.toBasicNurbsCurve();
    }

    /**
     * Returns a transformed equivalent of the curve.
     *
     * @param transformation the transformation to apply
     * @return the transformed curve
     */
    @Override
    public MeasurementCurve getTransformedCurve(Transformation3D transformation)
    {
        // The spline is transformed as a whole, and the flags stay the same.
        return new MeasurementSplineCurve(curveFlags, spline.transformed(transformation));
    }

    /**
     * Get an equivalent to the curve's projection via a transformation into a plane.
     *
     * @param transformation the transformation to use
     * @return the curve's projection; sometimes not the real projection, but a near one.
     */
    @Override
    public Shape getProjection(Transformation3D transformation)
    {
        // The transformed spline is flattened into a Shape with the default accuracy.
        return NurbsCurve.toShape(spline.transformed(transformation), ProtoLine.DEFAULT_ACCURACY);
    }

    /**
     * Find the nearest point on the curve related to a given point. Returns a measurement info that
     * consists of this point.
     *
     * @param near the point the curve point must be near
     * @return a measurement info
     */
    @Override
    public MeasurementInfo findNearest(IPoint3D near)
    {
        // The projection's parameter u is evaluated on the spline to get the nearest point.
        final ParametricCurve.ProjectionInfo pi = spline.project(near);
        // ALL accepts every element added here; they all carry curveFlags, which are nonempty.
        MeasurementInfo rc = new MeasurementInfo(MeasureFlags.ALL);
        // The point gets PointMappedToCurve in addition to the curve flags.
        rc.addMeasurementPoint(curveFlags.set(MeasureFlags.PointMappedToCurve), spline.calcPoint3D(pi.getU()));
        return rc;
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
