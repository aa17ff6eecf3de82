/*
 * Defines two-dimensional vector algebra as default methods computed from getX and getY, with each
 * arithmetic result built as a new ImmutableVector2D or ImmutablePoint2D. Conversions such as
 * asPoint2D, as3D, transposed and the fromAwt factories return views that read their source's
 * coordinates on every call rather than storing them. The shared constants ZERO, the four unit
 * axes and INVALID override most defaults with fixed answers and often return one another, so
 * identity can carry through a chain of operations. Static helpers supply length, angle,
 * componentwise min and max, centroid, equality and formatting, and AbstractBase wires equals,
 * hashCode and toString to those helpers.
 */
package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.generics.HashCoder;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;

import java.awt.geom.Dimension2D;
import java.util.Locale;

/**
 * Defines a vector in space, from the origin to the given (x,y) coordinates.
 *
 */
public interface IVector2D extends Coordinates2D, Copyable<IVector2D> {

    /**
     * Gets the length of this vector.
     */
    default double length() {
        // Reads each coordinate once and passes the pair to the static helper, so (3,4) gives
        // sqrt(9+16) = 5.
        return length(getX(), getY());
    }

    /**
     * Gets the length of this vector squared (will be faster than "length()").
     */
    default double lengthSquared() {
        // Skips the square root, which is enough to compare distances because squaring keeps order
        // for non-negative lengths; (3,4) gives 25.
        return lengthSquared(getX(), getY());
    }

    /**
     * Gets the same vector with length 1.
     * If this vector is invalid, the result is also invalid.
     */
    @NotNull
    default IVector2D getNormalized() {
        // For (3,4) the length is 5, so the result is getScaled(0.2) = (0.6,0.8). Coordinates
        // whose squares underflow, such as (1e-200,0), give a length of exactly 0 and take the
        // zero branch.
        final double length = length();
        // Without this check 1/0 would be Infinity, and 0*Infinity is NaN. A NaN length fails this
        // test and getScaled(NaN) yields NaN coordinates, which is how an invalid input stays
        // invalid.
        if (length == 0) {
            return Vector2D.ZERO;
        }
        return getScaled(1 / length);
    }

    /**
     * Gets the same vector scaled by the given factor.
     * Thus, (x,y)*f = (fx,fy).
     */
    @NotNull
    default IVector2D getScaled(double factor) {
        // Returns a new object and leaves the receiver untouched, so callers may keep using the
        // original.
        return new ImmutableVector2D(getX() * factor, getY() * factor);
    }

    /**
     * Adds the given vector to me returning a new vector.
     */
    @NotNull
    default IVector2D plus(@NotNull IVector2D other) {
        // Delegates to the (dx,dy) overload, so an implementation that overrides only that
        // overload changes this one too.
        return plus(other.getX(), other.getY());
    }

    /**
     * Adds the given point to me returning a new point.
     */
    @NotNull
    default IPoint2D plus(@NotNull final IPoint2D other) {
        // Vector plus point yields a point, which is a translation: vector (1,2) plus point
        // (10,10) gives point (11,12).
        return new ImmutablePoint2D(getX() + other.getX(), getY() + other.getY());
    }

    /**
     * Adds the given delta to me returning a new vector.
     */
    @NotNull
    default IVector2D plus(final double dx, final double dy) {
        return new ImmutableVector2D(getX() + dx, getY() + dy);
    }

    /**
     * Subtracts the given point from me returning a new point.
     */
    @NotNull
    default IPoint2D minus(@NotNull final IPoint2D other) {
        // Yields a point whose coordinates are this vector's minus the point's: vector (5,5) minus
        // point (1,2) gives point (4,3).
        return new ImmutablePoint2D(getX() - other.getX(), getY() - other.getY());
    }

    /**
     * Subtracts the given vector from me returning a new vector.
     */
    @NotNull
    default IVector2D minus(@NotNull IVector2D other) {
        return minus(other.getX(), other.getY());
    }

    /**
     * Subtracts the given delta from me returning a new vector.
     */
    @NotNull
    default IVector2D minus(final double dx, final double dy) {
        return new ImmutableVector2D(getX() - dx, getY() - dy);
    }

