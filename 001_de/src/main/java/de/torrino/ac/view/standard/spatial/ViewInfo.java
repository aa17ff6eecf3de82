/*
 * Holds one immutable view configuration with value equality: distance, angle, rotation,
 * translation, and front and back distances. The constructor and the two object getters wrap the
 * rotation and translation in new Quaternion and AffineTransform3D objects. As a result, the
 * stored instances are neither the caller's arguments nor handed out to callers.
 */
package de.torrino.ac.view.standard.spatial;

import java.io.Serializable;

import unnamed.AffineTransform3D;
import unnamed.Quaternion;

/**
 * Class to store a view configuration (distance, angle, rotation quaternion,
 * translation, front and back distances).
 *
 */
public class ViewInfo implements Serializable
{
    private final double distance;
    private final double angle;
    private final Quaternion rotation;
    private final AffineTransform3D translation;
    private final double front;
    private final double back;

    /**
     * Create a view info object
     *
     * @param distance the distance
     * @param angle the angle
     * @param rotation the rotation quaternion
     * @param translation the translation matrix
     * @param front the front distance
     * @param back the back distance
     */
    ViewInfo(double distance, double angle, Quaternion rotation, AffineTransform3D translation, double front, double back)
    {
        this.distance = distance;
        this.angle = angle;
        this.rotation = new Quaternion(rotation);
        this.translation = new AffineTransform3D(translation);
        this.front = front;
        this.back = back;
    }

    /** Returns a copy of the translation */
    public AffineTransform3D getTranslation()
    {
        return new AffineTransform3D(translation);
    }

    public double getDistance()
    {
        return distance;
    }

    public double getAngle()
    {
        return angle;
    }

    public Quaternion getRotation()
    {
        return new Quaternion(rotation);
    }

    public double getFront()
    {
        return front;
    }

    public double getBack()
    {
        return back;
    }

    @Override
    public String toString()
    {
        // Lists all six fields, relying on the rotation and translation toString output for those
        // two.
        return "ViewInfo(dist=" + distance + ",angle=" + angle + ",rot=" + rotation + ",trans=" + translation + ", front=" + front + ", back=" + back + ")";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewInfo viewInfo = (ViewInfo)o;

        // Double.compare makes NaN equal to NaN but tells 0.0 from -0.0, unlike ==; the order of
        // the checks affects only how early a mismatch returns.
        if (Double.compare(viewInfo.back, back) != 0) return false;
        if (Double.compare(viewInfo.front, front) != 0) return false;
        if (Double.compare(viewInfo.angle, angle) != 0) return false;
        if (Double.compare(viewInfo.distance, distance) != 0) return false;
        if (!rotation.equals(viewInfo.rotation)) return false;
        if (!translation.equals(viewInfo.translation)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        long temp;
        // Both 0.0 and -0.0 compare equal to +0.0d here and hash as 0L, so values that equals
        // separates may share a hash, which still keeps hashes consistent with equals. Each double
        // folds its 64 bits into 32 by xoring the high half onto the low half.
        temp = distance != +0.0d ? Double.doubleToLongBits(distance) : 0L;
        int result = (int)(temp ^ (temp >>> 32));
        temp = angle != +0.0d ? Double.doubleToLongBits(angle) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        // Rotation and translation contribute their own hashes, matching the equals checks made on
        // them.
        result = 31 * result + rotation.hashCode();
        result = 31 * result + translation.hashCode();
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        temp = front != +0.0d ? Double.doubleToLongBits(front) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        temp = back != +0.0d ? Double.doubleToLongBits(back) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }
}
