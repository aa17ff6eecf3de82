package de.torrino.ac.measure;

import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A collection of measurable points and lines together with the measurement flags used for projecting.
 */
public class MeasurementInfo implements MeasurementFlags, Cloneable
{
    /**
     * Acts as a mask. A point or curve is stored only if its flags share at least one bit with it,
     * and elements that don't match are dropped silently.
     */
    private final int measurementFlags;
    /**
     * Measurement points list.
     */
    private final List<MeasurementPoint> measurementPoints = new LinkedList<MeasurementPoint>();
    private final List<MeasurementCurve> measurementCurves = new LinkedList<MeasurementCurve>();

    /**
     * Only for internal use.
     */
    private MeasurementInfo()
    {
        // MEASURE_ALL accepts any nonzero flag set, so every element passed in is kept.
        this(MEASURE_ALL);
    }

    /**
     * CTOR
     *
     * @param measurementFlags the measurement modes for which information is stored
     */
    public MeasurementInfo(int measurementFlags)
    {
        this.measurementFlags = measurementFlags;
    }

    /**
     * CTOR
     *
     * @param pointFlags the flags for the points
     * @param points     the points to add
     * @see #addMeasurementPoints(int, de.torrino.trafo.IPoint3D...)
     */
    public MeasurementInfo(int pointFlags, IPoint3D... points)
    {
        this();
        // POINT_ON_CURVE is always ORed in, so each point's flags are nonzero even when pointFlags
        // is 0. Without this, isFlagSet would drop those points.
        addMeasurementPoints(pointFlags | POINT_ON_CURVE, points);
    }

    /**
     * Get the measurement flags characterizing the stored elements.
     *
     * @return the measurement flags
     */
    public int getMeasurementFlags()
    {
        return measurementFlags;
    }

    /**
     * Check if this info structure is valid for a specific flag.
     *
     * @param flag the flags
     * @return true if the structure manages elements for this flag set
     */
    public boolean isFlagSet(final int flag)
    {
        // Any overlap counts, so a flag of 0 always yields false.
        return (measurementFlags & flag) != 0;
    }

    /**
     * Get a collection of measurement points.
     *
     * @return the collection
     */
    public Collection<MeasurementPoint> getMeasurementPoints()
    {
        // A read-only view backed by the live list, so points added later are visible through it.
        return Collections.unmodifiableCollection(measurementPoints);
    }

    /**
     * Get a collection of measurement lines.
     *
     * @return the collection
     */
    public Collection<MeasurementCurve> getMeasurementCurves()
    {
        return Collections.unmodifiableCollection(measurementCurves);
    }

    /**
     * Get a collection of measurement points having the same flags as those given to this function.
     *
     * @param flags the flags of the points returned
     * @return the points
     */
    public Collection<MeasurementPoint> getMeasurementPoints(final int flags)
    {
        int localflags = flags & measurementFlags;
        // If flags cover every mask bit, every stored point (which overlaps the mask) also
        // overlaps flags, so no filtering is needed. Example: mask 9 with flags MEASURE_ALL
        // returns everything.
        if (localflags == measurementFlags)
        {
            return getMeasurementPoints();
        }
        // Without any overlap with the mask, no stored point can match.
        if (localflags == 0 || measurementPoints.isEmpty())
        {
            return Collections.emptyList();
        }
        // The result is a copy, not a view. A point matches if it shares any bit with flags.
        Collection<MeasurementPoint> rc = new ArrayList<MeasurementPoint>(measurementPoints.size());
        for (MeasurementPoint iter : measurementPoints)
        {
            if ((iter.getPointFlags() & flags) != 0)
            {
                rc.add(iter);
            }
        }
        return rc;
    }

    /**
     * Get a collection of measurement curves having the same flags as those given to this function.
     *
     * @param flags the flags of the curves returned
     * @return the curves
     */
    public Collection<MeasurementCurve> getMeasurementCurves(final int flags)
    {
        int localflags = flags & measurementFlags;
        // Uses the same shortcut and filter rules as the point variant.
        if (localflags == measurementFlags)
        {
            return getMeasurementCurves();
        }
        if (localflags == 0 || measurementCurves.isEmpty())
        {
            return Collections.emptyList();
        }

        Collection<MeasurementCurve> rc = new ArrayList<MeasurementCurve>(measurementCurves.size());
        for (MeasurementCurve iter : measurementCurves)
        {
            if ((iter.getCurveFlags() & flags) != 0)
            {
                rc.add(iter);
            }
        }
        return rc;
    }

    /**
     * Add a measurement point to this info. There only will be added points that conform with the measurement modes
     * for which this object is valid.
     *
     * @param pointFlags the point flags
     * @param point      the measurable point
     */
    public void addMeasurementPoint(int pointFlags, IPoint3D point)
    {
        // Points with flags 0 are rejected here before the MeasurementPoint constructor could
        // throw on them.
        if (isFlagSet(pointFlags))
        {
            measurementPoints.add(new MeasurementPoint(pointFlags, point));
        }
    }

