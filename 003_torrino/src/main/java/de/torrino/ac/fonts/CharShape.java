package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.trafo.IVector2D;

import java.awt.Shape;

/**
 * A CharShape stores the shape information for a single character
 */
public interface CharShape {
    /**
     * Returns the shape information of a character as a general path.
     *
     * @param vertical <code>true</code>, if the vertical form is wanted
     * @return path
     */
    @NotNull Shape getShape(boolean vertical);

    /**
     * Returns the shape info as array of high resolution lines
     *
     * @param vertical <code>true</code>, if the vertical form is wanted
     * @return line array
     */
    @NotNull float[][][] getLineArray(boolean vertical);

    /**
     * Returns the number of paths in this character shape
     *
     * @param vertical <code>true</code>, if the vertical form is wanted
     * @return the number of paths
     */
    int getNumberPaths(boolean vertical);

    /**
     * Returns the character code of the shape as integer,
     * which can be transformed to a char value by downcasting
     *
     * @return the character code of this shape
     */
    int getCharacter();

    /**
     * Returns, if the shape is a filled shape or simply consists of closed paths.
     *
     * @return <code>true</code>, if the character is a filled shape
     */
    boolean isFilled();

    /**
     * Return the vertical offsets as a pair of two.
     * @return the start and the next offset or <code>null</code>, if the char has no vertical shape
     */
    @Nullable Pair<IVector2D> getVerticalOffsets();

    /**
     * Returns the advance vector
     *
     * @param vertical <code>true</code>, if the vertical form is wanted.
     * @return the advance vector
     */
    @NotNull IVector2D getAdvance(boolean vertical);
}
