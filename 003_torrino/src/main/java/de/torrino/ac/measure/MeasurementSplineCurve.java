package de.torrino.ac.measure;

import de.torrino.ac.db.ProtoLine;
import de.torrino.annotation.NotNull;
import de.torrino.geom.SplineCurve;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.awt.Shape;
import java.util.List;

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
     * Find nearest points and curves inside the curve related to a given point. Returns a measurement info that
     * consists of near parts of the curve.
     *
     * @param near the point the curve parts must be near
     * @return a measurement info
     */
    @Override
    public MeasurementInfo findNearest(IPoint3D near)
    {
        // The near intervals are searched on the curve's SplineCurve form: the same clamped knots
        // and weighted control points, so its parameters are the curve's own.
        final BasicNurbsCurve<IHomCoords3D, HomCoords3D, IHomCoords3D, IPoint3D, IVector3D> nurbs = spline.toRational3D().clamped();
        final SplineCurve curve = new SplineCurve(nurbs.getDegree());
        curve.addKnots(nurbs.getKnotVector().toArray());
        curve.addControlPoints(nurbs.getControlPoints().view(HomCoords3D::new).asCollection());
        // In fact, the nearest part of the curve IS the part we are searching
        List<SplineCurve.ProjectionInterval> parts = curve.project(near, 1e-8, 8);
        // ALL accepts every element added here; they all carry curveFlags, which are nonempty.
        MeasurementInfo rc = new MeasurementInfo(MeasureFlags.ALL);
        // Each interval returned as near the point turns into either a single point or a
        // sub-curve. No intervals gives an empty info.
        for (SplineCurve.ProjectionInterval part : parts)
        {
            // An interval that shrinks to a point within 1e-8 is reported as the point at its
            // nearer parameter. It gets PointMappedToCurve in addition to the curve flags.
            if (part.isPoint(1e-8))
            {
                // if the interval fits into a point: add the nearest point
                rc.addMeasurementPoint(
                        curveFlags.set(MeasureFlags.PointMappedToCurve),
                        curve.calcPoint(part.getNearerInfo().getU())
                );
            }
            else
            {
                // if not: create a spline out of the interval's parts and add them to MeasurementInfo
                rc.addMeasurementCurve(new MeasurementSplineCurve(
                        curveFlags,
                        nurbs.withPartialRange(part.getStartInfo().getU(), part.getEndInfo().getU())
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
