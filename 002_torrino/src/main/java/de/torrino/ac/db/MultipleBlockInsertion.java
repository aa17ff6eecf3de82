package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;
import de.torrino.generics.mda.TwoDimensionalReadAccess;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

/**
 * Interface for a multiple block insertion.
 *
 */
public interface MultipleBlockInsertion {
    /**
     * @return the insertion point of the multiple insertion
     */
    @NotNull
    IPoint3D getInsertPoint();

    /**
     * @return the rotation of the multiple insertion
     */
    @NotNull
    Angle getRotation();

    /**
     * @return the scaling of the multiple insertion
     */
    @NotNull
    Transformation3D getScaling();

    /**
     * @return the user coordinate transformation of the multiple insertion
     */
    @NotNull
    Transformation3D getUserCoordinateTransformation();

    /**
     * @return the number of rows in the multiple insertion
     */
    int getNumRows();

    /**
     * @return the row distance in the multiple insertion
     */
    double getRowDistance();

    /**
     * @return the number of columns in the multiple insertion
     */
    int getNumColumns();

    /**
     * @return the column distance in the multiple insertion
     */
    double getColumnDistance();

    /**
     * Convenience method to check if {@link #getNumColumns()}
     * and {@link #getNumRows()} are both 1.
     *
     * @return whether this is a multiple insertion or a single
     *         insertion
     */
    default boolean isSingleInsertion() {
        return getNumColumns() == 1 && getNumRows() == 1;
    }

    /**
     * Return the transformations of the associated blocks.
     * These must be applied to the blocks entities in
     * order to place the inserted blocks correctly.
     *
     * @return the block transformations
     */
    @NotNull
    default TwoDimensionalReadAccess<Transformation3D> getBlockTransformations() {
        final int nrRows = getNumRows();
        final int nrCols = getNumColumns();
        final Transformation3D scaleMat = getScaling();
        final Transformation3D rotation = Transformation3D.createZRotation(getRotation());
        // Composed so that, as in the attribute offsets below, the grid offset is rotated and
        // carried through the user coordinate system but not scaled, because scaling sits to its
        // right in line 111.
        final Transformation3D baseTrafo = getUserCoordinateTransformation().mult(Transformation3D.createTranslation(getInsertPoint())).mult(rotation);

        // Counts of zero or below also end up here and give a 1x1 result. The row and column
        // distances are not read in that case.
        if (nrRows <= 1 && nrCols <= 1) {
            return TwoDimensionalReadAccess.singleton(baseTrafo.mult(scaleMat));
        }

        // Counts and distances are read once, here. Elements are computed on each access and never
        // stored.
        final double rowDist = getRowDistance();
        final double colDist = getColumnDistance();

        return new TwoDimensionalReadAccess.Base<Transformation3D>() {
            @Override
            public int sizeX() {
                return nrRows;
            }

            @Override
            public int sizeY() {
                return nrCols;
            }

            @Override
            public Transformation3D getElementAt(int iX, int iY) {
                // Elements are computed rather than stored, so nothing else would reject an index
                // outside the grid.
                if (iX < 0 || iX >= nrRows || iY < 0 || iY >= nrCols) {
                    throw new IndexOutOfBoundsException();
                }
                // X is the row index and Y the column index, but columns run along x and rows
                // along y. Row 2, column 3 with row distance 5 and column distance 10 gives the
                // offset (30, 10, 0).
                Transformation3D translation = Transformation3D.createTranslation(iY * colDist, iX * rowDist, 0.0);
                return baseTrafo.mult(translation.mult(scaleMat));
            }
        };
    }

    /**
     * Return the transformations of the associated attributes.
     * These are the translations of the single insertions,
     * transformed by rotation and user coordinate transformation.
     *
     * @return the attribute transformations
     */
    @NotNull
    default TwoDimensionalReadAccess<Transformation3D> getAttributeTransformations() {
        final int nrRows = getNumRows();
        final int nrCols = getNumColumns();

        if (nrRows <= 1 && nrCols <= 1) {
            // A single insertion needs no offset for its attributes, hence identity.
            return TwoDimensionalReadAccess.singleton(Transformation3D.IDENTITY);
        }

        final Transformation3D rotation = Transformation3D.createZRotation(getRotation());
        final Transformation3D mat = getUserCoordinateTransformation().mult(rotation);
        final double rowDist = getRowDistance();
        final double colDist = getColumnDistance();

        return new TwoDimensionalReadAccess.Base<Transformation3D>() {
            @Override
            public int sizeX() {
                return nrRows;
            }

            @Override
            public int sizeY() {
                return nrCols;
            }

            @Override
            public Transformation3D getElementAt(int iX, int iY) {
                if (iX < 0 || iX >= nrRows || iY < 0 || iY >= nrCols) {
                    throw new IndexOutOfBoundsException();
                }
                // Insert point and scaling are left out, so each element is a pure translation by
                // the rotated grid offset.
                Vector3D offset = new Vector3D(iY * colDist, iX * rowDist, 0.0);
                mat.transform(offset);
                return Transformation3D.createTranslation(offset);
            }
        };
    }

    /**
     * Return the combined transformation for block and attribute
     * transformation.
     *
     * @return the insertion transformations in the form
     *         {@code <blockTransformation, attributeTransformation>}
     */
    @NotNull
    default TwoDimensionalReadAccess<Pair<Transformation3D>> getInsertionTransformations() {
        final TwoDimensionalReadAccess<Transformation3D> blockTransformations = getBlockTransformations();
        final TwoDimensionalReadAccess<Transformation3D> attribTransformations = getAttributeTransformations();
        // Both getters use the same counts, so the shapes agree. These asserts only run with
        // assertions enabled.
        assert blockTransformations.sizeX() == attribTransformations.sizeX();
        assert blockTransformations.sizeY() == attribTransformations.sizeY();
        final int nrRows = blockTransformations.sizeX();
        final int nrCols = blockTransformations.sizeY();

        return new TwoDimensionalReadAccess<Pair<Transformation3D>>() {
            @Override
            public int sizeX() {
                return nrRows;
            }

            @Override
            public int sizeY() {
                return nrCols;
            }

            @Override
            public Pair<Transformation3D> getElementAt(int iX, int iY) {
                // Bounds checking is left to the two underlying accessors.
                return Pair.createPair(
                        blockTransformations.getElementAt(iX, iY),
                        attribTransformations.getElementAt(iX, iY));
            }
        };
    }
}
