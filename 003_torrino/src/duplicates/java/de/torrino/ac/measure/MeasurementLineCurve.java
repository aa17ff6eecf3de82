package de.torrino.ac.measure;

import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A measurement line. It has a start point and an end point, and the curve is
 * the line between these points.
 */
public class MeasurementLineCurve extends AbstractBasicMeasurementCurve
{
    private final IPoint3D start;
    private final IPoint3D end;

    /**
     * CTOR
     *
     * @param flags the flags for the curve
     * @param start start point
     * @param end   end point
     */
    public MeasurementLineCurve(int flags, IPoint3D start, IPoint3D end)
    {
        super(flags);
        this.start = start;
        this.end = end;
    }

    /**
     * Returns a transformed equivalent of the curve.
     *
     * @param transformation the transformation to apply
     * @return the transformed curve
     */
    public MeasurementCurve getTransformedCurve(Transformation3D transformation)
    {
        // Flags are carried over unchanged, and this curve itself is not modified.
        return new MeasurementLineCurve(
            getCurveFlags(),
            start.getTransformed(transformation),
            end.getTransformed(transformation)
        );
    }

    /**
     * Get an equivalent to the curve's projection via a transformation into a plane.
     *
     * @param transformation the transformation to use
     * @return the curve's projection; sometimes not the real projection, but a near one.
     */
    public Shape getProjection(Transformation3D transformation)
    {
        final IPoint3D current = start.getTransformed(transformation);
        final IPoint3D next = end.getTransformed(transformation);
        // Only x and y of the transformed end points are used; z is dropped.
        return new Line2D.Double(current.getX(), current.getY(), next.getX(), next.getY());
    }

    /**
     * Find nearest points and curves inside the curve related to a given point.
     * Returns a measurement info that consists of near parts of the curve.
     *
     * @param near the point the curve parts must be near
     * @return a measurement info
     */
    public MeasurementInfo findNearest(IPoint3D near)
    {
        IVector3D direction = end.minus(start);
        final double lengthSquared = direction.lengthSquared();
        // degenerated line: only the start point
        if (lengthSquared == 0.0)
        {
            // A zero-length line would divide by zero below, so the start point stands for the
            // whole line.
            return new MeasurementInfo(curveFlags, start);
        }
        // line parameter of the projection of the point onto the line
        double value = near.minus(start).mult(direction) / lengthSquared;
        // value is the projection parameter, 0 at start and 1 at end. Example: start (0,0,0), end
        // (10,0,0), near (4,3,0) gives 40/100 = 0.4. Values outside 0 to 1 clamp to the nearer end
        // point.
        if (value <= 0.0)
        {
            return new MeasurementInfo(curveFlags, start);
        }
        if (value >= 1.0)
        {
            return new MeasurementInfo(curveFlags, end);
        }

        // For the example, this gives (4,0,0). The info marks the point with the curve flags plus
        // POINT_ON_CURVE.
        return new MeasurementInfo(curveFlags, start.plus(end.minus(start).getScaled(value)));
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