    /**
     * Builds the scalar of this vector multiplied with other.
     * Thus, (x,y)*(dx,dy) = x*dx+y*dy.
     */
    default double mult(@NotNull final IVector2D o) {
        // The dot product: (1,2)·(3,4) = 3+8 = 11. It is 0 for perpendicular vectors and negative
        // when they point more than 90 degrees apart.
        return getX() * o.getX() + getY() * o.getY();
    }

    /**
     * Gets a new vector with all coordinates scaled by the given factor.
     */
    @NotNull
    default IVector2D mult(final double factor) {
        // Performs the same arithmetic as getScaled; the constants override the two methods
        // separately.
        return new ImmutableVector2D(getX() * factor, getY() * factor);
    }

    /**
     * Inverts the vector (negation).
     */
    @NotNull
    default IVector2D invert() {
        // Goes through mult(-1), so an implementation that overrides mult also changes the result
        // of invert.
        return mult(-1);
    }

    /**
     * Uses the absolute values of the coordinates
     */
    @NotNull
    default IVector2D abs() {
        // Takes the absolute value of each coordinate: (-2,3) gives (2,3).
        return new ImmutableVector2D(Math.abs(getX()), Math.abs(getY()));
    }

    /**
     * Calculates the third component of the cross product of this vector with other (z-component).
     */
    default double cross(@NotNull final IVector2D other) {
        // Delegates to the (dx,dy) overload with the other vector's coordinates.
        return cross(other.getX(), other.getY());
    }

    /**
     * Calculates the vector multiplication of this with the vector (dx, dy): thus this X (dx, dy, 0)
     */
    default double cross(final double dx, final double dy) {
        // The z component of (x,y,0) × (dx,dy,0). For (1,0) and (0,1) it is 1*1 - 0*0 = 1;
        // swapping the operands gives -1, so the sign shows on which side of this vector the other
        // one lies.
        return getX() * dy - getY() * dx;
    }

    /**
     * Transforms this vector by the given transformation.
     * @see Transformation2D
     */
    @SuppressWarnings("unused")
    @NotNull
    default IVector2D getTransformed(@NotNull final Transformation2D t) {
        // The arithmetic lives in Transformation2D.mult, so the result and its type come entirely
        // from the transformation.
        return t.mult(this);
    }


    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
    // Coordinates
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//

    @Override
    default double get(@NotNull Coordinate coord) {
        // Maps the coordinate enum onto the two stored values. Z and W read 0 for a plain 2D
        // vector, and any other constant is rejected with IllegalArgumentException.
        switch (coord) {
        case X: return getX();
        case Y: return getY();
        case Z: return 0;
        case W: return 0;
        default: throw new IllegalArgumentException("coord is invalid: "+coord);
        }
    }

    /**
     * Each constant overrides this to return itself, so copying a constant keeps the identical
     * instance.
     */
    @Override
    @NotNull
    default IVector2D getCopy() {
        return new ImmutableVector2D(this);
    }


    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
    // Conversion
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//

    /**
     * Converts this vector to a point in 2D.
     */
    @NotNull
    default IPoint2D asPoint2D() {
        // Reads the vector's coordinates on every call instead of capturing them, so the point
        // follows the vector if the vector changes.
        return new IPoint2D() {
            private static final long serialVersionUID = -7080527879882256719L;

            @Override
            public double getX() {
                return IVector2D.this.getX();
            }

            @Override
            public double getY() {
                return IVector2D.this.getY();
            }

            @Override
            public String toString() {
                // Formats the view as a point, not as a vector, via TrafoUtil.
                return TrafoUtil.toString(this);
            }
        };
    }

    /**
     * Converts this vector into a 3D vector with z == 0.
     */
    @NotNull
    default IVector3D as3D() {
        // Fixes z at 0; the axis constants override this to hand back the matching IVector3D
        // constant.
        return as3D(0);
    }

