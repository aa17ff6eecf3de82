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
 * A {@code ProtoLine} describes a line-like geometry.<br>
 * It is available as data points, as line strips and as shapes.
 */
@SuppressWarnings("unchecked")
public interface ProtoLine {

    //------------------------------------------------------------
    // STATIC DATA

    /**
     * Default number of segments to create from a circle or arc.
     */
    int DEFAULT_CIRCLE_SEGMENTS = Utility.getIntParameter("protoline.circle.segments", 36);

    /**
     * Default accuracy object to create shapes from the proto line.
     */
    Accuracy DEFAULT_ACCURACY = Accuracy.fromCircleSegments(DEFAULT_CIRCLE_SEGMENTS);

    /**
     * Tolerance for cross-product areas; values below it count as collinear.
     */
    double CROSS_AREA_EPSILON = 1e-10;
    /**
     * Squared relative tolerance, so it corresponds to a relative distance of 1e-8 and can be
     * compared with squared lengths without taking a square root.
     */
    double RELATIVE_EPSILON_SQUARED = 1e-16;

    /**
     * Sine of the polyline miter join limit angle, used as the threshold below which a jump area
     * is treated as too small.
     */
    double MIN_JUMP_AREA = AcPolyline2D.MITER_JOIN_LIMIT_ANGLE.sin();

    //------------------------------------------------------------
    // GENERAL QUERY

    /**
     * Returns true if the object is empty.
     *
     * @return {@code true} if the object is empty
     */
    boolean isEmpty();

    /**
     * Returns the length of the line.
     *
     * @return the length
     */
    double getLength();

    /**
     * Fits the line according to the given parameters.
     *
     * @param style         the line style to apply, possibly {@code null}
     * @param lineTrafo     a transformation to apply, possibly {@code null}
     * @param multiplicity  the multiplicity of the fit
     * @param extraWide     extra wide flag
     */
    void fitLineStyle(@Nullable LineStyle style,
                      @Nullable Transformation3D lineTrafo,
                      int multiplicity,
                      boolean extraWide);

    /**
     * Returns {@code true} if the line is closed.
     *
     * @return {@code true} if the line is closed
     */
    boolean isClosed();

    /**
     * Returns {@code true} if the line has width.
     *
     * @return {@code true} if the line has width
     */
    boolean hasWidth();

    /**
     * Returns {@code true} if this is a non-continuous line.
     *
     * @return {@code true} if this is a non-continuous line.
     */
    boolean isNonContinouus();

    /**
     * Returns the original points of the proto line.
     *
     * @param trafo the transformation to apply to the points
     * @return the original points
     * @see #getFitStrips()
     * @see #getFitShapes()
     */
    @NotNull
    List<IPoint3D> getOriginalPoints(@NotNull Transformation3D trafo);

    /**
     * Returns the fit strips of this line.
     *
     * @return the fit strips
     * @see #getFitShapes()
     */
    LineStrip[] getFitStrips();

    /**
     * Returns the fit shapes of this line.
     *
     * @return the fit shapes
     * @see #getFitStrips()
     * @see #addFitStripBounds(VariableBounds3D, Transformation3D)
     */
    FlatShape3D<?>[] getFitShapes();

    /**
     * Returns the number of vertices.
     *
     * @return the number of vertices
     */
    int getNrVertices();

    /**
     * Adds the continuous bounds of the line into the given bounds object.
     *
     * @param bounds the bounds object to add the bounds to
     * @param trafo  the transformation to apply to the bounds before adding
     */
    void addContinuousBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo);

    /**
     * Adds the fit strips bounds of the line into the given bounds object.
     *
     * @param bounds the bounds object to add the bounds to
     * @param trafo  the transformation to apply to the bounds before adding
     * @see #getFitStrips()
     * @see #addContinuousBounds(VariableBounds3D, Transformation3D)
     */
    void addFitStripBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo);

    /**
     * Returns a {@code ProtoLine} object without width.
     *
     * @return a non-wide {@code ProtoLine} object
     */
    @NotNull
    ProtoLine toNonWide();

    //------------------------------------------------------------
    // INTERNAL API -- RENDERING

    /**
     * Returns the shapes of the proto line.
     *
     * @return a {@link Pair} of shape collections, possibly {@code null}
     */
    @Nullable
    Pair<Collection<FlatShape3D<?>>> getShapes();

    //------------------------------------------------------------
    // INTERNAL API -- SUB CLASSES

    /**
     * A strip of a line.
     */
    interface LineStrip {

        /**
         * Returns the points describing this strip, transformed by the given transform.
         *
         * @param trafo transformation to apply to the original data
         * @return the points describing this strip
         */
        @NotNull
        List<IPoint3D> getPoints(@NotNull Transformation3D trafo);

        /**
         * Returns the shapes of this strip, transformed by the given transform.
         *
         * @param trafo transformation to apply to the original data
         * @return a {@link Pair} of shapes, possibly {@code null}
         */
        @Nullable
        Pair<Shape> getShapes(@NotNull Transformation3D trafo);

        /**
         * Returns {@code true} if this strip is wide.
         *
         * @return {@code true} if this strip represents a wide strip
         */
        boolean isWide();

        /**
         * Returns {@code true} if this strip is closed.
         *
         * @return {@code true} if this strip is closed
         */
        boolean isClosed();

        /**
         * Returns a {@code LineStrip} that is transformed by the given {@link Transformation3D}.
         *
         * @param trafo the transformation to apply to the strip
         * @return a transformed strip
         */
        @NotNull
        LineStrip transformBy(@NotNull Transformation3D trafo);

        /**
         * Adds the bounds of this line strip to the given bounds object.
         *
         * @param bounds the target bounds object
         * @param trafo  the transformation to apply to the data before adding bounds
         */
        void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo);

    }

}
