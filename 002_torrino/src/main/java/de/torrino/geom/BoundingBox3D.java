package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Point3D;

import java.awt.geom.Rectangle2D;

/**
 * Instances of this class describe the minimal rectangular area in 3D space that encloses a non-empty set of points.<br>
 * The box is always aligned with the axes of the coordinates system.
 *
 */
public class BoundingBox3D implements VariableBounds3D
{
    /**
     * Both corners are null together or non-null together; null means the box is invalid.
     */
    private Point3D minimalCorner;
    private Point3D maximalCorner;

    /**
     * Creates an invalid bounding box.
     */
    public BoundingBox3D()
    {
    }

    /**
     * Creates a new instance enclosing the specified points.
     *
     * @param include the points to initially include into this bounds.
     */
    public BoundingBox3D(IPoint3D ... include)
    {
        // Passing no points leaves the box invalid.
        addAll(include);
    }

    /**
     * Constructs a new instance which is initially the same as the specified bounds.
     *
     * @param copyFrom the bounds to be copied.
     */
    public BoundingBox3D(@NotNull Bounds3D copyFrom)
    {
        // An invalid source gives an invalid box rather than throwing.
        if (copyFrom.isValid())
        {
            minimalCorner = new Point3D(copyFrom.getMinimalCorner());
            maximalCorner = new Point3D(copyFrom.getMaximalCorner());
        }
    }

    /**
     * Constructs a planar bounding box from the specified 2D bounds.
     *
     * @param copyFrom the 2D bounds to be copied.
     */
    public BoundingBox3D(@NotNull Bounds2D copyFrom)
    {
        if (copyFrom.isValid())
        {
            minimalCorner = new Point3D(copyFrom.getMinimalCorner());
            maximalCorner = new Point3D(copyFrom.getMaximalCorner());
        }
    }

    /**
     * Constructs a planar bounding box from the specified 2D rectangle.
     *
     * @param rect the rectangle to be copied.
     */
    public BoundingBox3D(@NotNull Rectangle2D rect)
    {
        this(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Constructs a planar bounding box from 2D parameters.
     *
     * @param x the coordinate on the X axis.
     * @param y the coordinate on the Y axis.
     * @param width the size in X direction.
     * @param height the size in Y direction.
     */
    public BoundingBox3D(double x, double y, double width, double height)
    {
        // z and depth are 0, so the box is flat in the Z direction.
        this(x, y, 0, width, height, 0);
    }

    /**
     * Constructs a 3D bounding box with the specified parameters.
     *
     * @param x the coordinate on the X axis.
     * @param y the coordinate on the Y axis.
     * @param z the coordinate on the Z axis.
     * @param width the size in X direction.
     * @param height the size in Y direction.
     * @param depth the size in Z direction.
     */
    public BoundingBox3D(double x, double y, double z, double width, double height, double depth)
    {
        // The corners are assigned directly without going through add(). Width, height and depth
        // must therefore be non-negative, otherwise the minimal corner exceeds the maximal one on
        // that axis. The Rectangle2D and 4-argument constructors pass their sizes through
        // unchanged.
        minimalCorner = new Point3D(x, y, z);
        maximalCorner = new Point3D(x + width, y + height, z + depth);
    }


    @Override
    @NotNull
    public IPoint3D getMinimalCorner()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        return minimalCorner.getCopy();
    }

    @Override
    public double getMinimalX()
    {
        // Going through getMinimalCorner() makes an invalid box throw InvalidBoundsError, but it
        // allocates a copy on every call.
        return getMinimalCorner().getX();
    }

    @Override
    public double getMinimalY()
    {
        return getMinimalCorner().getY();
    }

    @Override
    public double getMinimalZ()
    {
        return getMinimalCorner().getZ();
    }


    @Override
    @NotNull
    public IPoint3D getMaximalCorner()
    {
        if (maximalCorner == null) throw new InvalidBoundsError();
        return maximalCorner.getCopy();
    }

    @Override
    public double getMaximalX()
    {
        // Goes through getMaximalCorner(), so an invalid box throws InvalidBoundsError.
        return getMaximalCorner().getX();
    }

    @Override
    public double getMaximalY()
    {
        return getMaximalCorner().getY();
    }

    @Override
    public double getMaximalZ()
    {
        return getMaximalCorner().getZ();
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
    @NotNull
    public Interval getZInterval()
    {
        return maximalCorner == null ? Interval.INVALID : new BasicInterval(minimalCorner.z, maximalCorner.z);
    }

    @Override
    public void add(double x, double y, double z)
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
            if (z > maximalCorner.z)
            {
                maximalCorner.z = z;
            }
            else if (z < minimalCorner.z)
            {
                minimalCorner.z = z;
            }
        }
        else
        {
            // this is the first point we see
            minimalCorner = new Point3D(x, y, z);
            // Two separate Point3D instances are needed because the corners are later changed
            // field by field.
            maximalCorner = new Point3D(x, y, z);
        }
    }