    /**
     * Converts this vector into a 3D vector with the given z value.
     */
    @NotNull
    default IVector3D as3D(final double z) {
        // x and y read through to this vector on every call, while z is captured once from the
        // argument.
        return new IVector3D.AbstractBase() {
            private static final long serialVersionUID = 4567405247661081938L;

            @Override
            public double getZ() {
                return z;
            }

            @Override
            public double getX() {
                return IVector2D.this.getX();
            }

            @Override
            public double getY() {
                return IVector2D.this.getY();
            }

            @NotNull
            @Override
            public IVector2D as2D() {
                // Converting back to 2D returns the original vector object, not another view, so
                // as3D(z).as2D() is identical to the receiver.
                return IVector2D.this;
            }
        };
    }

    /**
     * Gets the transposed vector, i.e. this vector with x and y swapped.
     */
    @NotNull
    default IVector2D transposed() {
        // A view that swaps the coordinates on every read: (1,2) appears as (2,1).
        return new IVector2D() {
            @Override
            public double getX() {
                return IVector2D.this.getY();
            }

            @Override
            public double getY() {
                return IVector2D.this.getX();
            }

            @NotNull
            @Override
            public IVector2D transposed() {
                // Transposing twice returns the original object instead of wrapping the view once
                // more.
                return IVector2D.this;
            }
        };
    }

    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
    // Support methods
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//

    /**
     * Gets whether this vector is zero.
     */
    default boolean isZero() {
        // Compares exactly, using the static equals against ZERO, so (1e-300,0) is not zero. A NaN
        // coordinate also makes the result false.
        return equals(this, ZERO);
    }

    /**
     * Gets the angle between this vector and the given one.
     * @return the angle between the vectors or null if one of the vectors is zero.
     */
    @Nullable
    default Angle angleTo(@NotNull final IVector2D other) {
        // Delegates to angleBetween, which returns null when either vector normalizes to zero.
        return angleBetween(this, other);
    }

    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
    // Default Instances
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//

    /**
     * The zero vector: (0,0).
     */
    IVector2D ZERO = new IVector2D() {

        // Every override answers from the fixed value (0,0) without arithmetic, and where a zero
        // result is expected it returns this same constant.
        @Override
        public double getX() {
            return 0;
        }

        @Override
        public double getY() {
            return 0;
        }

        @Override
        public boolean isSane() {
            return true;
        }

        @Override
        public double length() {
            return 0;
        }

        @Override
        public double lengthSquared() {
            return 0;
        }

        @NotNull
        @Override
        public IVector2D getNormalized() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D getScaled(final double scale) {
            return this;
        }

        @NotNull
        @Override
        public IVector2D plus(@NotNull IVector2D other) {
            // Because 0 + v = v, the sum is just a copy of the operand.
            return other.getCopy();
        }

        @NotNull
        @Override
        public IPoint2D plus(@NotNull IPoint2D other) {
            return other.getCopy();
        }

        @NotNull
        @Override
        public IVector2D plus(final double dx, final double dy) {
            return new ImmutableVector2D(dx, dy);
        }

        @NotNull
        @Override
        public IPoint2D minus(@NotNull IPoint2D other) {
            // Subtracting a point from zero gives the negated point: point (2,3) yields (-2,-3).
            return new ImmutablePoint2D(-other.getX(), -other.getY());
        }

        @NotNull
        @Override
        public IVector2D minus(@NotNull IVector2D other) {
            // 0 - v = -v; delegating to invert lets the constants answer with their opposite
            // constants, e.g. X_AXIS gives MINUS_X_AXIS.
            return other.invert();
        }

        @NotNull
        @Override
        public IVector2D minus(final double dx, final double dy) {
            return new ImmutableVector2D(-dx, -dy);
        }

        @Override
        public double mult(@NotNull IVector2D o) {
            return 0;
        }

        @NotNull
        @Override
        public IVector2D mult(final double factor) {
            return this;
        }

        @NotNull
        @Override
        public IVector2D invert() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D abs() {
            return this;
        }

        @Override
        public double cross(@NotNull final IVector2D other) {
            return 0;
        }

        @Override
        public double cross(final double dx, final double dy) {
            return 0;
        }

        @NotNull
        @Override
        public IVector2D getCopy() {
            return this;
        }

        @NotNull
        @Override
        public IPoint2D asPoint2D() {
            return IPoint2D.ZERO;
        }

        @NotNull
        @Override
        public IVector3D as3D() {
            return IVector3D.ZERO;
        }

        @NotNull
        @Override
        public IVector2D transposed() {
            return this;
        }

        @Override
        @NotNull
        public IVector3D as3D(final double z) {
            // Keeps the shared 3D constant for z == 0 and allocates a new vector only for a
            // nonzero z.
            return z == 0 ? IVector3D.ZERO : new ImmutableVector3D(0, 0, z);
        }

        @Override
        public boolean isZero() {
            return true;
        }

        @Nullable
        @Override
        public Angle angleTo(@NotNull final IVector2D other) {
            // Matches the null that angleBetween returns for a zero operand, without normalizing
            // first.
            return null;
        }

        // Under Java serialization this hook swaps a restored copy for the shared constant, which
        // keeps identity checks against ZERO working after a round trip.
        @SuppressWarnings("unused")
        Object readResolve() {
            return ZERO;
        }
    };

