package de.torrino.ac.model.java2d;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.geom.Point2D;

/**
 * An abstraction to create shapes.
 */
public interface ShapeCreator {
    /**
     * A little shape that symbolizes a point.
     * @param p start point
     * @param properties the properties
     * @return interface object
     */
    @Nullable
    Object createPoint(@NotNull final Point2D p, @NotNull AcProperties properties);

    /**
     * A line shape.
     * @param p1 start point
     * @param p2 end point
     * @param properties the properties
     * @return interface object
     */
    @Nullable
    Object createLine(@NotNull final Point2D p1, @NotNull final Point2D p2, @NotNull AcProperties properties);

    /**
     * An elliptical arc
     * @param c origin
     * @param radX x radius
     * @param radY y radius
     * @param startAngle starting angle
     * @param angleExtent angle arc
     * @param properties properties
     * @return interface object
     */
    @Nullable
    Object createEllipticalArc(@NotNull final Point2D c, double radX, double radY, double startAngle, double angleExtent,
                               @NotNull AcProperties properties);

    /**
     * An ellipse
     * @param c origin
     * @param radX x radius
     * @param radY y radius
     * @param properties properties
     * @return interface object
     */
    @Nullable
    Object createEllipse(@NotNull final Point2D c, double radX, double radY, @NotNull AcProperties properties);

    /**
     * Any create method may return null; the layer check wrapper does so for hidden layers.
     * Callers must test each result before adding it to a group. The returned path is filled
     * through GeneralPathShape calls.
     */
    @Nullable
    GeneralPathShape createGeneralPath(@NotNull AcProperties properties);

    /**
     * A shape group
     * @param properties properties
     * @param filled whether to fill
     * @return shape group
     */
    @Nullable
    ShapeGroup createGroup(@NotNull AcProperties properties, boolean filled);

    /**
     * A connected shape group.
     * @param properties properties
     * @return connected shape group
     */
    @Nullable
    ConnectedShapeGroup createConnectedGroup(@NotNull AcProperties properties);
}
