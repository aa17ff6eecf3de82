package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Vector2D;

/**
 * Instances of this class describe a circular area in 2D space that encloses a non-empty set of points.<br>
 *
 */
public class BoundingCircle2D implements VariableBounds2D
{
    /**
     * Radius value used while the bounding circle is not valid.
     */
    public static final double INVALID_RADIUS = Double.NaN;

    /**
     * The center of the circle.
     */
    @Nullable
    private Point2D center;

    /**
     * The radius.
     */
    private double radius = INVALID_RADIUS;

    /**
     * Creates an empty bounding circle.
     */
    public BoundingCircle2D()
    {
    }

    /**
     * Creates a circle as specified.
     *
     * @param center the circle's center.
     * @param radius the circles' radius.
     */
    public BoundingCircle2D(@NotNull IPoint2D center, double radius)
    {
        this.center = new Point2D(center);
        // The radius is stored as given; a negative value is not rejected here.
        this.radius = radius;
    }


    /**
     * Creates a circle from the specified bounds.
     *
     * @param bounds bounds to copy.
     */
    public BoundingCircle2D(@NotNull Bounds2D bounds)
    {
        if (bounds.isValid())
        {
            // The source's own center and radius are used, whatever kind of bounds it is. An
            // invalid source leaves this circle invalid.
            center = new Point2D(bounds.getCenter());
            radius = bounds.getRadius();
        }
    }

    @Override
    @NotNull
    public IPoint2D getCenter()
    {
        if (isValid())
        {
            return center.getCopy();
        }
        throw new InvalidBoundsError();
    }

    @Override
    public double getCenterX()
    {
        if (!isValid())
        {
            throw new InvalidBoundsError();
        }
        return center.getX();
    }

    @Override
    public double getCenterY()
    {
        if (!isValid())
        {
            throw new InvalidBoundsError();
        }
        return center.getY();
    }

    @Override
    public double getRadius()
    {
        if (isValid())
        {
            return radius;
        }
        throw new InvalidBoundsError();
    }


    @Override
    @NotNull
    public IPoint2D getMinimalCorner()
    {
        if (isValid())
        {
            return new ImmutablePoint2D(center.getX() - radius, center.getY() - radius);
        }
        throw new InvalidBoundsError();
    }

    @Override
    @NotNull
    public IPoint2D getMaximalCorner()
    {
        if (isValid())
        {
            return new ImmutablePoint2D(center.getX() + radius, center.getY() + radius);
        }
        throw new InvalidBoundsError();
    }

    @Override
    @NotNull
    public IVector2D getExtent()
    {
        // There is no validity check here. An invalid circle yields an extent of NaN values
        // instead of throwing.
        return new ImmutableVector2D(2 * radius, 2 * radius);
    }

    @Override
    public void add(double x, double y)
    {
        if (center != null)
        {
            Vector2D delta = new Vector2D(center.getX() - x, center.getY() - y);
            double distance = delta.length();

            // The circle grows just enough to keep the old circle and the new point, so the result
            // depends on the order points are added. Points inside the circle change nothing.
            if (distance > radius)
            {
                // the radius of the resulting circle is the average of the radius and the distance.
                radius = (radius + distance) / 2;

                //  the shift direction is equal to the direction between the input point and the center.
                double factor = radius / distance;

                // The new center lies on the line from the point towards the old center, at the
                // new radius from the point. For example, center (0,0) r=1 plus point (3,0) gives
                // delta (-3,0), radius 2, factor 2/3 and center (1,0).
                center.x = x + factor * delta.x;
                center.y = y + factor * delta.y;
            }
            // else: nothing to do!
        }
        else
        {
            center = new Point2D(x, y);
            // A single point gives a circle of radius 0.
            radius = 0;
        }
    }

    @Override
    public void add(@NotNull Bounds2D bounds)
    {
        if (bounds.isValid())
        {
            IPoint2D ocenter = bounds.getCenter();
            double oradius = bounds.getRadius();

            if (center != null)
            {
                IVector2D delta = center.minus(ocenter);
                double distance = delta.length();

                // The equality case counts as enclosed, so a circle touching from inside changes
                // nothing.
                if (distance + oradius <= radius)
                {
                    // the other circle is already enclosed
                    return;
                }
                if (distance + radius <= oradius)
                {
                    // the other circle encloses this one
                    center = new Point2D(ocenter);
                    radius = oradius;
                    return;
                }

                // the radius of the resulting circle is the average of the radii and the distance.
                radius = (radius + distance + oradius) / 2;

                //  the shift direction is equal to the direction between the two centers.
                double factor = (radius - oradius) / distance;

                center.x = ocenter.getX() + factor * delta.getX();
                center.y = ocenter.getY() + factor * delta.getY();
            }
            else
            {
                // The center is copied, so later growth does not change the source's point.
                center = new Point2D(ocenter);
                radius = oradius;
            }
        }
    }

    @Override
    public boolean isValid()
    {
        return center != null;
    }

    @Override
    public void clear()
    {
        center = null;
        // The radius is reset to NaN together with the center, keeping the invalid state
        // consistent.
        radius = INVALID_RADIUS;
    }

    @Override
    public void translate(double x, double y)
    {
        if (center != null)
        {
            center.add(x, y);
        }
    }

    @NotNull
    public BoundingCircle2D getTranslated(double x, double y)
    {
        // The copy goes through the Bounds2D constructor, so an invalid circle gives an invalid
        // copy.
        BoundingCircle2D translated = new BoundingCircle2D(this);
        if (isValid())
        {
            translated.translate(x, y);
        }
        return translated;
    }

    @Override
    @NotNull
    public String toString()
    {
        // An invalid circle prints a null center and a NaN radius.
        return "{BoundingCircle2D: center=" + center + " radius=" + radius + '}';
    }
}
