package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A collection of measurable points and lines together with the measurement flags used for projecting.
 */
public class MeasurementInfo implements Cloneable
{
    /**
     * Acts as a mask. A point or curve is stored only if its flags share at least one bit with it,
     * and elements that don't match are dropped silently.
     */
    private final @NotNull EnumBitMask<MeasureFlags> measurementFlags;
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
        // ALL accepts any nonempty flag set, so every element passed in is kept.
        this(MeasureFlags.ALL);
    }

    /**
     * CTOR
     *
     * @param measurementFlags the measurement modes for which information is stored
     */
    public MeasurementInfo(@NotNull EnumBitMask<MeasureFlags> measurementFlags)
    {
        this.measurementFlags = measurementFlags;
    }

    /**
     * CTOR
     *
     * @param pointFlags the flags for the points
     * @param points     the points to add
     * @see #addMeasurementPoints(EnumBitMask, de.torrino.trafo.IPoint3D...)
     */
    public MeasurementInfo(@NotNull EnumBitMask<MeasureFlags> pointFlags, IPoint3D... points)
    {
        this();
        // PointOnCurve is always set, so each point's flags are nonempty even when pointFlags
        // is empty. Without this, isFlagSet would drop those points.
        addMeasurementPoints(pointFlags.set(MeasureFlags.PointOnCurve), points);
    }

    /**
     * Get the measurement flags characterizing the stored elements.
     *
     * @return the measurement flags
     */
    public @NotNull EnumBitMask<MeasureFlags> getMeasurementFlags()
    {
        return measurementFlags;
    }

    /**
     * Check if this info structure is valid for a specific flag.
     *
     * @param flag the flags
     * @return true if the structure manages elements for this flag set
     */
    public boolean isFlagSet(final @NotNull EnumBitMask<MeasureFlags> flag)
    {
        // Any overlap counts, so an empty flag set always yields false.
        return measurementFlags.isSetAny(flag);
    }

    /**
     * Check if this info structure is valid for a single flag.
     *
     * @param flag the flag
     * @return true if the structure manages elements for this flag
     */
    public boolean isFlagSet(final @NotNull MeasureFlags flag)
    {
        return measurementFlags.isSet(flag);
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
    public Collection<MeasurementPoint> getMeasurementPoints(final @NotNull EnumBitMask<MeasureFlags> flags)
    {
        EnumBitMask<MeasureFlags> localflags = flags.and(measurementFlags);
        // If flags cover every mask bit, every stored point (which overlaps the mask) also
        // overlaps flags, so no filtering is needed. Example: any mask with flags ALL
        // returns everything.
        if (localflags.equals(measurementFlags))
        {
            return getMeasurementPoints();
        }
        // Without any overlap with the mask, no stored point can match.
        if (localflags.isEmpty() || measurementPoints.isEmpty())
        {
            return Collections.emptyList();
        }
        // The result is a copy, not a view. A point matches if it shares any bit with flags.
        Collection<MeasurementPoint> rc = new ArrayList<MeasurementPoint>(measurementPoints.size());
        for (MeasurementPoint iter : measurementPoints)
        {
            if (iter.getPointFlags().isSetAny(flags))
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
    public Collection<MeasurementCurve> getMeasurementCurves(final @NotNull EnumBitMask<MeasureFlags> flags)
    {
        EnumBitMask<MeasureFlags> localflags = flags.and(measurementFlags);
        // Uses the same shortcut and filter rules as the point variant.
        if (localflags.equals(measurementFlags))
        {
            return getMeasurementCurves();
        }
        if (localflags.isEmpty() || measurementCurves.isEmpty())
        {
            return Collections.emptyList();
        }

        Collection<MeasurementCurve> rc = new ArrayList<MeasurementCurve>(measurementCurves.size());
        for (MeasurementCurve iter : measurementCurves)
        {
            if (iter.getCurveFlags().isSetAny(flags))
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
    public void addMeasurementPoint(@NotNull EnumBitMask<MeasureFlags> pointFlags, @NotNull IPoint3D point)
    {
        // Points with empty flags are rejected here before the MeasurementPoint constructor could
        // throw on them.
        if (isFlagSet(pointFlags))
        {
            measurementPoints.add(new MeasurementPoint(pointFlags, point));
        }
    }

    /**
     * Add a measurement point with a single flag to this info. There only will be added points that conform with the
     * measurement modes for which this object is valid.
     *
     * @param pointFlag the point flag
     * @param point     the measurable point
     */
    public void addMeasurementPoint(@NotNull MeasureFlags pointFlag, @NotNull IPoint3D point)
    {
        addMeasurementPoint(EnumBitMask.toMask(pointFlag), point);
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
    public void addMeasurementPoint(@NotNull EnumBitMask<MeasureFlags> pointFlags, double x, double y, double z)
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
    public void addMeasurementPoints(@NotNull EnumBitMask<MeasureFlags> pointFlags, @NotNull Iterable<IPoint3D> points)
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
    public void addMeasurementPoints(@NotNull EnumBitMask<MeasureFlags> pointFlags, IPoint3D... points)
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
    public MeasurementInfo getFilteredInfo(@NotNull EnumBitMask<MeasureFlags> addedFlags)
    {
        // ORing widens the mask, and every stored element already overlaps the old mask, so all of
        // them are copied over.
        MeasurementInfo rc = new MeasurementInfo(measurementFlags.or(addedFlags));
        // The mask is empty only if both inputs are empty, and in that case this info cannot hold
        // anything.
        if (!rc.getMeasurementFlags().isEmpty())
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
