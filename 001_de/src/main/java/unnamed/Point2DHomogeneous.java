package unnamed;

import de.torrino.generics.Copyable;

/**
 * A 2D point in homogeneous form [x,y,w]. HomogeneousPoint2D maps it to (x/w, y/w) when w is
 * nonzero.
 */
public interface Point2DHomogeneous extends Copyable<Point2DHomogeneous>,HasCoordinates {

    /** Returns the X component of this homogeneous Point2D
     * @return The X component of this homogeneous Point2D */
    public double getX();
    /** Returns the Y component of this homogeneous Point2D
     * @return The Y component of this homogeneous Point2D */
    public double getY();
    /** Returns the W coordinate of this homogeneous Point2D
     * @return The W coordinate of this homogeneous Point2D */
    public double getW();

}