    /**
     * The one on the x-axis: (1,0).
     */
    IVector2D X_AXIS = new IVector2D() {

        // Overrides only the members with a cheap fixed answer; plus and minus still use the
        // defaults and allocate a new vector.
        @Override
        public double getX() {
            return 1;
        }

        @Override
        public double getY() {
            return 0;
        }

        @Override
        public boolean isSane() {
            return true;
        }

        @Override
        public double length() {
            return 1;
        }

        @Override
        public double lengthSquared() {
            return 1;
        }

        @NotNull
        @Override
        public IVector2D getNormalized() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D getScaled(final double scale) {
            // Only a factor of exactly 1 returns the constant itself; any other factor, e.g. 3,
            // gives a new (3,0).
            return scale == 1 ? this : new ImmutableVector2D(scale, 0);
        }

        @NotNull
        @Override
        public IVector2D mult(final double factor) {
            // Unlike getScaled this has no shortcut for a factor of 1 and always allocates.
            return new ImmutableVector2D(factor, 0);
        }

        @Override
        public double mult(@NotNull final IVector2D other) {
            // The dot product with (1,0) reduces to 1*ox + 0*oy = ox.
            return other.getX();
        }

        @NotNull
        @Override
        public IVector2D invert() {
            return IVector2D.MINUS_X_AXIS;
        }

        @NotNull
        @Override
        public IVector2D abs() {
            return this;
        }

        @Override
        public double cross(@NotNull final IVector2D other) {
            // The cross product reduces to 1*oy - 0*ox = oy.
            return other.getY();
        }

        @Override
        public double cross(final double dx, final double dy) {
            return dy;
        }

        @NotNull
        @Override
        public IVector2D getCopy() {
            return this;
        }

        @NotNull
        @Override
        public IVector3D as3D() {
            return IVector3D.X_AXIS;
        }

        @NotNull
        @Override
        public IVector2D transposed() {
            // Swapping the coordinates of (1,0) gives (0,1), so the constant answers with Y_AXIS,
            // and Y_AXIS answers with this.
            return Y_AXIS;
        }

        @NotNull
        @Override
        public IVector3D as3D(final double z) {
            return z == 0 ? IVector3D.X_AXIS : new ImmutableVector3D(1, 0, z);
        }

        @Override
        public boolean isZero() {
            return false;
        }

        // Replaces a deserialized copy with the shared X_AXIS instance.
        @SuppressWarnings("unused")
        Object readResolve() {
            return X_AXIS;
        }
    };

