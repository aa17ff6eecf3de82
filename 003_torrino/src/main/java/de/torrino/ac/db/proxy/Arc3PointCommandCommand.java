package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcEntity;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;

import java.io.PrintStream;

/**
 * {@link ProxyCommand} to contain and draw a 3-point circular arc.
 */
public class Arc3PointCommandCommand extends Circle3PointCommand
{
    /**
     * Command ID, used to register the proxy command and to serialize commands.
     */
    static final int ID = 0x05;

    @NotNull
    private final ArcType type;

    Arc3PointCommandCommand(final @NotNull ProxyGraphics proxyGraphics)
    {
        super(proxyGraphics);
        // This is read after the three points handled by the superclass, matching the stored
        // order; an unknown value becomes an open arc.
        type = ArcType.fromInternal(proxyGraphics.readInt(), ArcType.Open);
    }

    /**
     * Type of arc to be generated. This can be <em>ArcType.Open</em> (a linear segment),
     * <em>ArcType.Pie</em>(a filled piece with the center point added as additional vertex)
     * or <em>ArcType.Chord</em> (a filled piece with no additional vertex).
     */
    @NotNull
    public ArcType getType()
    {
        return type;
    }

    /**
     * {@inheritDoc}
     *
     * @return {@link #ID}
     */
    public int getID()
    {
        return ID;
    }

    /**
     * {@inheritDoc}
     *
     * @return "Circular Arc 3 Point"
     */
    @NotNull
    public String getName()
    {
        return "Circular Arc 3 Point";
    }

    /**
     * Calculate the center and normal for a circular arc, given by a start point, a point on the arc
     * and an end point. If the three points are collinear, an exception is thrown.
     *
     * @param point1 start point
     * @param point2 second point
     * @param point3 end point
     * @param arcType the type of this arc, like <em>open</em>, <em>pie</em> or <em>chord</em>.
     * @return an (un-transformable) {@link Arc3D} through these three points
     * @throws AcInternalException if the points are collinear and no circle can be fitted through them
     */
    @NotNull
    public static Arc3D arcFrom3Points(final @NotNull IPoint3D point1, final @NotNull IPoint3D point2, final @NotNull IPoint3D point3,
                                       final @NotNull ArcType arcType)
    {
        // Collinear or coincident points make this throw, so no arc is built for them.
        final Circle3D circle3D = circleFrom3Points(point1, point2, point3);
        final IPoint3D center = circle3D.getCenter();
        // Angles are measured in the plane coordinates of the circle, so atan2 of x and y gives
        // each point's angle around the center.
        final Transformation3D ats = AcEntity.getInverseArbitraryAxisTransformation(circle3D.getNormal(), 0.0);
        final IVector3D sp = ats.mult(point1.minus(center));
        final IVector3D ip = ats.mult(point2.minus(center));
        final IVector3D ep = ats.mult(point3.minus(center));
        final double startPhi = Math.atan2(sp.getY(), sp.getX());
        final double intermediatePhi = Math.atan2(ip.getY(), ip.getX());
        final double endPhi = Math.atan2(ep.getY(), ep.getX());
        // atan2 yields angles in (-π, π], so the raw difference lies in (-2π, 2π) and may run the
        // wrong way round.
        double sweepAngle = endPhi - startPhi;
        final double sweepAngleIntermediate = intermediatePhi-startPhi;
        final double sweepAngleRemaining = endPhi-intermediatePhi;
        // If the middle point is not passed on the way from start to end, the arc must run the
        // other way, which is done by shifting the sweep by a full turn.
        if (sweepAngle>0.0)
        {
            if (sweepAngleIntermediate>0.0 ? sweepAngleRemaining<0.0 : sweepAngleRemaining>0.0)
            {
                sweepAngle -= AngleUnit.FULL_CIRCLE_RADIANS;
            }
        }
        else
        {
            // Example: start 170°, middle 180° and end -170° give a raw sweep of -340°, a middle
            // step of +10° and a remainder of -350°. The signs differ, so 360° is added, giving
            // +20°.
            if (sweepAngleIntermediate>0.0 ? sweepAngleRemaining<0.0 : sweepAngleRemaining>0.0)
            {
                sweepAngle += AngleUnit.FULL_CIRCLE_RADIANS;
            }
        }
        return new Arc3D(circle3D.getCenter(), circle3D.getRadius(), circle3D.getNormal(),
                point1.minus(center), Angle.radians(sweepAngle), arcType);
    }

    /**
     * Calculate the center and normal for the arc through the three points provided by this command.
     *
     * @return an (un-transformable) {@link Arc3D} through the three points of this command
     * @see #getPoint1()
     * @see #getPoint2()
     * @see #getPoint3()
     * @see #arcFrom3Points(IPoint3D, IPoint3D, IPoint3D, ArcType)
     */
    @NotNull
    public Arc3D toArc3D()
    {
        // The arc type read from the stream decides whether the result is open, pie or chord.
        return arcFrom3Points(getPoint1(), getPoint2(), getPoint3(), type);
    }

    @Override
    public void draw(@NotNull final ProxyGraphicsDisplay gfxDisplay)
    {
        gfxDisplay.drawArc(toArc3D());
    }

    @Override
    protected void dumpData(@NotNull final PrintStream out, @NotNull final String indent)
    {
        super.dumpData(out, indent);
        out.printf("%s%20s: %s\n", indent, "arc type", type);
    }
}
