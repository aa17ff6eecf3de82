package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A flat 2D shape placed in 3D space by a transformation.
 *
 * @param <S> type of the flat shape
 */
public class FlatShape3D<S extends Shape>
{
    /**
     * All fields are final and stored as given; withShape() and getTransformed() return new
     * instances instead of changing this one.
     */
    @NotNull
    private final S flatShape;
    @NotNull
    private final Transformation3D transformation;
    private final boolean filled;

    /**
     * Creates a shape lying in the XY plane.
     * @param flatShape the 2D shape
     * @param filled {@code true} if the shape's area is filled, {@code false} if only its outline is drawn
     */
    public FlatShape3D(@NotNull S flatShape, boolean filled)
    {
        // The identity leaves the shape in the XY plane.
        this(flatShape, Transformation3D.IDENTITY, filled);
    }

    /**
     * Creates an unfilled shape.
     * @param flatShape the 2D shape
     * @param transformation transformation from the XY plane into 3D space
     */
    public FlatShape3D(@NotNull S flatShape, @NotNull Transformation3D transformation)
    {
        // Without an explicit flag the shape is an outline only.
        this(flatShape, transformation, false);
    }

    /**
     * Creates a shape.
     * @param flatShape the 2D shape
     * @param transformation transformation from the XY plane into 3D space
     * @param filled {@code true} if the shape's area is filled, {@code false} if only its outline is drawn
     */
    public FlatShape3D(@NotNull S flatShape, @NotNull Transformation3D transformation, boolean filled)
    {
        this.flatShape = flatShape;
        this.transformation = transformation;
        this.filled = filled;
    }

    /** @return the 2D shape */
    @NotNull
    public S getFlatShape()
    {
        return flatShape;
    }

    /** @return the transformation from the XY plane into 3D space */
    @NotNull
    public Transformation3D getTransformation()
    {
        return transformation;
    }

    /** @return {@code true} if the shape's area is filled */
    public boolean isFilled()
    {
        return filled;
    }

    /**
     * Returns a shape with the same placement and the given flat shape.
     * @param shape the new flat shape
     * @param <T> type of the new flat shape
     * @return the new shape
     */
    @NotNull
    public <T extends Shape> FlatShape3D<T> withShape(@NotNull T shape)
    {
        // Only the flat shape changes, while placement and fill flag carry over.
        return new FlatShape3D<>(shape, transformation, filled);
    }

    /**
     * Returns this shape placed by an additional transformation.
     * @param trafo transformation applied after this shape's transformation
     * @return the transformed shape
     */
    @NotNull
    public FlatShape3D<S> getTransformed(@NotNull Transformation3D trafo)
    {
        // Factor order matters, since transformations generally do not commute; trafo stands on
        // the left because the doc defines it as applied after this shape's own transformation.
        return new FlatShape3D<>(flatShape, trafo.mult(transformation), filled);
    }

    /**
     * @return the bounds of the transformed bounding rectangle of the flat shape
     */
    @NotNull
    public Bounds3D getApproximateBounds()
    {
        // A path with no segments has no geometry, so INVALID is returned instead of bounds built
        // from whatever getBounds2D() reports.
        if (flatShape.getPathIterator(null).isDone())
        {
            return Bounds3D.INVALID;
        }
        final Rectangle2D r = flatShape.getBounds2D();
        final BoundingBox3D bounds = new BoundingBox3D();
        // All four corners are transformed because after a rotation any of them may become
        // extreme. The box encloses the transformed bounding rectangle, so it can be larger than
        // the exact bounds.
        bounds.add(transformation.mult(new de.torrino.trafo.Point2D(r.getMinX(), r.getMinY())));
        bounds.add(transformation.mult(new de.torrino.trafo.Point2D(r.getMaxX(), r.getMinY())));
        bounds.add(transformation.mult(new de.torrino.trafo.Point2D(r.getMinX(), r.getMaxY())));
        bounds.add(transformation.mult(new de.torrino.trafo.Point2D(r.getMaxX(), r.getMaxY())));
        return bounds;
    }

    /**
     * @return the flat shape transformed into 3D space and projected onto the XY plane
     */
    @NotNull
    public Shape getFlattenedTransformed()
    {
        // The 3D transformation is applied and Z is dropped, leaving the projection onto the XY
        // plane.
        return GeometryTool.createGeneralShape(flatShape, transformation);
    }
}
