package de.torrino.trafo;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.function.DoubleOperator1;
import de.torrino.generics.function.DoubleOperator2;

/**
 * Definition of the mutable coordinates. Defines the modification of the coordinate values.
 * Useful helper methods are provided as static default implementation methods.
 */
public interface MutableCoordinates extends Coordinates {
    /**
     * Set a coordinate value.
     *
     * @param coord coordinate, one of X, Y, Z, W
     * @param value the new value for the coordinate
     * @throws IllegalArgumentException if {@code coord} is invalid
     */
    void set(@NotNull Coordinate coord, double value);

    /**
     * Assigns coordinate values from the given coordinates.
     * This implies that all applicable coordinate values must exist in the argument.
     *
     * @param a mutateable coordinates, must not be {@code null}
     */
    void setFrom(@NotNull Coordinates a);


    /**
     * Adds up two coordinate sets.
     * The result is assigned back to the first operand.
     *
     * @param coords coordinates to use for adding
     * @param a      first operand, will contain the result
     * @param b      second operand
     * @return first operand ({@code a}) containing the result
     */
    static <MP extends MutableCoordinates> MP add(@NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b) {
        // Only the coordinates listed in coords are touched, so an empty iterable leaves a
        // unchanged. Each value of a is read before it is written, so passing the same object as a
        // and b doubles every listed coordinate.
        for (Coordinate c : coords) {
            a.set(c, a.get(c) + b.get(c));
        }
        return a;
    }

    /**
     * Multiply the second coordinate set with a scalar factor {@code f} and add the result to the first value set.
     * The multiplication of a value set by a scalar value is defined as the multiplication of all coordinates
     * with the scalar {@code f}.
     * <p/>
     * <pre><code>
     * MutableCoordinates a = new Coordinates3D(1,1,2);
     * Coordinates b = new Coordinates3D(4, 5, 6);
     * MutableCoordinates.multAdd(coords, a, 3, b);
     * => a = (13, 16, 20)
     * </code></pre>
     * <p/>
     * This is an optimized version of the combined call of {@link #mult(Iterable, MutableCoordinates, double)} and {@link #add(Iterable, MutableCoordinates, Coordinates)}.
     *
     * @param coords coordinates to use for adding
     * @param a      value set to add the product {@code f * b} to
     * @param f      the scalar factor we multiply all values of {@code b} with
     * @param b      value set to multiply by {@code f}
     * @return modified {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP multAdd(@NotNull Iterable<Coordinate> coords, @NotNull MP a, double f, @NotNull Coordinates b) {
        // One pass per coordinate instead of mult then add, and b is never modified. With the
        // values from the doc comment, (1,1,2) + 3*(4,5,6) gives (13,16,20). If a and b are the
        // same object, each listed coordinate becomes (1+f) times its old value.
        for (Coordinate c : coords) {
            a.set(c, a.get(c) + f * b.get(c));
        }
        return a;
    }

    /**
     * Subtracts the second value set from the first.
     *
     * @param coords coordinates to use for adding
     * @param a      first operand, will contain the result
     * @param b      second operand
     * @return first operand ({@code a}) with result
     */
    @NotNull
    static <MP extends MutableCoordinates> MP subtract(@NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b) {
        for (Coordinate c : coords) {
            a.set(c, a.get(c) - b.get(c));
        }
        return a;
    }

