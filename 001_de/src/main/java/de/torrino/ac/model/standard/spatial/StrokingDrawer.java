package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.List;

import unnamed.AffineTransform2D;
import unnamed.Clip;
import unnamed.GeometryRenderer;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.ClosableShape;
import unnamed.Collections2;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.ShapeSink;
import unnamed.StrokeCache;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;

/**
 * A spatial target that approximates strokes with a positive weight as filled objects.
 *
 */
public class StrokingDrawer implements SpatialPainter {

	/**
	 * One stroke provider is reused for every weighted line.
	 */
	private final StrokeCache stroker = new StrokeCache ();
	private final double strokeWidthScale;
	private final GeometryRenderer graphics;
	private final ShapeSink pen;
	
	/**
	 * Creates a stroking drawer targeting a simple graphics object.
	 * @param g the graphics target
	 */
	public StrokingDrawer(GeometryRenderer g) {
		// The text sink is looked up from the graphics target and may be null.
		this(g, Collections2.lookup (ShapeSink.class, g));
	}
	
	/**
	 * Creates a stroking drawer targeting a simple graphics object.
	 * @param g the graphics target
	 * @param strokeWidthScale stroke weight correction (the multiplicator is applied to the
	 * 	weights of the strokes painted)
	 */
	public StrokingDrawer(GeometryRenderer g, double strokeWidthScale) {
		this(g, Collections2.lookup (ShapeSink.class, g), strokeWidthScale);
	}
	
	/**
	 * Creates a stroking drawer targeting a simple graphics object.
	 * @param g the graphics target
	 * @param pen a listener for text items, may be <code>null</code>
	 */
	public StrokingDrawer(GeometryRenderer g, ShapeSink pen) {
		this(g, pen, 1.0);
	}
	
	/**
	 * Creates a stroking drawer targeting a simple graphics object.
	 * @param g the graphics target
	 * @param pen a listener for text items, may be <code>null</code>
	 * @param strokeWidthScale stroke weight correction (the multiplicator is applied to the
	 * 	weights of the strokes painted)
	 */
	public StrokingDrawer(GeometryRenderer g, ShapeSink pen, double strokeWidthScale) {
		graphics = g;
		this.pen = pen;
		this.strokeWidthScale = strokeWidthScale;
	}

	@Override
	public void drawLine(Point2 start, Point2 end, Color colour, double thickness) {
		final double adjustedWeight = thickness * strokeWidthScale;
		final Line2D.Double line = new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY());
		// A positive weight is drawn as the filled outline of a stroke. A weight of zero or less
		// is drawn as a hairline.
		if (adjustedWeight  > 0) {
			graphics.draw(stroker.strokeFor (adjustedWeight).createStrokedShape (line), colour, true);
		} else {
			graphics.draw(line, colour, false);
		}
	}

	@Override
	public void drawPolyline(List<? extends Point2> points, Color colour, double thickness, PolylineDrawType type) {
		final double adjustedWeight = thickness * strokeWidthScale;
		final ClosableShape polyLine = ClipUtils.createClosable(points.size());
		for (Point2 point : points) {
			polyLine.addCoordinates(point.getX(), point.getY());
		}
		// Every type except DrawOpen closes the polyline.
		polyLine.setClosed(type != PolylineDrawType.DrawOpen);
		final boolean fill = type.isFillable();
		// A fillable polyline is always filled and never stroked, whatever its weight.
		if (!fill && adjustedWeight  > 0) {
			graphics.draw(stroker.strokeFor(adjustedWeight).createStrokedShape (polyLine), colour, true);
		} else {
			if (fill) {
				polyLine.addVertex(type.getWindingRule());
			}
			graphics.draw(polyLine, colour, fill);
		}
	}

	@Override
	public void drawRay(Point2 position, Vec3 direction, boolean reverse, Color colour, double size) {
		graphics.drawLine(
				Transforms.asPoint2D(position), 
				Transforms.asVector2Of(direction), 
				reverse, colour);
	}

	@Override
	public void drawShape(DrawableShape<?> shape, Color colour, double weight) {
		final double adjustedWeight = weight * strokeWidthScale;
		// The shape is drawn where its transform puts it.
		final Shape deviceShape = ClipUtils.transform(shape.getShape(), shape.getTransform());
		// Filled shapes ignore the weight. Only outline shapes with a positive adjusted weight are
		// widened.
		if (!shape.isFilled() && adjustedWeight  > 0) {
			// outline shape
			graphics.draw(
					stroker.strokeFor(adjustedWeight).createStrokedShape(deviceShape), 
					colour,
					true);
		} else {
			graphics.draw(deviceShape, colour, shape.isFilled());
		}
	}

	@Override
	public void drawImage(TransformedImage s) {
		graphics.fill(s.getImage(), s.getShape(), new AffineTransform2D (s.getTransform ()));
	}

	@Override
	public boolean isSelectable() {
		// Text can only be accepted when a text sink exists. Callers should check this before
		// calling accept.
		return pen != null;
	}

	@Override
	public void accept(String text, Transform3D transform, Clip textBounds) {
		assert pen != null;
		pen.accept(text, transform, textBounds);
	}

	@Override
	public void beginGroup() {
		// invalidate and clearCache map onto beginning and ending a graphics pass.
		graphics.begin();
	}

	@Override
	public void endGroup() {
		graphics.end();
	}

	@Override
	public ClipResult computeLayout(Clip clipIn, Transform3D transform) {
		return ClipUtils.UNCHANGED;
	}

	@Override
	public Transform3D getDeviceTransform() {
		return Transform3D.IDENTITY;
	}

	@Override
	public de.torrino.util.measure.Measure getMeasure() {
		return null;
	}

}
