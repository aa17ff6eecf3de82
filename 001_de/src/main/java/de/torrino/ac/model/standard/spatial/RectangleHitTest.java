/*
 * Records, without painting, whether anything drawn touches a fixed rectangle. Each draw call
 * tests its geometry against the bounds and sets a flag that stays set until reset clears it.
 * Lines go through Line2D, polylines through a closable shape tested by area or as an outline,
 * rays through ClipUtils.clipRay, and shapes are placed by their own transform, filled ones tested
 * by area and unfilled ones flattened and checked segment by segment. Callers draw the geometry,
 * read isIntersected, then reset before the next test.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.AwtPoint2D;
import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.ClosableShape;
import unnamed.DrawableShape;
import unnamed.Geometry;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.Transform3D;
import unnamed.Vec3;

public class RectangleHitTest implements SpatialPainter {
	
	private final Rectangle2D bounds;
	private final double tolerance;
	
	/**
	 * Set by any draw call that hits; no draw call clears it, so one hit among many calls is
	 * enough.
	 */
	private boolean intersected = false;
	
	public RectangleHitTest(Rectangle2D bounds) {
		this.bounds = bounds;
		// Five percent of the rectangle's diagonal, used as the flatness when curved outlines are
		// broken into segments; for a 30 by 40 rectangle the diagonal is 50 and the tolerance 2.5,
		// so smaller rectangles get finer approximations.
		this.tolerance = 0.05 * Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight());
	}
	
	public Rectangle2D getBounds() {
		return bounds;
	}
	
	@Override
	public void drawLine(Point2 start, Point2 end, Color colour, double thickness) {
		if (new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY()).intersects(bounds)) {
			intersected = true;
		}
	}

	@Override
	public void drawPolyline(List<? extends Point2> points, Color colour, double thickness, PolylineDrawType type) {
		// The shape is closed only for filled types; fillable types get their winding rule and an
		// area test, the others go through intersects2.
		final ClosableShape hitTestShape = ClipUtils.createClosable(points.size());
		for (Point2 point : points) {
			hitTestShape.addCoordinates(point.getX(), point.getY());
		}
		if (type.isFilled())
			hitTestShape.setClosed(true);
		if (type.isFillable()) {
			hitTestShape.addVertex(type.getWindingRule());
			if (hitTestShape.intersects(bounds)) {
				intersected = true;
			}
		} else {
			if (hitTestShape.intersects2(bounds)) {
				intersected = true;
			}
		}
	}

	@Override
	public void drawRay(Point2 position, Vec3 direction, boolean reverse, Color colour, double size) {
		if (ClipUtils.clipRay(position, direction, reverse, bounds) != null) {
			intersected = true;
		}
	}

	@Override
	public void drawShape(DrawableShape<?> shape, Color colour, double weight) {
		// The shape is tested where its transform puts it.
		Shape rs = ClipUtils.transform(shape.getShape(), shape.getTransform());
		if (shape.isFilled()) {
			if (rs.intersects(bounds)) {
				intersected = true;
			}
		} else {
			// The cheap bounding-box overlap test comes first; only when it passes is the outline
			// walked, and only its segments are tested, not the area it encloses.
			Rectangle2D sb = rs.getBounds2D();
			if (ClipUtils.overlaps(sb, bounds)) {
				// bounds overlap: test the flattened outline segment by segment
				AwtPoint2D firstContourPoint = new AwtPoint2D();
				AwtPoint2D currentPoint = new AwtPoint2D();
				double[] pathElement = new double[2];
				final double flatness = tolerance;
				// A null transform makes getPathIterator return the coordinates of rs unchanged;
				// the flatness turns curves into straight SEG_LINETO pieces.
				final AffineTransform identityTranform = null;
				for (PathIterator pi = rs.getPathIterator(identityTranform, flatness); !pi.isDone(); pi.next()) {
					switch (pi.currentSegment(pathElement)) {
					case PathIterator.SEG_MOVETO:
						firstContourPoint.set (pathElement[0], pathElement[1]);
						currentPoint.set(pathElement[0],pathElement[1]);
						break;
					case PathIterator.SEG_LINETO:
						if (Geometry.lineIntersectsRectangle(
								currentPoint.x, currentPoint.y,
								pathElement[0], pathElement[1],
								bounds)){
							intersected = true;
							// break out of path iterator
							return;
						}
						currentPoint.set(pathElement[0],pathElement[1]);
						break;
					// The closing edge runs from the last point back to the contour's first point
					// and needs its own test.
					case PathIterator.SEG_CLOSE:
						if (Geometry.lineIntersectsRectangle(
								currentPoint.x, currentPoint.y,
								firstContourPoint.x, firstContourPoint.y,
								bounds)){
							intersected = true;
							// break out of path iterator
							return;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void drawImage(TransformedImage s) {
		// Colour and weight have no effect here; whether the image area or its outline is tested
		// depends on the renderable's fill flag.
		drawShape (s.createRenderable(), Color.black, Double.NEGATIVE_INFINITY);
	}

	@Override
	public boolean isSelectable() {
		// Not selectable and accept ignores text, so text never sets the hit flag.
		return false;
	}

	@Override
	public void accept(String text, Transform3D transform, Clip textBounds) {
	}

	@Override
	public void beginGroup() {
		// ignore
	}

	@Override
	public void endGroup() {
		// ignore
	}

	@Override
	public ClipResult computeLayout(Clip clipIn, Transform3D transform) {
		// Layout is clipped to the rectangle under test: inside, crossing or outside of it.
		if (clipIn.isValid()) {
			// An invalid clip skips this block and yields CLIPPED_AWAY. With bounds (0,0,10,10), a
			// transformed box from (2,2) to (4,4) is contained and gives UNCLIPPED, while one from
			// (8,8) to (12,12) only intersects and gives CLIPPED.
			final Clip box = ClipUtils.transform(transform, clipIn);
			final Point2 min = box.getMin();
			final Point2 max = box.getMax();
			final double width = max.getX() - min.getX();
			final double height = max.getY() - min.getY();
			if (this.bounds.intersects(min.getX(), min.getY(), width, height)) {
				return this.bounds.contains(min.getX(), min.getY(), width, height)
						? ClipUtils.UNCLIPPED : ClipUtils.CLIPPED;
			}
		}
		return ClipUtils.CLIPPED_AWAY;
	}

	/**
	 * @return <code>true</code> if something drawn intersected the rectangle, <code>false</code>
	 * 	if nothing drawn since the last reset intersected it.
	 * 	Note that empty shapes (or shapes with only move operations) <b>do not</b>
	 *	return a positive test result.
	 */
	public boolean isIntersected() {
		return intersected;
	}
	
	/**
	 * Must be called between independent tests because drawing never clears the flag.
	 */
	public void reset() {
		intersected = false;
	}

	@Override
	public Transform3D getDeviceTransform() {
		// Identity, since the coordinates arriving here are compared with the bounds exactly as
		// given.
		return Transform3D.IDENTITY;
	}

	@Override
	public de.torrino.util.measure.Measure getMeasure() {
		return null;
	}
	
}