    /**
     * The one on the y-axis: (0,1).
     */
    IVector2D Y_AXIS = new IVector2D() {

        // Mirrors X_AXIS with the roles of x and y exchanged.
        @Override
        public double getX() {
            return 0;
        }

        @Override
        public double getY() {
            return 1;
        }

        @Override
        public boolean isSane() {
            return true;
        }

        @Override
        public double length() {
            return 1;
        }

        @Override
        public double lengthSquared() {
            return 1;
        }

        @NotNull
        @Override
        public IVector2D getNormalized() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D getScaled(final double scale) {
            return scale == 1 ? this : new ImmutableVector2D(0, scale);
        }

        @NotNull
        @Override
        public IVector2D mult(final double factor) {
            return new ImmutableVector2D(0, factor);
        }

        @Override
        public double mult(@NotNull final IVector2D other) {
            // The dot product with (0,1) reduces to oy.
            return other.getY();
        }

        @NotNull
        @Override
        public IVector2D invert() {
            return IVector2D.MINUS_Y_AXIS;
        }

        @NotNull
        @Override
        public IVector2D abs() {
            return this;
        }

        @Override
        public double cross(@NotNull final IVector2D other) {
            // The cross product reduces to 0*oy - 1*ox = -ox.
            return -other.getX();
        }

        @Override
        public double cross(final double dx, final double dy) {
            return -dx;
        }

        @NotNull
        @Override
        public IVector2D getCopy() {
            return this;
        }

        @NotNull
        @Override
        public IVector3D as3D() {
            return IVector3D.Y_AXIS;
        }

        @NotNull
        @Override
        public IVector2D transposed() {
            return X_AXIS;
        }

        @NotNull
        @Override
        public IVector3D as3D(final double z) {
            return z == 0 ? IVector3D.Y_AXIS : new ImmutableVector3D(0, 1, z);
        }

        @Override
        public boolean isZero() {
            return false;
        }

        @SuppressWarnings("unused")
        Object readResolve() {
            return Y_AXIS;
        }
    };

    /**
     * The one on the negative x-axis: (-1,0).
     */
    IVector2D MINUS_X_AXIS = new IVector2D() {

        // The unit vector (-1,0); invert and abs both lead back to X_AXIS.
        @Override
        public double getX() {
            return -1;
        }

        @Override
        public double getY() {
            return 0;
        }

        @Override
        public boolean isSane() {
            return true;
        }

        @Override
        public double length() {
            return 1;
        }

        @Override
        public double lengthSquared() {
            return 1;
        }

        @NotNull
        @Override
        public IVector2D getNormalized() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D getScaled(final double scale) {
            return scale == 1 ? this : new ImmutableVector2D(-scale, 0);
        }

        @NotNull
        @Override
        public IVector2D mult(final double factor) {
            return new ImmutableVector2D(-factor, 0);
        }

        @Override
        public double mult(@NotNull final IVector2D other) {
            return -other.getX();
        }

        @NotNull
        @Override
        public IVector2D invert() {
            return IVector2D.X_AXIS;
        }

        @NotNull
        @Override
        public IVector2D abs() {
            // Taking absolute values of (-1,0) yields (1,0), the shared X_AXIS.
            return IVector2D.X_AXIS;
        }

        @Override
        public double cross(@NotNull final IVector2D other) {
            // The cross product reduces to -1*oy - 0*ox = -oy.
            return -other.getY();
        }

        @Override
        public double cross(final double dx, final double dy) {
            return -dy;
        }

        @NotNull
        @Override
        public IVector2D getCopy() {
            return this;
        }

        @NotNull
        @Override
        public IVector3D as3D() {
            return IVector3D.MINUS_X_AXIS;
        }

        @NotNull
        @Override
        public IVector2D transposed() {
            // Swapping (-1,0) gives (0,-1), which is MINUS_Y_AXIS.
            return MINUS_Y_AXIS;
        }

        @Override
        public boolean isZero() {
            return false;
        }

        @NotNull
        @Override
        public IVector3D as3D(final double z) {
            return z == 0 ? IVector3D.MINUS_X_AXIS : new ImmutableVector3D(-1, 0, z);
        }

        @SuppressWarnings("unused")
        Object readResolve() {
            return MINUS_X_AXIS;
        }
    };

