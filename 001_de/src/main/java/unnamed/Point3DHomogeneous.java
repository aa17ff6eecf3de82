package unnamed;

import de.torrino.generics.Copyable;

/**
 * A 3D point in homogeneous form [x,y,z,w]. HomogeneousPoint3D maps it to (x/w,y/w,z/w) for nonzero w, and
 * treats w of 0 as a point at infinity.
 */
public interface Point3DHomogeneous extends Copyable<Point3DHomogeneous>, HasCoordinates {

    /** Returns the X component of this homogeneous Point3D
     * @return The X component of this homogeneous Point3D */
    public double getX();
    /** Returns the Y component of this homogeneous Point3D
     * @return The Y component of this homogeneous Point3D */
    public double getY();
    /** Returns the Z component of this homogeneous Point3D
     * @return The Z component of this homogeneous Point3D */
    public double getZ();
    /** Returns the W coordinate of this homogeneous Point3D
     * @return The W coordinate of this homogeneous Point3D */
    public double getW();

}