    @Override
    public void add(@NotNull Bounds3D bounds)
    {
        if (bounds.isValid())
        {
            IPoint3D min = bounds.getMinimalCorner();
            IPoint3D max = bounds.getMaximalCorner();

            if (minimalCorner != null)
            {
                // this is _not_ the first point we see
                if (max.getX() > maximalCorner.x) maximalCorner.x = max.getX();
                if (min.getX() < minimalCorner.x) minimalCorner.x = min.getX();
                if (max.getY() > maximalCorner.y) maximalCorner.y = max.getY();
                if (min.getY() < minimalCorner.y) minimalCorner.y = min.getY();
                if (max.getZ() > maximalCorner.z) maximalCorner.z = max.getZ();
                if (min.getZ() < minimalCorner.z) minimalCorner.z = min.getZ();
            }
            else
            {
                // this is the first box we see
                minimalCorner = new Point3D(min);
                // The source's corners are copied into new points, so later growth of this box
                // does not alter objects that came from the source.
                maximalCorner = new Point3D(max);
            }
        }
    }


    @Override
    public boolean isValid()
    {
        return minimalCorner != null;
    }

    @Override
    public void translate(double x, double y, double z)
    {
        if (isValid())
        {
            // An invalid box has no corners, so translating it does nothing.
            minimalCorner.add(x, y, z);
            maximalCorner.add(x, y, z);
        }
    }

    public void translate(@NotNull Coordinates3D pos)
    {
        translate(pos.getX(), pos.getY(), pos.getZ());
    }

    @NotNull
    public BoundingBox3D getTranslated(double x, double y, double z)
    {
        BoundingBox3D translated = new BoundingBox3D(this);
        if (isValid())
        {
            translated.translate(x, y, z);
        }
        return translated;
    }

    @NotNull
    public BoundingBox3D getTranslated(@NotNull Coordinates3D pos)
    {
        return getTranslated(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public void clear()
    {
        // Both corners are cleared together to keep the both-null-or-both-set rule.
        minimalCorner = maximalCorner = null;
    }

    @Override
    public double getWidth()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        // Testing only minimalCorner relies on both corners being null or set together.
        return maximalCorner.x - minimalCorner.x;
    }

    @Override
    public double getHeight()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        return maximalCorner.y - minimalCorner.y;
    }

    @Override
    public double getDepth()
    {
        if (minimalCorner == null) throw new InvalidBoundsError();
        return maximalCorner.z - minimalCorner.z;
    }

    @Override
    @NotNull
    public String toString()
    {
        if (isValid())
        {
            return "{BoundingBox3D: min=" + minimalCorner + " max=" + maximalCorner + '}';
        }
        else
        {
            return "{BoundingBox3D: <INVALID>}";
        }
    }

    public boolean intersects(@NotNull BoundingBox3D other)
    {
        // The negated strict comparisons let boxes that only touch on a face, edge or corner count
        // as intersecting.
        return isValid() && other.isValid() &&
                !(other.minimalCorner.x > maximalCorner.x) && !(other.maximalCorner.x < minimalCorner.x) &&
                !(other.minimalCorner.y > maximalCorner.y) && !(other.maximalCorner.y < minimalCorner.y) &&
                !(other.minimalCorner.z > maximalCorner.z) && !(other.maximalCorner.z < minimalCorner.z);
    }

    @NotNull
    public BoundingBox3D getIntersection(@NotNull BoundingBox3D other)
    {
        if (intersects(other))
        {
            // The overlap runs from the larger minimum to the smaller maximum on each axis.
            // Touching boxes give a valid box with zero extent on that axis.
            final double minX = Math.max(minimalCorner.x, other.minimalCorner.x);
            final double minY = Math.max(minimalCorner.y, other.minimalCorner.y);
            final double minZ = Math.max(minimalCorner.z, other.minimalCorner.z);
            // the constructor expects position and size
            return new BoundingBox3D(
                    minX,
                    minY,
                    minZ,
                    Math.min(maximalCorner.x, other.maximalCorner.x) - minX,
                    Math.min(maximalCorner.y, other.maximalCorner.y) - minY,
                    Math.min(maximalCorner.z, other.maximalCorner.z) - minZ);
        }
        else
        {
            return new BoundingBox3D();
        }
    }
}
