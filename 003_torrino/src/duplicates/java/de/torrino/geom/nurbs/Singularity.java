package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.BasicInterval;
import de.torrino.geom.Interval;
import de.torrino.geom.SingularInterval;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Object to describe a singularity of a NURBS curve/surface.
 * For the processing position on and near a singularity special cares have to be taken.
 */
public class Singularity {
    /**
     * U-singularities
     */
    public static final Set<Type> U_SINGULARITIES = Collections.unmodifiableSet(new HashSet<>(Types.asList(Type.UPole, Type.UIntersection)));
    /**
     * V-singularities
     */
    public static final Set<Type> V_SINGULARITIES = Collections.unmodifiableSet(new HashSet<>(Types.asList(Type.VPole, Type.VIntersection)));

    @NotNull
    private final Type type;
    @NotNull
    private final IPoint3D point;
    @NotNull
    private final Interval intervalU;
    @NotNull
    private final Interval intervalV;

    /**
     * Creates a singularity with a singular u-interval, the v-interval can contain more
     * than one value.<br/>
     * This constructor is just here for convenience to directly create a {@link SingularInterval} from a double
     * and checks only for valid combinations of type and interval, it does no full check of the intervals!
     * @param type the singularity type
     * @param u the singular u-value of the u-interval
     * @param intervalV the regular v-interval
     * @throws IllegalArgumentException if {@code type} is a v-singularity and {@code intervalV} is not singular
     * @see #Singularity(Type, IPoint3D, Interval, double)
     * @see #Singularity(Type, IPoint3D, Interval, Interval)
     */
    public Singularity(@NotNull Type type, @NotNull IPoint3D point, double u, @NotNull Interval intervalV) {
        // Delegates to the full constructor, so the validity and type checks apply there too.
        this(type, point, new SingularInterval(u), intervalV);
    }

    /**
     * Creates a singularity with a singular v-interval, the u-interval can contain more
     * than one value.<br/>
     * This constructor is just here for convenience to directly create a {@link SingularInterval} from a double
     * and checks only for valid combinations of type and interval, it does no full check of the intervals!
     * @param type the singularity type
     * @param v the singular v-value of the v-interval
     * @param intervalU the regular u-interval
     * @throws IllegalArgumentException if {@code type} is a u-singularity and {@code intervalU} is not singular
     * @see #Singularity(Type, IPoint3D, Interval, double)
     * @see #Singularity(Type, IPoint3D, Interval, Interval)
     */
    public Singularity(@NotNull Type type, @NotNull IPoint3D point, @NotNull Interval intervalU, double v) {
        this(type, point, intervalU, new SingularInterval(v));
    }

    /**
     * Creates a singularity.<br/>
     * This constructor performs a plausibility check on the parameters but does no full check, whether
     * the intervals are correct.
     * @param type the singularity type
     * @param intervalU the u-interval
     * @param intervalV the v-interval
     * @throws IllegalArgumentException if one of the intervals is invalid or {@code intervalU} does not match a u-singularity
     *                                  or {@code intervalV} does not match a v-singularity
     * @see #Singularity(Type, IPoint3D, double, Interval)
     * @see #Singularity(Type, IPoint3D, Interval, double)
     */
    public Singularity(@NotNull Type type, @NotNull IPoint3D point, @NotNull Interval intervalU, @NotNull Interval intervalV) {
        // Both intervals must be valid for every type, and this is checked before the
        // type-specific rule.
        if (!(intervalU.isValid() && intervalV.isValid())) {
            throw new IllegalArgumentException("Interval has to be valid!");
        }
        // Only the interval on the singular side must be singular. The other interval may be
        // singular or not. The empty default accepts any further type without checks.
        switch (type) {
            case UPole:
            case UIntersection:
                if (!intervalU.isSingular()) {
                    throw new IllegalArgumentException("intervalU has to be singular for type " + type + "!");
                }
                break;
            case VPole:
            case VIntersection:
                if (!intervalV.isSingular()) {
                    throw new IllegalArgumentException("intervalV has to be singuler for type " + type + "!");
                }
                break;
            default:
        }
        this.type = type;
        this.point = point;
        this.intervalU = intervalU;
        this.intervalV = intervalV;
    }

