/*
 * Draws every call through the current transform kept by AbstractTransformDrawer and forwards the
 * result to a delegate painter, while text goes, combined with the current transform, to an
 * optional ShapeSink. The public constructors wrap the PaintTarget in a TransformedDrawer with the
 * identity transform, or use SpatialPainter.DEFAULT when it is null, and then push the initial
 * transform so it applies from the first call. wrap builds a nested drawer on a new delegate that
 * keeps the same text sink. Layout requests reach the delegate with the current transform combined
 * into the caller's transform.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.DrawableShape;
import unnamed.PolylineDrawType;
import unnamed.Point2;
import unnamed.ShapeSink;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A drawer aware of text labels. This works like a standard transform drawer, applying the current transform
 * to all drawing operations.
 * Text is passed with the current {@link Transform3D transform} applied to an optional text sink.
 *
 */
public class TextAwareDrawer extends AbstractTransformDrawer {

	/**
	 * May be null; then isSelectable reports false and accept must not be called, as the assert
	 * there shows.
	 */
	private final ShapeSink textSink;
	
	public TextAwareDrawer(PaintTarget delegate, Transform3D initialTransform) {
		this (delegate,initialTransform,null);
	}
	
	public TextAwareDrawer(PaintTarget delegate, Transform3D initialTransform, ShapeSink textSink) {
		super(delegate != null ? new TransformedDrawer(delegate, Transform3D.IDENTITY) : SpatialPainter.DEFAULT);
		// Pushed after the superclass is set up so the initial transform is current for every
		// later drawing call.
		pushTransform (initialTransform);
		this.textSink = textSink;
	}

	private TextAwareDrawer(TextAwareDrawer base, SpatialPainter delegate) {
		super (base, delegate);
		// The nested drawer hands text to the same sink as its base.
		this.textSink = base.textSink;
	}
	
	@Override
	protected boolean acceptLine(Point2 start, Point2 end, Color colour, double thickness) {
		final Transform3D transform = getCurrentTransform();
		// paint lines
		delegate.drawLine(transform.transform(start), transform.transform(end), colour, thickness);
		return true;
	}

	@Override
	protected boolean acceptPolyline(List<? extends Point2> points, Color colour, double thickness, PolylineDrawType type) {
		final Transform3D transform = getCurrentTransform();
		// paint polylines
		List<Point2> newPoints = new ArrayList<Point2>(points.size());
		for (Point2 point : points) {
			newPoints.add(transform.transform(point));
		}
		delegate.drawPolyline(newPoints, colour, thickness, type);
		return true;
	}

	@Override
	protected boolean acceptCurve(Point2 postion, Vec3 direction, boolean mirror, Color colour, double size) {
		// Both the anchor and the direction go through the current transform, so the ray keeps its
		// orientation relative to the drawn geometry.
		final Transform3D transform = getCurrentTransform();
		// pass the result to the delegate
		delegate.drawRay(
				transform.transform(postion), 
				transform.transform(direction), 
				mirror, colour, size);
		return true;
	}

	@Override
	protected boolean acceptShape(DrawableShape<?> shape, Color colour, double thickness) {
		// The shape itself is not drawn; its transformed counterpart from transformed() goes to
		// the delegate.
		DrawableShape<?> newShape = shape.transformed(getCurrentTransform());
		delegate.drawShape(newShape, colour, thickness);
		return true;
	}

	@Override
	protected boolean acceptItem(TransformedImage item) {
		delegate.drawImage(item.transformedBy (getCurrentTransform()));
		return true;
	}

	@Override
	public boolean isSelectable() {
		// if we are able to collect text we can be selected (in principle)
		return this.textSink != null;
	}

	@Override
	public void accept(String text, Transform3D transform, Clip textBounds) {
		assert textSink != null;
		// The text transform is combined with the current transform, the current one on the left
		// of multiply, so text lands where the surrounding geometry does.
		textSink.accept(text, getCurrentTransform().multiply(transform), textBounds);
	}

	@Override
	public Rectangle2D getExtent() {
		// no known extent
		return null;
	}

	@Override
	public void beginGroup() {
		delegate.beginGroup();
	}

	@Override
	public void endGroup() {
		delegate.endGroup();
	}

	@Override
	public ClipResult computeLayout(Clip clipIn, Transform3D transform) {
		// Uses the same combination as accept, so the delegate lays out the clip in the
		// coordinates the text would be drawn in.
		return delegate.computeLayout(clipIn, getCurrentTransform().multiply(transform));
	}

	@Override
	public Transform3D getTransform() {
		return getCurrentTransform();
	}

	@Override
	public StatefulDrawTarget wrap(SpatialPainter delegate) {
		// Only the delegate changes; the text sink comes from this drawer through the private
		// constructor.
		return new TextAwareDrawer(this, delegate);
	}

}