    /**
     * The one on the negative y-axis: (0,-1).
     */
    IVector2D MINUS_Y_AXIS = new IVector2D() {

        @Override
        public double getX() {
            return 0;
        }

        @Override
        public double getY() {
            return -1;
        }

        @Override
        public boolean isSane() {
            return true;
        }

        @Override
        public double length() {
            return 1;
        }

        @Override
        public double lengthSquared() {
            return 1;
        }

        @NotNull
        @Override
        public IVector2D getNormalized() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D getScaled(final double scale) {
            return scale == 1 ? this : new ImmutableVector2D(0, -scale);
        }

        @NotNull
        @Override
        public IVector2D mult(final double factor) {
            return new ImmutableVector2D(0, -factor);
        }

        @Override
        public double mult(@NotNull final IVector2D other) {
            return -other.getY();
        }

        @NotNull
        @Override
        public IVector2D invert() {
            return IVector2D.Y_AXIS;
        }

        @NotNull
        @Override
        public IVector2D abs() {
            return IVector2D.Y_AXIS;
        }

        @Override
        public double cross(@NotNull final IVector2D other) {
            // The cross product reduces to 0*oy - (-1)*ox = ox.
            return other.getX();
        }

        @Override
        public double cross(final double dx, final double dy) {
            return dx;
        }

        @NotNull
        @Override
        public IVector2D getCopy() {
            return this;
        }

        @NotNull
        @Override
        public IVector3D as3D() {
            return IVector3D.MINUS_Y_AXIS;
        }

        @NotNull
        @Override
        public IVector2D transposed() {
            return MINUS_X_AXIS;
        }

        @NotNull
        @Override
        public IVector3D as3D(final double z) {
            return z == 0 ? IVector3D.MINUS_Y_AXIS : new ImmutableVector3D(0, -1, z);
        }

        @Override
        public boolean isZero() {
            return false;
        }

        @SuppressWarnings("unused")
        Object readResolve() {
            return MINUS_Y_AXIS;
        }
    };

    /**
     * The invalid vector: (NaN, NaN).
     */
    IVector2D INVALID = new IVector2D() {

        // Carries NaN in both coordinates; every operation returns INVALID or an invalid
        // counterpart without reading its operand, so one invalid value propagates through a whole
        // calculation.
        @Override
        public double getX() {
            return Double.NaN;
        }

        @Override
        public double getY() {
            return Double.NaN;
        }

        @Override
        public double length() {
            return Double.NaN;
        }

        @Override
        public double lengthSquared() {
            return Double.NaN;
        }

        @NotNull
        @Override
        public IVector2D getNormalized() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D getScaled(final double scale) {
            return this;
        }

        @NotNull
        @Override
        public IVector2D plus(@NotNull IVector2D other) {
            return this;
        }

        @NotNull
        @Override
        public IPoint2D plus(@NotNull IPoint2D other) {
            return IPoint2D.INVALID;
        }

        @NotNull
        @Override
        public IVector2D plus(final double dx, final double dy) {
            return this;
        }

        @NotNull
        @Override
        public IPoint2D minus(@NotNull IPoint2D other) {
            return IPoint2D.INVALID;
        }

        @NotNull
        @Override
        public IVector2D minus(@NotNull IVector2D other) {
            return this;
        }

        @NotNull
        @Override
        public IVector2D minus(double dx, double dy) {
            return this;
        }

        @Override
        public double mult(@NotNull IVector2D o) {
            return Double.NaN;
        }

        @NotNull
        @Override
        public IVector2D mult(final double factor) {
            return this;
        }

        @NotNull
        @Override
        public IVector2D invert() {
            return this;
        }

        @NotNull
        @Override
        public IVector2D abs() {
            return this;
        }

        @Override
        public double cross(@NotNull final IVector2D other) {
            return Double.NaN;
        }

        @Override
        public double cross(final double dx, final double dy) {
            return Double.NaN;
        }

        @NotNull
        @Override
        public IVector2D getTransformed(@NotNull Transformation2D t) {
            return this;
        }

        @Override
        public double get(@NotNull Coordinate coord) {
            // Unlike the default, which gives 0 for Z and W, every coordinate reads as NaN here.
            return Double.NaN;
        }

        @NotNull
        @Override
        public IVector2D getCopy() {
            return this;
        }

        @NotNull
        @Override
        public IPoint2D asPoint2D() {
            return IPoint2D.INVALID;
        }

        @NotNull
        @Override
        public IVector3D as3D() {
            return IVector3D.INVALID;
        }

        @NotNull
        @Override
        public IVector2D transposed() {
            return this;
        }

        @NotNull
        @Override
        public IVector3D as3D(final double z) {
            // Keeps the supplied z even though x and y are NaN.
            return new ImmutableVector3D(Double.NaN, Double.NaN, z);
        }

        @Override
        public boolean isZero() {
            return false;
        }

        @Override
        public boolean isSane() {
            return false;
        }

        @NotNull
        @Override
        public Coordinates2D asCoordinates2D() {
            // Hands out the shared invalid coordinate constant of the requested dimension instead
            // of wrapping this object.
            return INVALID_2D;
        }

        @NotNull
        @Override
        public Coordinates3D asCoordinates3D() {
            return Coordinates3D.INVALID_3D;
        }

        @NotNull
        @Override
        public Coordinates4D asCoordinates4D() {
            return Coordinates4D.INVALID_4D;
        }

        @SuppressWarnings("unused")
        Object readResolve() {
            return INVALID;
        }
    };

