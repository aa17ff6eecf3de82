package de.torrino.ac.measure;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

/**
 * A single measurable point in 3D space.
 */
public class MeasurementPoint implements Cloneable
{
    private final @NotNull EnumBitMask<MeasureFlags> pointFlags;
    private final IPoint3D position;

    /**
     * CTOR
     *
     * @param pointFlags the flags for the point
     * @param position   the position
     */
    public MeasurementPoint(@NotNull EnumBitMask<MeasureFlags> pointFlags, @NotNull IPoint3D position)
    {
        // Zero flags are refused because such a point could never pass a MeasurementInfo mask
        // test. The position is not checked.
        if (pointFlags.isEmpty())
        {
            throw new IllegalArgumentException("" + "Null flags are not allowed!");
        }
        this.pointFlags = pointFlags;
        this.position = position;
    }

    public @NotNull EnumBitMask<MeasureFlags> getPointFlags()
    {
        return pointFlags;
    }

    public IPoint3D getPosition()
    {
        return position;
    }

    /**
     * Get a transformed equivalent of this point.
     *
     * @param transformation the transformation to apply
     * @return the transformed point
     */
    public MeasurementPoint getTransformedPoint(Transformation3D transformation)
    {
        // This builds a new point with the same flags; this instance is not modified.
        return new MeasurementPoint(pointFlags, position.getTransformed(transformation));
    }

    /**
     * Clone the point. Uses <code>super.clone()</code>.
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
