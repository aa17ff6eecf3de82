package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.Accuracy;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.Utility;

import java.awt.Shape;
import java.util.Collection;
import java.util.List;

/**
 * A line has two levels: The original points that do not have width, and the strips that might have width.
 * Plus, there are the shapes.
 */
public interface ProtoLine {
    /**
     * Default number of segments to approximate a circle.
     */
    int DEFAULT_CIRCLE_SEGMENTS = Utility.getIntParameter("protoline.circle.segments", 36);
    /**
     * Accuracy derived from the circle segment count, 36 unless the parameter overrides it.
     */
    Accuracy DEFAULT_ACCURACY = Accuracy.fromCircleSegments(DEFAULT_CIRCLE_SEGMENTS);

    /** "Small" epsilon for cross areas. */
    double CROSS_AREA_EPSILON = 1.e-10;

    /**
     * "Very small" relative epsilon, squared.
     */
    double RELATIVE_EPSILON_SQUARED = 1.e-16;

    /** Minimal jump area, the sine of the miter join limit angle. */
    double MIN_JUMP_AREA = AcPolyline2D.MITER_JOIN_LIMIT_ANGLE.sin();

    /**
     * Return the length of this proto line.
     * This can also be 0.
     * @return the length
     */
    double getLength();

    /**
     * Fit the line style.
     * @param style the line style
     * @param trafo the transformation
     * @param maxPoints the maximum number of points
     * @param ignoreScale whether the fit should ignore the scale
     */
    void fitLineStyle(@Nullable LineStyle style, @Nullable Transformation3D trafo, int maxPoints, boolean ignoreScale);

    /**
     * Return {@code true} if the original shape is closed.
     * @return {@code true} if the original shape is closed.
     */
    boolean isClosed();

    /**
     * Return {@code true} if this shape is wide.
     * @return {@code true} if this shape is wide.
     */
    boolean hasWidth();

    /**
     * Return {@code true} if this proto line is non-continuous.
     * @return {@code true} if this proto line is non-continuous
     */
    boolean isNonContinouus();

    /**
     * Get the original points.
     * @param trafo the transformation
     * @return the list of original points.
     */
    @NotNull
    List<IPoint3D> getOriginalPoints(@NotNull Transformation3D trafo);

    /**
     * Return the final strips.
     * @return the final strips
     */
    LineStrip[] getFitStrips();

    /**
     * Return the final fit shapes.
     * @return the final fit shapes
     */
    FlatShape3D<?>[] getFitShapes();

    /**
     * Return the number of vertices.
     * @return the number of vertices
     */
    int getNrVertices();

    /**
     * Add the bounds of the continuous shape.
     * @param bounds the bounds to add to
     * @param trafo the transformation to align the line strip to
     */
    void addContinuousBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo);

    /**
     * Add the bounds of the fit strips.
     * @param bounds the bounds to add to
     * @param trafo the transformation to align the line strip to
     */
    void addFitStripBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo);

    /**
     * Return a proto line that has width 0.
     * @return the proto line with width 0
     */
    @NotNull
    ProtoLine toNonWide();

    /**
     * Return the shapes for the visualization/drawing.
     * @return the shapes
     */
    @Nullable
    Pair<Collection<FlatShape3D<?>>> getShapes();

    /**
     * A line strip.
     */
    public interface LineStrip {
        /**
         * Return the points.
         * @param trafo the transformation to align the line strip to
         * @return the points that make up this line strip.
         */
        @NotNull
        List<IPoint3D> getPoints(@NotNull Transformation3D trafo);

        /**
         * Return the shapes.
         * @param trafo the transformation to align the line strip to
         * @return the shapes for the visualization/drawing.
         */
        @Nullable
        Pair<Shape> getShapes(@NotNull Transformation3D trafo);

        /**
         * Return {@code true} if the line strip has width greater 0.
         * @return {@code true} for a wide strip
         */
        boolean isWide();

        /**
         * Return {@code true} if the line strip is closed.
         * @return {@code true} if the line strip is closed, {@code false} if not
         */
        boolean isClosed();

        /**
         * Return a new line strip with the given transformation applied.
         * @param trafo the transformation for this strip
         * @return a new line strip with this transformation applied
         */
        @NotNull
        LineStrip transformBy(@NotNull Transformation3D trafo);

        /**
         * Add the bounds of this strip.
         * @param bounds the bounds to add to
         * @param trafo the transformation to align the line strip to
         */
        void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo);
    }
}