    /**
     * The vector (1,1).
     */
    IVector2D DEFAULT_SCALE = new ImmutableVector2D(1,1);


    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
    // Static Methods
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//

    /**
     * The intrinsic copier for {@link IVector2D} classes.
     */
    Function1<IVector2D, IVector2D> COPIER = Types.getCopier(IVector2D.class);

    /**
     * The intrinsic HashCoder for {@link IVector2D} classes.
     */
    HashCoder<IVector2D> HASH_CODER = new HashCoder<>(
        Coordinates2D::hash,
        (a, b) -> Coordinates2D.equals(a, b),
        COPIER
    );

    /** @return an immutable vector with the given coordinates */
    @NotNull
    static IVector2D view(final double x, final double y) {
        // Despite the name, the result is an immutable vector, not a view of any other object.
        return new ImmutableVector2D(x, y);
    }

    /**
     * Creates a {@link IVector2D} instance from the given {@link java.awt.geom.Point2D}.
     */
    @NotNull
    static IVector2D fromAwtPoint(@NotNull final java.awt.geom.Point2D p) {
        // Reads the AWT point on every call, so later changes to that point show through the
        // vector.
        return new AbstractBase() {
            private static final long serialVersionUID = -3112601224501555613L;

            @Override
            public double getX() {
                return p.getX();
            }

            @Override
            public double getY() {
                return p.getY();
            }
        };
    }

    /**
     * Creates a {@link IVector2D} instance from the given {@link java.awt.geom.Dimension2D}.
     */
    @NotNull
    static IVector2D fromAwtDimension(@NotNull final Dimension2D dim) {
        // Width becomes x and height becomes y, both read from the dimension on every call.
        return new AbstractBase() {
            private static final long serialVersionUID = -2471978383705577045L;

            @Override
            public double getX() {
                return dim.getWidth();
            }

            @Override
            public double getY() {
                return dim.getHeight();
            }
        };
    }
    /**
     * Gets the length of the vector (x,y).
     */
    static double length(final double x, final double y) {
        // Derives the length from the squared form, so the overflow and underflow limits of x*x
        // carry over.
        return Math.sqrt(lengthSquared(x, y));
    }

    /**
     * Gets the length of the vector represented by the given coordinates.
     */
    static double length(@NotNull final Coordinates2D p) {
        return length(p.getX(), p.getY());
    }

    /**
     * Gets the squared length of the vector (x,y).
     */
    static double lengthSquared(final double x, final double y) {
        // Each square can overflow: with x = 1e200, x*x is Infinity and so is the length. Squares
        // below about 1e-308 underflow to 0.
        return x * x + y * y;
    }

    /**
     * Gets the squared length of the vector represented by the given coordinates.
     */
    static double lengthSquared(@NotNull final Coordinates2D coordinates) {
        return lengthSquared(coordinates.getX(), coordinates.getY());
    }

