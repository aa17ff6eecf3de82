package de.torrino.ac.model.standard.spatial;

import java.awt.Graphics2D;
import java.awt.Shape;

import unnamed.Clip;
import unnamed.Color2;
import unnamed.DrawableShape;
import unnamed.Transform3D;

/**
 * An image with the outline it is clipped to, placed by a transform. Instances are immutable: the
 * transforming methods return new instances.
 */
public class TransformedImage {

	private final Color2 image;
	/**
	 * The clip outline in image coordinates.
	 */
	private final Shape shape;
	private final Transform3D transform;

	/**
	 * Constructor.
	 *
	 * @param image     the image
	 * @param shape     the clip outline in image coordinates
	 * @param transform the transform from image to model coordinates
	 */
	public TransformedImage(Color2 image, Shape shape, Transform3D transform) {
		this.image = image;
		this.shape = shape;
		this.transform = transform;
	}

	/**
	 * Constructor for an image clipped to its own bounds.
	 *
	 * @param image     the image
	 * @param transform the transform from image to model coordinates
	 */
	public TransformedImage(Color2 image, Transform3D transform) {
		// The clip outline is the image's own bounds.
		this(image, image.getBounds(), transform);
	}

	/**
	 * @return the image
	 */
	public Color2 getImage() {
		return image;
	}

	/**
	 * @return the clip outline in image coordinates
	 */
	public Shape getShape() {
		return shape;
	}

	/**
	 * @return the transform from image to model coordinates
	 */
	public Transform3D getTransform() {
		return transform;
	}

	/**
	 * Returns this image placed by the given transform after its own.
	 *
	 * @param t the transform applied after this one's
	 * @return the transformed image
	 */
	public TransformedImage transformedBy(Transform3D t) {
		// t is applied after the present transform. The outline stays in image coordinates, and
		// the image and outline instances are shared.
		return new TransformedImage(image, shape, t.multiply(transform));
	}

	/**
	 * Returns this image drawn with the given opacity.
	 *
	 * @param alpha the opacity, 0 to 1
	 * @return the image with the opacity applied
	 */
	public TransformedImage withAlpha(float alpha) {
		// Only the image changes; the outline and transform are passed on as they are.
		return new TransformedImage(image.withAlpha(alpha), shape, transform);
	}

	/**
	 * Returns this image reduced to a size.
	 *
	 * @param size the length of the longer side of the reduced image
	 * @return the reduced image
	 */
	public TransformedImage withSize(int size) {
		return new TransformedImage(image.withAlpha(size), shape, transform);
	}

	/**
	 * Returns the clip outline placed by the transform.
	 *
	 * @return the outline
	 */
	public DrawableShape<?> createRenderable() {
		// The outline keeps image coordinates and the transform places it, so each call builds a
		// new shape.
		return new DrawableShape<Shape>(shape, transform, false);
	}

	/**
	 * Returns the bounds of the placed clip outline.
	 *
	 * @return the bounds
	 */
	public Clip getPath() {
		// Builds a new renderable on every call.
		return createRenderable().getPath();
	}

	/**
	 * Paints the image clipped to its outline.
	 *
	 * @param g    the graphics to paint to; the transform leads to its coordinates
	 * @param high {@code true} to paint the full-size image whatever the scale
	 */
	public void paint(Graphics2D g, boolean high) {
		// The image clips to the outline itself, and the outline is given in image coordinates.
		image.paint(g, transform, shape, high);
	}
}
