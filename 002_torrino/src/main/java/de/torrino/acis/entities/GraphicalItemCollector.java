package de.torrino.acis.entities;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.nurbs.NurbsSurface;
import de.torrino.geom.param.ParametricCurve;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.Collection;
import java.util.List;

/**
 * A callback object used to collect all graphical entities.
 * <p>
 * Mainly intended to be used for the generation of graphical output for ACIS files.
 */
public interface GraphicalItemCollector {
    /**
     * Returns the ACIS version of the source file.
     *
     * @return the ACIS version
     */
    int getFileVersion();

    /**
     * Sets a transformation to execute for any incoming point-like items.
     *
     * @param transform the transformation to apply
     */
    void setTransform(final @NotNull Transformation3D transform);

    /**
     * Restores the default transformation (which is no transformation).
     */
    void clearTransform();

    /**
     * Returns which types of item this collector is interested in.
     * <p>
     * Examples:
     * <ul>
     * <li>A collector collecting raw data would only request {@link GraphicalItemTypeFlag#Points}, {@link GraphicalItemTypeFlag#RawCurves} and {@link GraphicalItemTypeFlag#RawSurfaces}.</li>
     * <li>An interactive collector would request {@link GraphicalItemTypeFlag#ALL}.</li>
     * <li>A collector interested in a preview image would request {@link GraphicalItemTypeFlag#PREPARED}.</li>
     * </ul>
     *
     * @return the collected types
     */
    @NotNull
    EnumBitMask<GraphicalItemTypeFlag> getCollectedItemTypes();