    /**
     * Gets the angle between the two given vectors.
     * @return the angle between the vectors or null if one of the vectors is zero.
     */
    @Nullable
    static Angle angleBetween(@NotNull IVector2D a, @NotNull IVector2D b) {
        // The normalization step is what detects zero vectors; the angle itself would come out the
        // same from unscaled inputs, because the cross and dot products both scale by |a||b|.
        a = a.getNormalized();
        if (a.isZero()) {
            return null;
        }
        b = b.getNormalized();
        if (b.isZero()) {
            return null;
        }
        // The arguments are |sin| and cos of the angle, so the result lies between 0 and pi and
        // the direction of rotation is lost. For (1,0) and (0,2): b normalizes to (0,1), cross =
        // 1, dot = 0, giving pi/2.
        return Angle.atan2(Math.abs(a.cross(b)), a.mult(b));
    }

    /**
     * Create a vector with the maximum coordinates of first and second.
     */
    @NotNull
    static IVector2D max(@NotNull final IVector2D a, @NotNull final IVector2D b) {
        // Works componentwise, so the result need not equal either input: (1,5) and (3,2) give
        // (3,5), while min gives (1,2); together they are opposite corners of a bounding box.
        return new ImmutableVector2D(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
    }

    /**
     * Create a vector with the minimum coordinates of first and second.
     */
    @NotNull
    static IVector2D min(@NotNull final IVector2D a, @NotNull final IVector2D b) {
        return new ImmutableVector2D(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()));
    }

    /**
     * Create the centroid of the given points.
     * @param pa the first point
     * @param pb all remaining points
     * @return the centroid of all given points or the copy of pa, if no other point is given.
     */
    @NotNull
    @SuppressWarnings("unused")  // == provided API
    static IVector2D centroid(@NotNull final IVector2D pa, @NotNull final IVector2D... pb) {
        // With no further vectors the first one is returned as a copy, which also avoids a weight
        // of 1/1 on an unchanged sum.
        final int count = pb.length;
        if (count == 0) {
            return pa.getCopy();
        }
        // Weights all count+1 vectors equally; the division is done once and each sum is
        // multiplied by the result.
        final double weight = 1d / (count+1);
        double x = pa.getX();
        double y = pa.getY();
        for (final IVector2D p: pb) {
            x += p.getX();
            y += p.getY();
        }

        // For (0,0), (2,4) and (4,2): the sums are (6,6) and the weight is 1/3, giving (2,2).
        return new ImmutableVector2D(weight * x, weight * y);
    }

    /**
     * Accepts any IVector2D implementation, so vectors of different classes with equal coordinates
     * compare as equal.
     */
    static boolean equals(@NotNull IVector2D v, @Nullable final Object o) {
        if (v == o) {
            return true;
        }
        if (!(o instanceof IVector2D)) {
            return false;
        }
        final IVector2D p = (IVector2D) o;
        // Double.compare treats NaN as equal to NaN, so INVALID equals any vector with two NaN
        // coordinates, unlike comparison with ==.
        return Double.compare(v.getX(), p.getX()) == 0 && Double.compare(v.getY(), p.getY()) == 0;
    }

    /**
     * Gets a String representation of this vector
     */
    @NotNull
    static String toString(@NotNull IVector2D v) {
        // Locale.US keeps the dot as the decimal separator whatever the default locale is; %f
        // prints six decimals, so (1.5,-2) gives <1.500000,-2.000000>.
        return String.format(Locale.US, "<%f,%f>", v.getX(), v.getY());
    }

    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
    // Default Implementation
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//

    /**
     * Abstract base class for {@link IVector2D} implementations.
     */
    abstract class AbstractBase implements IVector2D, java.io.Serializable {
        /**
         * Supplies equals, hashCode and toString for anonymous and concrete vectors, and makes
         * them serializable.
         */
        private static final long serialVersionUID = -1903232979780986811L;

        @Override
        public boolean equals(final Object obj) {
            // Equal vectors must produce equal hashes, so any change to this rule has to be
            // matched in Coordinates2D.hash.
            return IVector2D.equals(this, obj);
        }

        @Override
        public int hashCode() {
            // Computes the hash from the coordinates only, not from the class, which matches the
            // class-independent equals above.
            return Coordinates2D.hash(this);
        }

        @Override
        public String toString() {
            // Formats as <x,y> through the static helper, in contrast to asPoint2D views, which
            // format through TrafoUtil.
            return IVector2D.toString(this);
        }
    }
}