    /**
     * @return the type of this singularity
     */
    @NotNull
    public Type getType() {
        return type;
    }

    /**
     * @return the point for this singularity
     */
    @NotNull
    public IPoint3D getPoint() {
        return point;
    }

    /**
     * @return the u-interval of this singularity, this can either be a {@link SingularInterval} in
     *  u-singularities or in some cases a non-singular interval.
     * @see #getIntervalV()
     */
    @NotNull
    public Interval getIntervalU() {
        return intervalU;
    }

    /**
     * @return the v-interval of this singularity, this can either be a {@link SingularInterval} in
     * v-singularities or in some cases a non-singular interval.
     * @see #getIntervalU()
     */
    @NotNull
    public Interval getIntervalV() {
        return intervalV;
    }

    /**
     * Tests whether the given parameters are near to this singularity.
     *
     * @param uKnots the knot vector of the u-parameter, needed to normalize the parameters
     * @param uPar the value of the u-parameter, will be normalized on input
     * @param vKnots the knot vector of the v-parameter, needed to normalize the parameters
     * @param vPar the value of the v-parameter, will be normalized on input
     * @param accuracy the epsilon value used for the deviation from the singular value
     * @return {@code true} if the parameters are near the singularity
     */
    boolean isNear(
            @NotNull KnotVector uKnots, double uPar,
            @NotNull KnotVector vKnots, double vPar,
            @NotNull Accuracy accuracy
    ) {
        // Both parameters are normalized first, so the stored intervals are expected in the same
        // normalized parameter space.
        uPar = uKnots.normalizeParameter(uPar);
        vPar = vKnots.normalizeParameter(vPar);
        switch (type) {
            case UPole:
            case UIntersection:
                // For a u-singularity, v has to lie inside the v-interval and u has to be within
                // tolerance of the singular u-value. The start of a singular interval is its only
                // value.
                return this.intervalV.contains(vPar) && isNear(intervalU.getStart(), uKnots, uPar, accuracy);
            case VPole:
            case VIntersection:
                // Mirror of the u case with the roles of u and v exchanged.
                return this.intervalU.contains(uPar) && isNear(this.intervalV.getStart(), vKnots, vPar, accuracy);

            default:
            return false;
        }
    }

