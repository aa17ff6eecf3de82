/*
 * Combines two targets into one BoundedDrawTarget: finish, isComplete and getBounds go to the
 * bounded target, while transforms, drawing, grouping, layout, measure and delegate changes go to
 * the stateful target. Not every call is forwarded, because getWeight answers 0 itself and text
 * passed to accept is dropped. Wrapping builds a new forwarder around the wrapped stateful target
 * but keeps the same bounded target, so nested drawers report completion and bounds through one
 * shared object.
 */
package de.torrino.ac.model.standard.spatial;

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
 * A bounded target that forwards the bounds calls to one bounded target and the other calls
 * to a stateful target.
 *
 */
public class ForwardingBoundedTarget implements BoundedDrawTarget {

	/**
	 * Receives every drawing, transform and layout call; its transform stack is the one seen by
	 * getTransform.
	 */
	private final StatefulDrawTarget target;
	/**
	 * Answers only the completion and bounds calls; it is shared with every forwarder made by
	 * wrap.
	 */
	private final BoundedDrawTarget boundedTarget;

	/**
	 * Constructs a new instance.
	 * @param target the target to wrap
	 * @param boundedTarget the target to forward bounds calls to
	 */
	public ForwardingBoundedTarget(StatefulDrawTarget target, BoundedDrawTarget boundedTarget) {
		this.target = target;
		this.boundedTarget = boundedTarget;
	}

	@Override
	public void finish() {
		boundedTarget.finish();
	}

	@Override
	public boolean isComplete() {
		return boundedTarget.isComplete();
	}

	@Override
	public Rectangle2D getBounds() {
		return boundedTarget.getBounds();
	}

	@Override
	public void pushTransform(Transform3D transform) {
		target.pushTransform(transform);
	}

	@Override
	public void popTransform() {
		target.popTransform();
	}

	@Override
	public Transform3D getTransform() {
		return target.getTransform();
	}

	/**
	 * Returns 0 itself instead of asking either target, so the stateful target's weight is not
	 * visible through this forwarder.
	 */
	@Override
	public double getWeight() {
		return 0;
	}

	@Override
	public int getAcceptedCount() {
		// Forwarded, so the count reflects what the stateful target accepted, not the bounded one.
		return target.getAcceptedCount();
	}

	@Override
	public void setReduceFactor(int depth) {
		target.setReduceFactor(depth);
	}

	@Override
	public boolean isPassthrough() {
		return target.isPassthrough();
	}

	@Override
	public void setPassthrough(boolean enabled) {
		target.setPassthrough(enabled);
	}

	@Override
	public void setDelegate(SpatialPainter delegate) {
		// Only the stateful target gets the new delegate; the bounded target keeps drawing
		// wherever it did before.
		target.setDelegate(delegate);
	}

	@Override
	public Rectangle2D getExtent() {
		return target.getExtent();
	}

	@Override
	public void drawLine(Point2 start, Point2 end, Color colour, double thickness) {
		target.drawLine(start, end, colour, thickness);
	}

	@Override
	public void drawPolyline(List<? extends Point2> points, Color colour, double thickness, PolylineDrawType type) {
		target.drawPolyline(points, colour, thickness, type);
	}

	@Override
	public void drawRay(Point2 anchorPosition, Vec3 direction, boolean reverse, Color colour, double thickness) {
		target.drawRay(anchorPosition, direction, reverse, colour, thickness);
	}

	@Override
	public void drawShape(DrawableShape<?> shape, Color colour, double weight) {
		target.drawShape(shape, colour, weight);
	}

	@Override
	public void drawImage(TransformedImage shape) {
		target.drawImage(shape);
	}

	// we are not selectable
	@Override
	public boolean isSelectable() {
		return false;
	}

	// ignore / do not accept
	@Override
	public void accept(String text, Transform3D transform, Clip textBounds) {}

	@Override
	public void beginGroup() {
		target.beginGroup();
	}

	@Override
	public void endGroup() {
		target.endGroup();
	}

	@Override
	public ClipResult computeLayout(Clip clip, Transform3D transform) {
		return target.computeLayout(clip, transform);
	}

	@Override
	public Transform3D getDeviceTransform() {
		return target.getDeviceTransform();
	}

	@Override
	public de.torrino.util.measure.Measure getMeasure() {
		return target.getMeasure();
	}

	@Override
	public StatefulDrawTarget wrap(SpatialPainter delegate) {
		// The stateful target wraps the new delegate and the same bounded target is passed on, so
		// finishing or reading bounds from the nested forwarder acts on the outer bounded target.
		return new ForwardingBoundedTarget(target.wrap(delegate), boundedTarget);
	}

}