    /**
     * Multiply the second coordinate set with a scalar factor {@code f} and subtract the result from the first value set.
     * The multiplication of a value set by a scalar value is defined as the multiplication of all coordinates
     * with the scalar {@code f}.
     * <p/>
     * <pre><code>
     * MutableCoordinates a = new Coordinates3D(3, 4, 5);
     * Coordinates b = new Coordinates3D(1, 2, 2);
     * MutableCoordinates.multSubtract(coords, a, 3, b);
     * => a = (0, -2, -1)
     * </code></pre>
     *
     * @param coords coordinates to use for adding
     * @param a      value set to subtract the product {@code f * b} from
     * @param f      the scalar factor we multiply all values of {@code b} with
     * @param b      value set to multiply by {@code f}
     * @return modified {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP multSubtract(@NotNull Iterable<Coordinate> coords, @NotNull MP a, double f, @NotNull Coordinates b) {
        // Negating f reuses multAdd. For example, (3,4,5) - 3*(1,2,2) = (3-3, 4-6, 5-6) =
        // (0,-2,-1).
        return multAdd(coords, a, -f, b);
    }

    /**
     * Scalar multiplication of a point set.
     * Each coordinate value of {@code a} is multiplied by {@code f}.
     *
     * @param coords coordinates to use for adding
     * @param a      value set to multiply
     * @param f      scalar factor
     * @return the modified {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP mult(@NotNull Iterable<Coordinate> coords, @NotNull MP a, double f) {
        // f = 0 zeroes every listed coordinate and f = 1 leaves a as it was. Coordinates not in
        // coords keep their values.
        for (Coordinate c : coords) {
            a.set(c, a.get(c) * f);
        }
        return a;
    }

    /**
     * Add two value sets and assign the result to a target {@link MutableCoordinates}.
     *
     * @param coords coordinates to use for adding
     * @param a      target to assign the result to
     * @param b      first operand of addition
     * @param c      second operand of addition
     * @return the updated {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP setSum(@NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b, @NotNull Coordinates c) {
        // a may be the same object as b or c, because each coordinate is read from both operands
        // before a is written.
        return applyBinary(Double::sum, coords, a, b, c);
    }

    /**
     * Subtract one value set from another and assign the result to a target {@link MutableCoordinates}.
     *
     * @param coords coordinates to use for adding
     * @param a      target to assign the result to
     * @param b      first operand of subtraction
     * @param c      second operand of subtraction
     * @return the updated {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP setDelta(@NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b, @NotNull Coordinates c) {
        // The order is b minus c. Swapping the operands negates the result.
        return applyBinary((u, v) -> u - v, coords, a, b, c);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // special geometric functions
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Calculates a point on a line defined by the points {@code start} and {@code end} using
     * a parameter {@code f}. The parameter {@code f} specifies a distance
     * from the point {@code start}, as a relative distance from {@code start} to {@code end}.
     * With {@code f=0.0} the result will be {@code start}, similar to {@code f=1.0} the result would be {@code end}.
     *
     * @param coords coordinates to use for adding
     * @param a      target to assign the result to
     * @param f      parameter, specifies a distance from {@code start}, as relative distance from {@code start} to {@code end}
     * @param start  line start for parameter {@code f=0.0}
     * @param end    line end for parameter {@code f=1.0}
     * @return assigned {@code a}
     */
    static <MP extends MutableCoordinates> MP pointOnLine(@NotNull Iterable<Coordinate> coords, @NotNull MP a, double f, @NotNull Coordinates start, @NotNull Coordinates end) {
        // The weighted form g*start + f*end gives exactly start at f=0 and end at f=1 for finite
        // inputs. Values of f outside [0,1] extrapolate beyond the segment. For example, f=0.25
        // with start 0 and end 8 gives 0.75*0 + 0.25*8 = 2.
        double g = (1.0 - f);
        // a may be start or end itself, because both are read for a coordinate before it is set.
        for (Coordinate c : coords) {
            a.set(c, g * start.get(c) + f * end.get(c));
        }
        return a;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // static helper functions
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Apply an operator to each coordinate value of {@code b} and assign the results to {@code a}.
     *
     * @param coords coordinates to handle
     * @param a      target to assign the result to
     * @param op     operator to apply
     * @param b      operand
     * @return the updated {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP applyUnary(@NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull DoubleOperator1 op, @NotNull Coordinates b) {
        // The operator reads from b, not from a, so a only serves as the target. The two may be
        // the same object, which applies op in place.
        for (Coordinate c : coords) {
            a.set(c, op.apply(b.get(c)));
        }
        return a;
    }

    /**
     * Apply an operator to the coordinate values of {@code b} and {@code c} and assign the results to {@code a}.
     *
     * @param op     operator to apply
     * @param coords coordinates to handle
     * @param a      target to assign the result to
     * @param b      first operand
     * @param c      second operand
     * @return the updated {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP applyBinary(@NotNull DoubleOperator2 op, @NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b, @NotNull Coordinates c) {
        // The loop variable is named co because c is taken by the second operand.
        for (Coordinate co : coords) {
            a.set(co, op.apply(b.get(co), c.get(co)));
        }
        return a;
    }

    /**
     * Apply an operator to each coordinate value of {@code b} and assign the results to {@code a}.
     * Same as {@link #applyUnary(Iterable, MutableCoordinates, DoubleOperator1, Coordinates)} with the operator first.
     */
    @NotNull
    static <MP extends MutableCoordinates> MP applyUnary(@NotNull DoubleOperator1 op, @NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b) {
        return applyUnary(coords, a, op, b);
    }

    /**
     * Apply an operator to the coordinate values of {@code b}, {@code c} and {@code d} and assign the results to {@code a}.
     *
     * @param op     operator to apply
     * @param coords coordinates to handle
     * @param a      target to assign the result to, may be one of the operands
     * @param b      first operand
     * @param c      second operand
     * @param d      third operand
     * @return the updated {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP applyTernary(@NotNull TernaryOperator op, @NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates b, @NotNull Coordinates c, @NotNull Coordinates d) {
        for (Coordinate co : coords) {
            a.set(co, op.apply(b.get(co), c.get(co), d.get(co)));
        }
        return a;
    }

    /**
     * Apply an operator to the coordinate values of any number of operands and assign the results to {@code a}.
     * For each coordinate the operator gets the operands' values of that coordinate, in argument order.
     *
     * @param op       operator to apply
     * @param coords   coordinates to handle
     * @param a        target to assign the result to, may be one of the operands
     * @param operands operands
     * @return the updated {@code a}
     */
    @NotNull
    static <MP extends MutableCoordinates> MP applyVar(@NotNull VarOperator op, @NotNull Iterable<Coordinate> coords, @NotNull MP a, @NotNull Coordinates... operands) {
        final double[] values = new double[operands.length];
        final DoubleIndexable view = DoubleIndexable.viewArray(values);
        for (Coordinate co : coords) {
            for (int i = 0; i < operands.length; ++i) {
                values[i] = operands[i].get(co);
            }
            a.set(co, op.apply(view));
        }
        return a;
    }

    /** Operator with three double arguments. */
    @FunctionalInterface
    interface TernaryOperator {
        double apply(double a, double b, double c);
    }

    /** Operator with any number of double arguments. */
    @FunctionalInterface
    interface VarOperator {
        double apply(@NotNull DoubleIndexable values);
    }
}
