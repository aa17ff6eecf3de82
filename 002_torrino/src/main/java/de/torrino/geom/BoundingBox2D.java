package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.Point2D;

import java.awt.geom.Rectangle2D;

/**
 * Instances of this class describe the minimal rectangular area in 2D space that encloses a non-empty set of points.<br>
 * The box is always aligned with {@link Axis#X} and {@link Axis#Y}.
 *
 */
public class BoundingBox2D implements VariableBounds2D
{
    /**
     * Both corners are null together or non-null together; null means the box is invalid. While
     * valid, min ≤ max holds on each axis.
     */
    private Point2D minimalCorner;
    private Point2D maximalCorner;

    /**
     * Creates an invalid bounding box.
     */
    public BoundingBox2D()
    {
    }

    /**
     * Creates a new instance enclosing the specified points.
     *
     * @param include the points to initially include into this bounds.
     */
    public BoundingBox2D(IPoint2D ... include)
    {
        // Passing no points leaves the box invalid.
        addAll(include);
    }

    /**
     * Constructs a new instance which is initially the same as the specified bounds.
     *
     * @param copyFrom the bounds to be copied.
     */
    public BoundingBox2D(@NotNull Bounds2D copyFrom)
    {
        // An invalid source gives an invalid copy rather than throwing.
        if (copyFrom.isValid())
        {
            minimalCorner = new Point2D(copyFrom.getMinimalCorner());
            maximalCorner = new Point2D(copyFrom.getMaximalCorner());
        }
    }

    /**
     * Constructs a new instance which is initially the same as the specified bounds.
     *
     * @param rect the bounds to be copied.
     */
    public BoundingBox2D(@NotNull Rectangle2D rect)
    {
        this(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Constructs a new instance which is initially the same as the specified bounds.
     *
     * @param x the coordinate on the X axis.
     * @param y the coordinate on the Y axis.
     * @param width the size in X direction.
     * @param height the size in Y direction.
     */
    public BoundingBox2D(double x, double y, double width, double height)
    {
        // Adding both corners through add() puts them in order, so a negative size also works. For
        // example, x=5, width=-2 gives min x 3 and max x 5.
        add(x, y);
        add(x + width, y + height);
    }


    @Override
    @NotNull
    public IPoint2D getMinimalCorner()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        // A copy is returned so callers cannot change the box through the corner.
        return minimalCorner.getCopy();
    }

    @Override
    public double getMinimalX()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        return minimalCorner.getX();
    }

    @Override
    public double getMinimalY()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        return minimalCorner.getY();
    }




    @Override
    @NotNull
    public IPoint2D getMaximalCorner()
    {
        if (maximalCorner == null) throw new InvalidBoundsError();
        return maximalCorner.getCopy();
    }

    @Override
    public double getMaximalX()
    {
        if (maximalCorner == null) throw new InvalidBoundsError();
        return maximalCorner.getX();
    }

    @Override
    public double getMaximalY()
    {
        if (maximalCorner == null) throw new InvalidBoundsError();
        return maximalCorner.getY();
    }




    @Override
    @NotNull
    public Interval getXInterval()
    {
        // Checking only maximalCorner is enough because both corners are set and cleared together.
        return maximalCorner == null ? Interval.INVALID : new BasicInterval(minimalCorner.x, maximalCorner.x);
    }

    @Override
    @NotNull
    public Interval getYInterval()
    {
        return maximalCorner == null ? Interval.INVALID : new BasicInterval(minimalCorner.y, maximalCorner.y);
    }

    @Override
    public void add(double x, double y)
    {
        if (minimalCorner != null)
        {
            // else-if is enough: since min ≤ max, a value cannot be both above the maximum and
            // below the minimum.
            if (x > maximalCorner.x)
            {
                maximalCorner.x = x;
            }
            else if (x < minimalCorner.x)
            {
                minimalCorner.x = x;
            }
            if (y > maximalCorner.y)
            {
                maximalCorner.y = y;
            }
            else if (y < minimalCorner.y)
            {
                minimalCorner.y = y;
            }
        }
        else
        {
            // this is the first point we see
            minimalCorner = new Point2D(x, y);
            // Two separate Point2D instances are needed because the corners are later changed
            // field by field.
            maximalCorner = new Point2D(x, y);
        }
    }

    @Override
    public void add(@NotNull Bounds2D bounds)
    {
        if (bounds.isValid())
        {
            IPoint2D min = bounds.getMinimalCorner();
            IPoint2D max = bounds.getMaximalCorner();

            if (minimalCorner != null)
            {
                // this is _not_ the first point we see
                if (max.getX() > maximalCorner.x) maximalCorner.x = max.getX();
                if (min.getX() < minimalCorner.x) minimalCorner.x = min.getX();
                if (max.getY() > maximalCorner.y) maximalCorner.y = max.getY();
                if (min.getY() < minimalCorner.y) minimalCorner.y = min.getY();
            }
            else
            {
                // this is the first box we see
                minimalCorner = new Point2D(min);
                // The source's corners are copied into new points, so later growth of this box
                // does not alter objects that came from the source.
                maximalCorner = new Point2D(max);
            }
        }
    }


    @Override
    public boolean isValid()
    {
        return minimalCorner != null;
    }

    @Override
    public void translate(double x, double y)
    {
        if (isValid())
        {
            // An invalid box has no corners, so translating it does nothing.
            minimalCorner.add(x, y);
            maximalCorner.add(x, y);
        }
    }

    public void translate(@NotNull Coordinates2D pos)
    {
        translate(pos.getX(), pos.getY());
    }

    @NotNull
    public BoundingBox2D getTranslated(double x, double y)
    {
        BoundingBox2D translated = new BoundingBox2D(this);
        if (isValid())
        {
            translated.translate(x, y);
        }
        return translated;
    }

    @NotNull
    public BoundingBox2D getTranslated(@NotNull Coordinates2D pos)
    {
        return getTranslated(pos.getX(), pos.getY());
    }

    @Override
    public void clear()
    {
        // Both corners are cleared together to keep the both-null-or-both-set rule.
        minimalCorner = maximalCorner = null;
    }

    @Override
    @NotNull
    public String toString()
    {
        if (isValid())
        {
            return "{BoundingBox2D: min=" + minimalCorner + " max=" + maximalCorner + '}';
        }
        else
        {
            return "{BoundingBox2D: <INVALID>}";
        }
    }

    public boolean intersects(@NotNull BoundingBox2D other)
    {
        // The negated strict comparisons let boxes that only touch count as intersecting. For
        // example, x ranges [0,1] and [1,2] meet at x=1.
        return isValid() && other.isValid() &&
                !(other.minimalCorner.x > maximalCorner.x) && !(other.maximalCorner.x < minimalCorner.x) &&
                !(other.minimalCorner.y > maximalCorner.y) && !(other.maximalCorner.y < minimalCorner.y);
    }

    @NotNull
    public BoundingBox2D getIntersection(@NotNull BoundingBox2D other)
    {
        if (intersects(other))
        {
            // The overlap runs from the larger minimum to the smaller maximum. Touching boxes give
            // a valid box of zero width or height.
            final double minX = Math.max(minimalCorner.x, other.minimalCorner.x);
            final double minY = Math.max(minimalCorner.y, other.minimalCorner.y);
            // the constructor expects position and size
            return new BoundingBox2D(
                    minX,
                    minY,
                    Math.min(maximalCorner.x, other.maximalCorner.x) - minX,
                    Math.min(maximalCorner.y, other.maximalCorner.y) - minY);
        }
        else
        {
            return new BoundingBox2D();
        }
    }
}
