package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.math.MathUtil;
import de.torrino.trafo.AbstractBasicTransformation3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;

/**
 * Helper class for reading in transformations.
 */
public class TransformationReadHelper extends AbstractBasicTransformation3D {

    private static final long serialVersionUID = -6017444832478042638L;

    /**
     * Content of temporary transformation data matrix.
     */
    private final double[] values = new double[16];

    /**
     * Current index for adding a number.
     */
    private int index = 0;

    /**
     * Adds a value to the temporary transformation data matrix.
     * @param value                             the value.
     * @return                                  {@code true}, if the value could be added, {@code false}
     *                                          if the matrix considers itself to be full.
     */
    public boolean addValue(final double value) {
        // Values after the sixteenth are refused rather than overwriting earlier ones.
        if (this.index == this.values.length) {
            return false;
        }
        this.values[this.index++] = value;
        return true;
    }

    /**
     * Checks, if the matrix is considered "valid" and can be converted into a real transformation object.
     * @return {@code true} if it has 16 values; {@code false} otherwise.
     */
    public boolean isValid() {
        // A partly filled matrix counts as invalid; unfilled entries stay 0.0.
        return this.index == this.values.length;
    }

    @Override
    public double getXX() {
        return this.values[0];
    }

    @Override
    public double getXY() {
        return this.values[1];
    }

    @Override
    public double getXZ() {
        return this.values[2];
    }

    @Override
    public double getXW() {
        return this.values[3];
    }

    @Override
    public double getYX() {
        return this.values[4];
    }

    @Override
    public double getYY() {
        return this.values[5];
    }

    @Override
    public double getYZ() {
        return this.values[6];
    }

    @Override
    public double getYW() {
        return this.values[7];
    }

    @Override
    public double getZX() {
        return this.values[8];
    }

    @Override
    public double getZY() {
        return this.values[9];
    }

    @Override
    public double getZZ() {
        return this.values[10];
    }

    @Override
    public double getZW() {
        return this.values[11];
    }

    @Override
    public double getWX() {
        return this.values[12];
    }

    @Override
    public double getWY() {
        return this.values[13];
    }

    @Override
    public double getWZ() {
        return this.values[14];
    }

    @Override
    public double getWW() {
        return this.values[15];
    }

    /**
     * Creates a {@link Transformation3D} object representing the found values.
     *
     * <p>This allows collecting values without creating a real {@code Transformation3D} object whilst reading,
     * so creation of the matrix is postponed until all values are known.</p>
     *
     * @return  the new matrix.
     * @see #isValid()
     */
    @NotNull
    public Transformation3D getConsolidated() {
        // An incomplete matrix is replaced by the identity, so missing data cannot produce a
        // degenerate transformation.
        if (!isValid() || isIdentity()) {
            return Transformation3D.IDENTITY;
        }
        // Exact comparisons: a bottom row of exactly (0, 0, 0, 1) counts as affine, but even a
        // tiny rounding difference produces a full 4x4 matrix.
        if (getWW() == 1.0 && getWX() == 0.0 && getWY() == 0.0 && getWZ() == 0.0) {
            // Affine transformations
            if (getXW() == 0.0 && getYW() == 0.0 && getZW() == 0.0) {
                return new Matrix3X3(this);
            } else {
                return new Matrix4X3(this);
            }
        } else {
            // Genuine 4x4 matrix with projective transformation
            return new Matrix4X4(this);
        }
    }

    /**
     * Checks, if this transformation contains the value {@code NaN} or infinity.
     * @return {@code true} if everything is OK; {@code false} otherwise.
     */
    @Override
    public boolean isSane() {
        // Checks all 16 entries, including entries not yet filled, which are still 0.0.
        for (final double value : this.values) {
            if (!MathUtil.isSane(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
