package de.torrino.ac.measure;

import de.torrino.ac.db.ProtoLine;
import de.torrino.geom.SplineCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.util.List;

/**
 * A measurement curve that is described by a <code>{@link SplineCurve}</code>.
 */
public class MeasurementSplineCurve extends AbstractBasicMeasurementCurve
{
    private final SplineCurve spline;

    /**
     * CTOR
     *
     * @param flags  the curve flags
     * @param spline the spline defining the curve
     */
    public MeasurementSplineCurve(int flags, SplineCurve spline)
    {
        super(flags);
        this.spline = spline;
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
        return new MeasurementSplineCurve(curveFlags, spline.getTransformed(transformation));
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
        /* Taken completely as it is from the spline... */
        return spline.toShape(false, ProtoLine.DEFAULT_ACCURACY);
    }

    /**
     * Find nearest points and curves inside the curve related to a given point. Returns a measurement info that
     * consists of near parts of the curve.
     *
     * @param near the point the curve parts must be near
     * @return a measurement info
     */
    @Override
    public MeasurementInfo findNearest(IPoint3D near)
    {
        // In fact, the nearest part of the curve IS the part we are searching
        List<SplineCurve.ProjectionInterval> parts = spline.project(near, 1e-8, 8);
        // MEASURE_ALL accepts every element added here; they all carry curveFlags, which are
        // nonzero.
        MeasurementInfo rc = new MeasurementInfo(MeasurementFlags.MEASURE_ALL);
        // Each interval returned as near the point turns into either a single point or a
        // sub-curve. No intervals gives an empty info.
        for (SplineCurve.ProjectionInterval part : parts)
        {
            // An interval that shrinks to a point within 1e-8 is reported as the point at its
            // nearer parameter. It gets POINT_MAPPED_TO_CURVE in addition to the curve flags.
            if (part.isPoint(1e-8))
            {
                // if the interval fits into a point: add the nearest point
                rc.addMeasurementPoint(
                        curveFlags |
                        MeasurementFlags.POINT_MAPPED_TO_CURVE,
                        spline.calcPoint(part.getNearerInfo().getU())
                );
            }
            else
            {
                // if not: create a spline out of the interval's parts and add them to MeasurementInfo
                rc.addMeasurementCurve(new MeasurementSplineCurve(
                        curveFlags,
                        spline.getSubCurve(part.getStartInfo().getU(), part.getEndInfo().getU())
                ));
            }
        }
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
