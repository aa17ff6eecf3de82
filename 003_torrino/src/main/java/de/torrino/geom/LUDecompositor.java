package de.torrino.geom;

import de.torrino.annotation.NotNull;

/**
 * Represents a LU-decomposition of a square matrix
 */
public class LUDecompositor
{
    @NotNull
    private final double[][] lu;
    @NotNull
    private final int[] index;
    private final double sign;

    /**
     * Creates an {@code LUDecompositor} for the given matrix
     * @param a The given matrix
     */
    LUDecompositor(@NotNull final double[][] a)
    {
        final int n = a.length;
        lu = new double[n][];
        final double[] scale = new double[n];
        index = new int[n];

        // True stands for an even number of row swaps so far. Each swap flips it, and sign becomes
        // 1.0 or -1.0 accordingly.
        boolean oddPermutationSwapCount = true;

        for (int i = 0; i < n; i++)      // Loop over rows to get the implicit scaling information.
        {
            final double[] array = a[i];
            // Every row must have as many entries as there are rows.
            if (array.length != a.length)
            {
                throw new IllegalArgumentException("Not a square matrix!");
            }
            // Rows are cloned, so the decomposition works on its own storage rather than on the
            // caller's matrix.
            lu[i] = array.clone();

            double big = 0.0;
            for (int j = 0; j < n; j++)
            {
                final double temp = Math.abs(array[j]);
                if (temp > big)
                {
                    big = temp;
                }
            }
            // A row of zeros can never supply a pivot, so it is rejected before any elimination.
            if (big == 0.0)
            {
                throw new IllegalArgumentException("Singular matrix!");     // No nonzero largest element.
            }
            // The scale is the reciprocal of the row's largest magnitude; for the row [2, -8, 4]
            // it is 1/8.
            scale[i] = 1.0 / big;   // Save the scaling.
        }
        // the pivot row index starts at the diagonal row of each column
        int imax = 0;
        for (int j = 0; j < n; j++)      // This is the loop over columns of Crout's method.
        {
            double big = 0.0;
            imax = j;
            for (int i = j; i < n; i++)
            {
                final double temp = scale[i] * Math.abs(lu[i][j]);
                if (temp > big)
                {
                    big = temp;
                    imax = i;
                }
            }
            if (big == 0.0)
            {
                throw new IllegalArgumentException("Singular matrix!");
            }
            // Determine the pivot element.
            if (j != imax)
            {
                // Do we need to interchange rows?
                for (int k = 0; k < n; k++)
                {
                    // Yes, do so ...
                    final double dum = lu[imax][k];
                    lu[imax][k] = lu[j][k];
                    lu[j][k] = dum;
                }
                oddPermutationSwapCount = !oddPermutationSwapCount;
                scale[imax] = scale[j];                  // ... and interchange the scale factor.
            }
            // index[j] records the row swapped with row j. solve replays these swaps in the same
            // column order.
            index[j] = imax;
            for (int i = j + 1; i < n; i++)
            {
                // Divide by the pivot element.
                lu[i][j] /= lu[j][j];
                final double temp = lu[i][j];
                for (int k = j + 1; k < n; k++)
                {
                    // Innermost loop in Crout's method.
                    lu[i][k] -= temp * lu[j][k];
                }
            }
        }

        sign = oddPermutationSwapCount ? 1.0 : (-1.0);
    }

    /**
     * Solves the set of n linear equations A * x = b using this LU decomposition of A.
     * {@code b} and {@code x} can be the same array. The decomposition is not modified.
     *
     * @param b A (RHS-)vector which must match the size
     * of this LU-decomposition, must not be {@code null}
     * @param x Another vector for the result of this method, must not be {@code null}
     *
     * @throws IllegalArgumentException if one of the given parameters had an illegal length
     */
    public void solve(@NotNull final double[] b,
                      @NotNull final double[] x)
        throws IllegalArgumentException
    {
        final int n = lu.length;
        if (b.length != n)
        {
            throw new IllegalArgumentException("x has wrong size!");
        }
        if (x.length != n)
        {
            throw new IllegalArgumentException("result has wrong size!");
        }

        // Copying leaves b untouched when a separate result array is given.
        if (b != x)
        {
            System.arraycopy(b, 0, x, 0, n);
        }

        // Zero means no nonzero entry has been seen yet, so it stores one past that index. Leading
        // zeros of b skip the inner sums.
        int ii = 0;
        for (int i = 0; i < n; i++)
        {
            // When ii is set to a positive value, it will become the
            // index of the first nonvanishing element of b. Now we
            // do the forward substitution. The
            // only new wrinkle is to unscramble the permutation as we go.
            final int ip = index[i];
            // Applies the recorded swap on the fly: the pivot row's entry is taken and the current
            // entry moved into its place.
            double sum = x[ip];
            x[ip] = x[i];
            if (ii != 0)
            {
                for (int j = ii - 1; j < i; j++)
                {
                    sum -= lu[i][j] * x[j];
                }
            }
            else if (sum != 0.0)
            {
                ii = i + 1;     // A nonzero element was encountered, so from now on we will
                                // have to do the sums in the loop above.
            }
            x[i] = sum;
        }
        // Back substitution runs bottom up, because each component needs the ones after it.
        for (int i = n - 1; i >= 0; i--)                    // Now we do the backsubstitution.
        {
            double sum = x[i];
            for (int j = i + 1; j < n; j++)
            {
                sum -= lu[i][j] * x[j];
            }
            x[i] = sum / lu[i][i];                 // Store a component of the solution vector X. All done!
        }
    }
}
