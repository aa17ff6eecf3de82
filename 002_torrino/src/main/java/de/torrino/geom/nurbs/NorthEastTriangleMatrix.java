package de.torrino.geom.nurbs;

import de.torrino.annotation.NotNull;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.generics.MutableIndexable;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.MutableCoordinates;

/**
 * Representation of a north-east triangle matrix.
 * A north-east triangle matrix has this structure:
 * <table summary="">
 * <tr><td>a11</td><td> a12</td><td> a13</td><td> a14</td><td> a15</td></tr>
 * <tr><td/>   <td> a22</td><td> a23</td><td> a24</td><td> a25</td></tr>
 * <tr><td/>   <td/>    <td> a33</td><td> a34</td><td> a35</td></tr>
 * <tr><td/>   <td/>    <td/>    <td> a44</td><td> a45</td></tr>
 * <tr><td/>   <td/>    <td/>    <td/>    <td> a55</td></tr>
 * </table>
 */
public class NorthEastTriangleMatrix
{
    private final double sideStepScale;
    private final double newStepScale;
    private final int size;
    private final double[] values;

    /**
     * Creates a new matrix with the given properties.
     *
     * @param sideStepScale the scale factor for calculating side step values from the generated side factors
     * @param newStepScale the scale factor for calculating the parametric step between the current and all side segments
     * @param elements the matrix values in the "triangular" form, with a<sub>1,1</sub> as the first vale, then a<sub>1,2</sub> and so on
     * @throws IllegalArgumentException if the given matrix does not fit into the "triangular" form
     */
    public NorthEastTriangleMatrix(double sideStepScale, double newStepScale, @NotNull double... elements) {
        this.sideStepScale = sideStepScale;
        this.newStepScale = newStepScale;
        // solves size*(size+1)/2 = elements.length for size
        this.size = (int)Math.round(Math.sqrt(2*elements.length+0.25)-0.5);
        // Rejects counts that are not triangular numbers, e.g. 10 elements give size 4, while 8
        // elements round to size 4 and fail.
        if (2*elements.length != size*(size+1)) {
            throw new IllegalArgumentException(String.format("Need %d values for a size of %d, not %d!", size*(size+1)/2, size, elements.length));
        }
        // Cloned so that later changes to the caller's array do not alter the matrix.
        this.values = elements.clone();
    }

    /**
     * Retrieves the size of this matrix.
     * @return the size
     */
    public int getSize() { return size; }

    /**
     * Transforms an input value and step into the parameter at which the point should be evaluated and the step used
     * to evaluate the new points.
     * @param value the current patameter
     * @param step the current step
     * @return a pair containing the new evaluation parameter and step
     */
    @NotNull
    public DoublePair transformParameterAndStep(double value, double step) {
        // For example value 0.5, step 0.2 and sideStepScale 0.5 give the parameter 0.6.
        return new DoublePair(value + step * sideStepScale, newStepScale * step);
    }

    /**
     * Retrieves a view of the values of this matrix
     * @return the values
     */
    @NotNull
    public DoubleIndexable getValues() {
        return DoubleIndexable.viewArray(values);
    }

    /**
     * Multiplies a column vector with this matrix.
     * @param vector the vector
     * @return the matrix-multiplied vector
     * @throws IllegalArgumentException if the dimensions do not match
     */
    @NotNull
    public DoubleIndexable transform(@NotNull DoubleIndexable vector) {
        if (vector.size() != size) {
            throw new IllegalArgumentException(String.format("Vector must have size %d as does this matrix, and not %d!", size, vector.size()));
        }
        // Values are stored row by row from the diagonal, so pos runs over all size*(size+1)/2
        // entries in order.
        int pos = 0;
        double[] result = new double[size];
        for (int y = 0 ; y < size ; y++) {
            double v = 0;
            for (int x = y ; x < size ; x++) {
                v += values[pos++] * vector.get(x);
            }
            result[y] = v;
        }
        return DoubleIndexable.viewArray(result);
    }

    /**
     * Multiplies a column vector with this matrix.
     * @param pointAccess the point access to use
     * @param vector the vector
     * @return the matrix-multiplied vector
     * @throws IllegalArgumentException if the dimensions do not match
     */
    @NotNull
    public <P extends Coordinates, MP extends MutableCoordinates> MutableIndexable<MP> transform(@NotNull PointAccess<P, MP,?,?,?> pointAccess, @NotNull Indexable<MP> vector) {
        if (vector.size() != size) {
            throw new IllegalArgumentException(String.format("Vector points must have size %d as does this matrix, and not %d!", size, vector.size()));
        }
        int pos = 0;
        // The sums start at zero, and each one collects a single row of the matrix.
        MP[] sums = pointAccess.makeZeroedMutPointArray(size);
        for (int y = 0 ; y < size ; y++) {
            MP sum = sums[y];
            for (int x = y ; x < size ; x++) {
                pointAccess.directAddMultiplied(sum, vector.get(x), values[pos++]);
            }
        }
        return MutableIndexable.viewArray(sums);
    }
}
