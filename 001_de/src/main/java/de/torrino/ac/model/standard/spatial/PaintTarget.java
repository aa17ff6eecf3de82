package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.util.List;

import unnamed.Clip;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A drawing target.
 *
 */
public interface PaintTarget {

	/**
	 * Draw a simple line from one point to another point.
	 *
	 * @param start the start of the line
	 * @param end the end of the line
	 * @param t the transform to use
	 * @param colour colour of the resulting line
	 * @param penWidth width (pen size) of the resulting line
	 */
	public void drawLine(Point2 start, Point2 end, Transform3D t, Color colour, double penWidth);

	/**
	 * Draw a complex path.
	 * @param path a list of points
	 * @param t the transform geometry
	 * @param lineColour the colour to use
	 * @param penWidth the pen width
	 * @param type the drawing style
	 */
	public void drawPath(List<? extends Point2> path, Transform3D t, Color lineColour, double penWidth, PolylineDrawType type);

	/**
	 * Draw a point marker.
	 *
	 * @param start	the start of the line
	 * @param size	the size of the marker in world coordinates
	 * @param line	{@code true} if symbol is line base {@code false} if filled base
	 * @param colour	colour of the marker
	 * @param penWidth  width (pen size) for drawing the figure.
	 */
	public void drawMarker(Point2 start, Vec3 size, boolean line, Color colour, double penWidth);

	/**
	 * Draw a vector path.
	 *
	 * @param shape the shape to draw
	 * @param colour line colour
	 * @param penWidth  width (pen size) for drawing.
	 */
	public void drawShape(DrawableShape<?> shape, Color colour, double penWidth);

	/**
	 * Draw text to the target.
	 *
	 * @param text the text to draw
	 * @param transform the geometry transform
	 */
	public void drawText(TransformedImage text, Transform3D transform);

	/**
	 * Start drawing.
	 */
	public void begin();

	/**
	 * Finish drawing.
	 */
	public void end();

	/**
	 * Clip an object with the given bounding box.
	 *
	 * @param transform transform geometry
	 * @param clip the geometry clip
	 * @return whether the box is clipped
	 */
	public boolean isClippedBy(Transform3D transform, Clip clip);
}