    private static boolean isNear(
            double knotValue,
            @NotNull KnotVector knots,
            double par,
            @NotNull Accuracy accuracy
    ) {
        // The tolerance depends on the width of the knot span that holds the singular value. For
        // knots 0.25 and 0.5 that is getEpsilon(0.25). The span index has to have a following
        // knot.
        int knotSpan = knots.findSpan(knotValue);
        double area = accuracy.getEpsilon(knots.getKnot(knotSpan + 1) - knots.getKnot(knotSpan));

        // the normal test
        if (Math.abs(par - knotValue) <= area) {
            return true;
        }

        // Special case for periodic NURBS
        if (knots.isPeriodic()) {
            // On a periodic knot vector, par is shifted by one full range towards knotValue, so
            // values near the opposite end also count. With range 1, knotValue 0.0 and par 0.99,
            // the shifted value is -0.01 and its distance is 0.01.
            double secParameter = par < knotValue ? par + knots.getParameterRange() : par - knots.getParameterRange();

            if (Math.abs(secParameter - knotValue) <= area) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the transposed singularity, i.e. singularities involving u- and v-values are swapped.
     * @return the transposed singularity
     */
    @NotNull
    public Singularity getTransposed() {
        final Type t;

        // Swaps the u/v role of the type. The default is unreachable while the enum has exactly
        // these four constants.
        switch (this.type) {
            case UPole:
                t = Type.VPole;
                break;
            case UIntersection:
                t = Type.VIntersection;
                break;
            case VPole:
                t = Type.UPole;
                break;
            case VIntersection:
                t = Type.UIntersection;
                break;
            default:
                throw new InternalError("Must not get here!");
        }

        // The intervals are swapped as well, so the singular interval ends up on the side the new
        // type demands. The constructor validates again.
        return new Singularity(t, this.point, this.intervalV, this.intervalU);
    }

    /**
     * Create a new singularity with adapted ranges.
     * @param oldRange the original u-range, must have the same singularity status as the new u-range
     * @param newRange the new u-range, must have the same singularity status as the old u-range
     * @return the new singularity
     */
    @NotNull
    public Singularity withChangedURange(@NotNull Interval oldRange, @NotNull Interval newRange) {
        // adaptRange keeps the singular status of the interval, so the type check in the
        // constructor still holds.
        return new Singularity(this.type, this.point, adaptRange(this.intervalU, oldRange, newRange), this.intervalV);
    }

    /**
     * Create a new singularity with adapted ranges.
     * @param oldRange the original v-range, must have the same singularity status as the new v-range
     * @param newRange the new v-range, must have the same singularity status as the old v-range
     * @return the new singularity
     */
    @NotNull
    public Singularity withChangedVRange(@NotNull Interval oldRange, @NotNull Interval newRange) {
        return new Singularity(this.type, this.point, this.intervalU, adaptRange(this.intervalV, oldRange, newRange));
    }

    /**
     * Create a new singularity with adapted ranges.
     * @param oldURange the original u-range, must have the same singularity status if the new u-range
     * @param newURange the new u-range, must have the same singularity status if the old u-range
     * @param oldVRange the original v-range, must have the same singularity status if the new v-range
     * @param newVRange the new v-range, must have the same singularity status if the old v-range
     * @return the new singularity
     */
    @NotNull
    public Singularity withChangeRanges(@NotNull Interval oldURange, @NotNull Interval newURange, @NotNull Interval oldVRange, @NotNull Interval newVRange) {
        return new Singularity(this.type, this.point, adaptRange(this.intervalU, oldURange, newURange), adaptRange(this.intervalV, oldVRange, newVRange));
    }

    /**
     * Returns a new transformed variant of this singularity.
     * @param trafo the transformation
     * @return {@code trafo(this)}
     */
    @NotNull
    public Singularity transformed(@NotNull Transformation3D trafo)
    {
        // Only the 3D point is transformed. The parameter intervals stay unchanged.
        return new Singularity(this.type, trafo.mult(this.point), this.intervalU, this.intervalV);
    }

    @Override
    public String toString() {
        return String.format("Singularity(%s, %s, %s, %s)", type, point, intervalU, intervalV);
    }

    /**
     * Helper method to adapt an interval to a changed range.
     * @param interval the source interval
     * @param numRangeOld the original range, must have the same singularity status as the new range
     * @param newRange the new range, must have the same singularity status as the original range
     * @return the new interval
     */
    @NotNull
    public static Interval adaptRange(@NotNull Interval interval, @NotNull Interval numRangeOld, @NotNull Interval newRange) {
        // Linear map of the old range onto the new one, x' = x * factor + offset. For old [0, 2]
        // and new [10, 11], factor is 0.5 and offset is 10, so [1, 2] becomes [10.5, 11].
        final double factor = newRange.getExtent() / numRangeOld.getExtent();
        final double offset = newRange.getStart() - numRangeOld.getStart() * factor;
        // The result is singular exactly when the source interval is singular.
        return interval.isSingular() ?
                new SingularInterval(interval.getStart() * factor + offset) :
                new BasicInterval(interval.getStart() * factor + offset, interval.getEnd() * factor + offset);
    }


    /**
     * Definition of the type of this singularity
     */
    public enum Type {
        /**
         * U-singularity with a pole: the u-interval is singular.
         */
        UPole(Coordinate.X),
        /**
         * V-singularity with a pole: the v-interval is singular.
         */
        VPole(Coordinate.Y),
        /**
         * U-singularity with an intersection point: the u-interval is singular.
         */
        UIntersection(Coordinate.X),
        /**
         * V-singularity with an intersection point: the v-interval is singular.
         */
        VIntersection(Coordinate.Y);


        /**
         * The fixed coordinate:
         * the x-coordinate for u-singularities, the y-coordinate for v-singularities.
         */
        public final Coordinate fixCoordinate;

        Type(@NotNull Coordinate fixCoordinate) {
            this.fixCoordinate = fixCoordinate;
        }
    }

}
