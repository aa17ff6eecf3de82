package unnamed;

import java.awt.Shape;

/**
 * A 2D shape (lying in the z = 0 plane) together with the 3D transform which places it, and
 * whether it is filled or only stroked. Instances are not changed: transforming gives a new one.
 *
 * @param <T> shape type
 */
public class DrawableShape<T extends Shape> {

	private final T shape;
	private final Transform3D transform;
	private final boolean filled;

	/**
	 * Creates a stroked shape without transform.
	 * @param shape the shape
	 */
	public DrawableShape(final T shape) {
		this(shape, Transform3D.IDENTITY, false);
	}

	/**
	 * Creates a shape without transform.
	 * @param shape  the shape
	 * @param filled {@code true} to fill it, {@code false} to stroke its outline
	 */
	public DrawableShape(final T shape, final boolean filled) {
		this(shape, Transform3D.IDENTITY, filled);
	}

	/**
	 * Creates a shape.
	 * @param shape     the shape
	 * @param transform the transform placing it
	 * @param filled    {@code true} to fill it, {@code false} to stroke its outline
	 */
	public DrawableShape(final T shape, final Transform3D transform, final boolean filled) {
		this.shape = shape;
		this.transform = transform;
		this.filled = filled;
	}

	/**
	 * @return the untransformed shape
	 */
	public T getShape() {
		return shape;
	}

	/**
	 * @return the transform placing the shape
	 */
	public Transform3D getTransform() {
		return transform;
	}

	/**
	 * @return {@code true} if the shape is filled, {@code false} if its outline is stroked
	 */
	public boolean isFilled() {
		return filled;
	}

	/**
	 * @param t a transform to apply after this shape's own one
	 * @return this shape placed by {@code t} after its own transform
	 */
	public DrawableShape<T> transformed(final Transform3D t) {
		// t.multiply(transform) puts t after the shape's own transform. The new instance shares
		// the shape and the fill flag with this one.
		return new DrawableShape<>(shape, t.multiply(transform), filled);
	}

	/**
	 * @return the 3D box around the transformed bounds of the shape
	 */
	public Clip getPath() {
		// Built anew from the shape's bounds on every call; nothing is cached.
		return ClipUtils.transform(transform, ClipUtils.toClip(shape));
	}

	/**
	 * @return a box of its own around the transformed bounds of the shape
	 */
	public BoundingBox getBounds() {
		// Each call builds a new box.
		return new BoundingBoxImpl(getPath());
	}

	/**
	 * Can the shape be drawn by applying its transform to the whole shape? True if the transform
	 * is affine; a perspective transform has to be applied point by point.
	 */
	public boolean isSimple() {
		return transform.isAffine();
	}

	/**
	 * @return a short text naming the shape, for messages
	 */
	public String describe() {
		// getBounds2D gives the untransformed bounds, so the text shows the shape as it was before
		// its transform.
		return (filled ? "filled " : "stroked ") + shape.getClass().getSimpleName() + " " + shape.getBounds2D();
	}
}
