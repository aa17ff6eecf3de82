package de.torrino.ac.db.proxy;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcEntity;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;

/**
 * {@link ProxyCommand} to contain and draw a 3-point circle.
 */
public class Circle3PointCommand extends AbstractBasicProxyCommand
{
    /**
     * Command ID, used to register the proxy command and to serialize commands.
     */
    static final int ID = 0x03;

    @NotNull
    private final IPoint3D point1;
    @NotNull
    private final IPoint3D point2;
    @NotNull
    private final IPoint3D point3;

    Circle3PointCommand(final @NotNull ProxyGraphics proxyGraphics)
    {
        // The points are read in stored order: start point, second point, end point.
        this.point1 = proxyGraphics.readPoint3D();
        this.point2 = proxyGraphics.readPoint3D();
        this.point3 = proxyGraphics.readPoint3D();
    }

    @NotNull
    public IPoint3D getPoint1()
    {
        return point1;
    }

    @NotNull
    public IPoint3D getPoint2()
    {
        return point2;
    }

    @NotNull
    public IPoint3D getPoint3()
    {
        return point3;
    }

    /**
     * Calculate the center and normal for a circle, given by three of its
     * points (NOT collinear).
     *
     * @param point1 start point
     * @param point2 second point
     * @param point3 third point (end point)
     * @return an (un-transformable) {@link Circle3D} through these three points
     * @throws AcInternalException if the points are collinear and no circle can be fitted through them
     */
    @NotNull
    public static Circle3D circleFrom3Points(final @NotNull IPoint3D point1, final @NotNull IPoint3D point2, final @NotNull IPoint3D point3)
    {
        final IVector3D vA = point2.minus(point1); // AB
        final IVector3D vB = point3.minus(point2); // BC
        // For collinear or coincident points the cross product is zero; the isSane check below
        // turns such input into an exception.
        final IVector3D normal = vA.cross(vB).getNormalized();

        if (!normal.isSane())
        {
            Debug.warn("Invalid normal for %0, %1, %2!", point1, point2, point3);
            throw new AcInternalException("Cannot calculate circle normal!");
        }

        final Transformation3D ats = AcEntity.getArbitraryAxisTransformation(normal, 0.0);
        final Transformation3D atsInv = AcEntity.getInverseArbitraryAxisTransformation(normal, 0.0);

        // The points are mapped into the plane coordinates of the normal, where all three share
        // one z value, so the center can be found in 2D.
        final IPoint3D pA = atsInv.mult(point1);
        final IPoint3D pB = atsInv.mult(point2);
        final IPoint3D pC = atsInv.mult(point3);

        final double a = TrafoUtil.getSquaredLength2D(pA);
        final double b = TrafoUtil.getSquaredLength2D(pB);
        final double c = TrafoUtil.getSquaredLength2D(pC);
        final double axby = a-b;
        final double axcy = a-c;
        // d is twice the shoelace sum, four times the signed triangle area, and is zero only for
        // collinear points, which the normal check already rejects. Example in plane coordinates:
        // A=(1,0), B=(0,1), C=(-1,0) give d=4 and both center numerators 0, so the center is (0,0)
        // and the radius 1.
        final double d = 2*(pA.getX()*pB.getY() - pA.getY()*pB.getX() + (pB.getX()*pC.getY() - pB.getY()*pC.getX()) + (pC.getX()*pA.getY() - pC.getY()*pA.getX()));
        final double xCenter = ((pA.getY() - pC.getY())*axby - (pA.getY() - pB.getY())*axcy)/d;
        final double yCenter = ((pA.getX() - pC.getX())*axby - (pA.getX() - pB.getX())*axcy)/-d;
        final double radius = Math.sqrt(TrafoUtil.square(pA.getX() - xCenter) + TrafoUtil.square(pA.getY() - yCenter));
        // The z of pA is reused because all three points share it in plane coordinates; ats maps
        // the center back.
        final IPoint3D center = ats.mult(new ImmutablePoint3D(xCenter, yCenter, pA.getZ()));

        return new Circle3D(center, radius, normal);
    }

    /**
     * Calculate the center and normal for the circle through the three points provided by this command.
     *
     * @return an (un-transformable) {@link Circle3D} through the three points of this command
     * @see #getPoint1()
     * @see #getPoint2()
     * @see #getPoint3()
     * @see #circleFrom3Points(IPoint3D, IPoint3D, IPoint3D)
     */
    @NotNull
    public Circle3D toCircle3D()
    {
        return circleFrom3Points(point1, point2, point3);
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
     * @return "Circle 3 Point"
     */
    @NotNull
    public String getName()
    {
        return "Circle 3 Point";
    }

    public void draw(final @NotNull ProxyGraphicsDisplay gfxDisplay)
    {
        // This throws for collinear points, so drawing such a command fails instead of drawing
        // nothing.
        gfxDisplay.drawCircle(toCircle3D());
    }
    
    protected void dumpData(final @NotNull PrintStream out, final @NotNull String indent)
    {
        out.printf("%s%20s: %s\n", indent, "point 1", point1);
        out.printf("%s%20s: %s\n", indent, "point 2", point2);
        out.printf("%s%20s: %s\n", indent, "point 3", point3);
    }
}