    /**
     * Add a measurement point to this info. There only will be added points that conform with the measurement modes
     * for which this object is valid.
     *
     * @param pointFlags the point flags
     * @param x          the x value
     * @param y          the y value
     * @param z          the z value
     */
    public void addMeasurementPoint(int pointFlags, double x, double y, double z)
    {
        addMeasurementPoint(pointFlags,new ImmutablePoint3D(x,y,z));
    }

    /**
     * Add any number of measurement points from a collection to this info.
     * There only will be added points that conform with the measurement modes
     * for which this object is valid.
     *
     * @param pointFlags the point flags for the points
     * @param points     the points to add
     */
    public void addMeasurementPoints(int pointFlags, Collection<IPoint3D> points)
    {
        for (IPoint3D curr : points)
        {
            addMeasurementPoint(pointFlags, curr);
        }
    }

    /**
     * Add several measurement points to this info. There only will be added points that conform with the measurement modes
     * for which this object is valid.
     *
     * @param pointFlags the point flags
     * @param points     the points
     */
    public void addMeasurementPoints(int pointFlags, IPoint3D... points)
    {
        addMeasurementPoints(pointFlags, Types.asList(points));
    }

    /**
     * Add a measurement point to this info. There only will be added the point if it conforms with the measurement modes
     * for which this object is valid.
     *
     * @param point the point to add
     */
    public void addMeasurementPoint(MeasurementPoint point)
    {
        if (isFlagSet(point.getPointFlags()))
        {
            measurementPoints.add(point);
        }
    }

    /**
     * Add several measurement points to this info. There only will be added the points if they conform with the
     * measurement modes for which this object is valid.
     *
     * @param points the collection of points to add
     */
    public void addMeasurementPoints(Collection<MeasurementPoint> points)
    {
        for (MeasurementPoint curr : points)
        {
            addMeasurementPoint(curr);
        }
    }

    /**
     * Add several measurement points to this info. There only will be added the points if they conform with the
     * measurement modes for which this object is valid.
     *
     * @param points the points to add
     */
    public void addMeasurementPoints(MeasurementPoint... points)
    {
        addMeasurementPoints(Types.asList(points));
    }

    /**
     * Add a measurement line to this info. There only will be added the line if it conforms with the measurement modes
     * for which this object is valid.
     *
     * @param line the line to add
     */
    public void addMeasurementCurve(MeasurementCurve line)
    {
        // Uses the same mask test as for points; a curve that doesn't match is dropped without
        // error.
        if (isFlagSet(line.getCurveFlags()))
        {
            measurementCurves.add(line);
        }
    }

    /**
     * Add several measurement curves to this info. There only will be added the lines if they conform with the
     * measurement modes for which this object is valid.
     *
     * @param curves the curves to add
     */
    public void addMeasurementCurves(Collection<MeasurementCurve> curves)
    {
        for (MeasurementCurve curr : curves)
        {
            addMeasurementCurve(curr);
        }
    }

    /**
     * Add several measurement curves to this info. There only will be added the curves if they conform with the
     * measurement modes for which this object is valid.
     *
     * @param curves the curves to add
     */
    public void addMeasurementCurves(MeasurementCurve... curves)
    {
        addMeasurementCurves(Types.asList(curves));
    }

    /**
     * Get a transformed equivalent of this info's points and curves.
     *
     * @param transformation the transformation to apply
     * @return the transformed info
     */
    public MeasurementInfo getTransformedInfo(Transformation3D transformation)
    {
        // The mask is kept and transformed elements keep their flags, so everything passes the
        // mask again.
        MeasurementInfo newInfo = new MeasurementInfo(measurementFlags);
        for (MeasurementPoint curr : measurementPoints)
        {
            newInfo.addMeasurementPoint(curr.getTransformedPoint(transformation));
        }
        for (MeasurementCurve curr : measurementCurves)
        {
            newInfo.addMeasurementCurve(curr.getTransformedCurve(transformation));
        }
        return newInfo;
    }

    /**
     * Obtain a MeasurementInfo structure derived from this one with additional flags.
     *
     * @param addedFlags the flags that must be added
     * @return the derived structure, not the same instance but a new structure
     */
    public MeasurementInfo getFilteredInfo(int addedFlags)
    {
        // ORing widens the mask, and every stored element already overlaps the old mask, so all of
        // them are copied over.
        MeasurementInfo rc = new MeasurementInfo(measurementFlags | addedFlags);
        // The mask is zero only if both inputs are zero, and in that case this info cannot hold
        // anything.
        if (rc.getMeasurementFlags() != 0)
        {
            rc.addMeasurementPoints(this.measurementPoints);
            rc.addMeasurementCurves(measurementCurves);
        }
        return rc;
    }

    /**
     * Clone the structure. Uses <code>super.clone()</code>, the contained points and curves are not cloned.
     *
     * @return the clone
     */
    @Override
    protected Object clone()
        throws CloneNotSupportedException
    {
        // Shallow: the clone shares the same point and curve lists, so additions through either
        // one are seen by both.
        return super.clone();
    }
}