    /**
     * Returns if this collector is interested in point like {@link GraphicalPoint items}.
     *
     * @return if points will be collected
     * @see #getCollectedItemTypes()
     * @see GraphicalItemTypeFlag#Points
     */
    default boolean collectsPoints() {
        // The collects methods let a producer skip building items this collector would ignore; all
        // five read the same mask from getCollectedItemTypes().
        return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.Points);
    }

    /**
     * Adds a point.
     * This is a bare point without any additional information (e.g. a {@link AcisVertex}'s position, not an edge's endpoint).
     *
     * @param associatedAcisEntity the ACIS entity associated with this point instance
     * @param color                the color to use
     */
    void addPoint(@NotNull AcisVertex associatedAcisEntity, @NotNull AcColor color);

    /**
     * Returns the collected {@link #addPoint(AcisVertex, AcColor) points}.
     *
     * @return a collection of points
     */
    @NotNull
    List<GraphicalPoint> getPoints();

    /**
     * Returns if this collector is interested in {@link GraphicalCurve unprepared curves}.
     *
     * @return if raw curves will be collected
     * @see #getCollectedItemTypes()
     * @see GraphicalItemTypeFlag#RawCurves
     */
    default boolean collectsRawCurves() {
        // True only when the RawCurves bit is set; producers should check this before calling
        // addRawCurve.
        return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.RawCurves);
    }

    /**
     * Adds a (raw, unprepared) ACIS curve to be evaluated later.
     *
     * @param associatedAcisEntity    the ACIS curve associated with this item
     * @param associatedParametricEntity the evaluated curve instance
     * @param color                   the color to use
     */
    void addRawCurve(@NotNull AcisCurve<?> associatedAcisEntity, @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> associatedParametricEntity, @NotNull AcColor color);

    /**
     * Returns the {@link #addRawCurve(AcisCurve, ParametricCurve, AcColor) raw curves} collected so far.
     *
     * @return a collection of raw curves
     */
    @NotNull
    Collection<GraphicalCurve<AcisCurve<?>>> getRawCurves();

    /**
     * Returns if this collector is interested in {@link GraphicalCurve prepared} curves.
     *
     * @return if prepared curves will be collected
     * @see #getCollectedItemTypes()
     * @see GraphicalItemTypeFlag#PreparedCurves
     */
    default boolean collectsPreparedCurves() {
        // True only when the PreparedCurves bit is set; a PREPARED mask sets it, a raw-only mask
        // does not.
        return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.PreparedCurves);
    }

    /**
     * Adds a (prepared) ACIS edge.
     *
     * @param associatedAcisEntity       the ACIS edge associated with this item
     * @param associatedParametricEntity the evaluated edge instance
     * @param color                      the color to use
     */
    void addPreparedCurve(@NotNull AcisEdge associatedAcisEntity, @NotNull ParametricCurve<?, ?, ?, IPoint3D, IVector3D> associatedParametricEntity, @NotNull AcColor color);

    /**
     * Returns the {@link #addPreparedCurve(AcisEdge, ParametricCurve, AcColor) prepared curves} collected so far.
     *
     * @return a collection of prepared edges
     */
    @NotNull
    Collection<GraphicalCurve<AcisEdge>> getPreparedCurves();

    /**
     * Returns if this collector is interested in {@link GraphicalSurface unprepared surfaces}.
     *
     * @return if raw surfaces will be collected
     * @see #getCollectedItemTypes()
     * @see GraphicalItemTypeFlag#RawSurfaces
     */
    default boolean collectsRawSurfaces() {
        // True only when the RawSurfaces bit is set; the default ALL mask includes it, PREPARED
        // does not.
        return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.RawSurfaces);
    }

    /**
     * Adds a (raw) ACIS surface.
     *
     * @param associatedAcisEntity       the ACIS surface associated with this item
     * @param associatedParametricEntity the evaluated surface instance
     * @param color                      the color to use
     */
    void addRawSurface(@NotNull AcisSurface<?> associatedAcisEntity, @NotNull NurbsSurface<?, ?, ?> associatedParametricEntity, @NotNull AcColor color);

    /**
     * Returns the {@link #addRawSurface(AcisSurface, NurbsSurface, AcColor) raw surfaces} collected so far.
     *
     * @return a collection of raw surfaces
     */
    @NotNull
    Collection<GraphicalSurface<AcisSurface<?>>> getRawSurfaces();

    /**
     * Returns if this collector is interested in {@link GraphicalSurface prepared} surfaces.
     *
     * @return if prepared surfaces will be collected
     * @see #getCollectedItemTypes()
     * @see GraphicalItemTypeFlag#PreparedSurfaces
     */
    default boolean collectsPreparedSurfaces() {
        // True only when the PreparedSurfaces bit is set; checked against the same mask as the
        // other collects methods.
        return getCollectedItemTypes().isSet(GraphicalItemTypeFlag.PreparedSurfaces);
    }

    /**
     * Adds a (prepared) ACIS face.
     *
     * @param associatedAcisEntity       the ACIS face associated with this item
     * @param associatedParametricEntity the evaluated face instance
     * @param color                      the color to use
     */
    void addPreparedSurface(@NotNull AcisFace associatedAcisEntity, @NotNull NurbsSurface<?, ?, ?> associatedParametricEntity, @NotNull AcColor color);

    /**
     * Returns the {@link #addPreparedSurface(AcisFace, NurbsSurface, AcColor) prepared surfaces} collected so far.
     *
     * @return a collection of prepared faces
     */
    @NotNull
    Collection<GraphicalSurface<AcisFace>> getPreparedSurfaces();

    /**
     * Notifies a collector about encountered errors.
     *
     * @param associatedAcisEntity the (ACIS) entity for which an error occurred
     * @param throwable            the throwable encountered
     */
    void registerError(@NotNull AcisEntity associatedAcisEntity, @NotNull Throwable throwable);

    /**
     * Returns the errors encountered during collection.
     *
     * @return the encountered {@link #registerError(AcisEntity, Throwable) errors}
     */
    @NotNull
    List<OrderedPair<AcisEntity, Throwable>> getEncounteredErrors();

    /**
     * Returns the bounds of all collected items.
     * <p>
     * This is for convenience, as it frees the caller from the requirement of manually calculating the bounds.
     *
     * @return the bounds
     */
    default @NotNull Bounds3D getBounds() {
        // Uses ALL, so points, raw and prepared items all count toward the bounds even if the
        // collector gathered only some of them.
        return getBounds(GraphicalItemTypeFlag.ALL);
    }

    /**
     * Returns the bounds for a subset of the items.
     * <p>
     * This is for convenience, as it frees the caller from the requirement of manually calculating the bounds.
     *
     * @param type a combination of {@link GraphicalItemTypeFlag types} to consider
     * @return the bounds
     */
    @NotNull Bounds3D getBounds(@NotNull EnumBitMask<GraphicalItemTypeFlag> type);
}
