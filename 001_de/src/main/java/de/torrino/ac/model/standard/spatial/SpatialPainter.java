package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Measure;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * The device the nodes of the spatial model draw to: lines, polylines, rays, shapes, images and
 * texts in model coordinates.
 *
 * @see StatefulDrawTarget
 */
public interface SpatialPainter {
	/**
	 * A painter which draws nothing; its transform is the identity.
	 */
	SpatialPainter DEFAULT = new RectangleHitFilter(new Rectangle2D.Double(-0.5 * Double.MAX_VALUE, -0.5 * Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE));


	/**
	 * Draws a line.
	 *
	 * @param start  start point
	 * @param end    end point
	 * @param colour line colour
	 * @param weight line width
	 */
	void drawLine(Point2 start, Point2 end, Color colour, double weight);

	/**
	 * Draws a polyline.
	 *
	 * @param points the vertices
	 * @param colour line colour
	 * @param weight line width
	 * @param type   open, closed or filled
	 */
	void drawPolyline(List<? extends Point2> points, Color colour, double weight, PolylineDrawType type);

	/**
	 * Draws a ray or an infinite line.
	 *
	 * @param position  the base point
	 * @param direction the direction
	 * @param infinite  {@code true} for a line infinite in both directions, {@code false} for a ray
	 * @param colour    line colour
	 * @param weight    line width
	 */
	void drawRay(Point2 position, Vec3 direction, boolean infinite, Color colour, double weight);

	/**
	 * Draws a shape.
	 *
	 * @param shape  the shape with its transform
	 * @param colour line or fill colour
	 * @param weight line width
	 */
	void drawShape(DrawableShape<?> shape, Color colour, double weight);

	/**
	 * Draws an image.
	 *
	 * @param image the image with its clip shape and transform
	 */
	void drawImage(TransformedImage image);

	/**
	 * Tells whether this painter takes texts through {@link #accept(String, Transform3D, Clip)}.
	 *
	 * @return {@code true} if texts are collected
	 */
	boolean isSelectable();

	/**
	 * Hands over a text with its placement and bounds.
	 *
	 * @param text      the text
	 * @param transform the text transform
	 * @param bounds    the text bounds
	 */
	void accept(String text, Transform3D transform, Clip bounds);

	/**
	 * Starts a group of elements which are drawn together, e.g. the glyphs of a text.
	 */
	void beginGroup();

	/**
	 * Ends the group started by {@link #invalidate()}.
	 */
	void endGroup();

	/**
	 * Tests an area against the area this painter draws to.
	 *
	 * @param bounds    the area
	 * @param transform the transform applied to the area
	 * @return whether the area is drawn whole, clipped or not at all
	 */
	ClipResult computeLayout(Clip bounds, Transform3D transform);

	/**
	 * Returns the transform from model coordinates to device coordinates.
	 *
	 * @return the device transform
	 */
	Transform3D getDeviceTransform();

	/**
	 * Returns the length of one line weight unit on the device, or {@code null}.
	 *
	 * @return the line weight unit
	 */
	Measure getMeasure();
}
