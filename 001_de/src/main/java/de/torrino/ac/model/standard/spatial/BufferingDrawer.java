package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.Clip;
import unnamed.ClipResult;
import unnamed.ClipUtils;
import unnamed.DrawableShape;
import unnamed.Vector3;
import unnamed.Point2;
import unnamed.Coords3D;
import unnamed.PolylineDrawType;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A drawer that applies the current transform to all drawing operations before passing
 * them to its delegate. Polyline points are kept in a reused buffer.
 *
 */
public class BufferingDrawer extends AbstractTransformDrawer {

	/**
	 * Grows as needed and is never shrunk. Only the first points.size() entries are valid for the
	 * current call.
	 */
	private List<Vector3> buffer=new ArrayList<Vector3>(256);
	
	/**
	 * Construct a new buffering drawer.
	 * @param delegate the delegated painter to wrap
	 * @param tf the master transform to apply to all delegate operations
	 */
	public BufferingDrawer(SpatialPainter delegate, Transform3D tf) {
		super(delegate, tf);
	}
	
	/**
	 * Construct a new buffering drawer, performing nested operations in the delegate.
	 * @param parent the parent drawer
	 * @param delegate the painter to draw on
	 */
	private BufferingDrawer(BufferingDrawer parent, SpatialPainter delegate) {
		super(parent, delegate);
	}
	
	@Override
	public Transform3D getTransform() {
		return getCurrentTransform ();
	}

	@Override
	protected boolean acceptLine(Point2 start, Point2 end, Color colour, double lineWeight) {
		// get the total transform
		final Transform3D tf = getTransform();
		
		delegate.drawLine(tf.transform(start), tf.transform(end), colour, lineWeight);
		
		return true;
	}

	@Override
	protected boolean acceptPolyline(List<? extends Point2> points, Color colour, double lineWeight, PolylineDrawType type) {
		// get the total transform
		final Transform3D tf = getTransform();

		int i = 0;
		for (Point2 pxyz : points) {
			Vector3 sink;
			// New entries are appended the first time an index is needed. Later calls overwrite
			// the existing points in place to avoid allocation.
			if (i >= buffer.size()) {
				sink = new Vector3(pxyz);
				buffer.add(tf.transform(sink));
			} else {
				sink = buffer.get(i);
				sink.set((Coords3D) pxyz);
			}
			tf.transformInPlace(sink);
			i++;
		}

		// The delegate gets a view of the shared buffer, so it must not keep the list after the
		// call returns.
		delegate.drawPolyline(buffer.subList(0, points.size()), colour, lineWeight, type);

		return true;
	}

	@Override
	protected boolean acceptCurve(Point2 start, Vec3 normalDirection, boolean mirror, Color colour, double fontSize) {
		// get the total transform
		final Transform3D tf = getTransform();
		
		delegate.drawRay(tf.transform(start), tf.transform(normalDirection), mirror, colour, fontSize);

		return true;
	}

	@Override
	protected boolean acceptShape(DrawableShape<?> shape, Color colour, double lineWeight) {
		DrawableShape<?> copy = shape.transformed(getTransform());
		delegate.drawShape(copy, colour, lineWeight);

		return true;
	}

	@Override
	protected boolean acceptItem(TransformedImage shape) {
		delegate.drawImage(shape.transformedBy (getTransform()));
		return true;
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
		// Layout is not computed here and is deferred.
		return ClipUtils.DEFERRED;
	}

	@Override
	public Rectangle2D getExtent() {
		return null;
	}

	@Override
	public StatefulDrawTarget wrap(SpatialPainter delegate) {
		return new BufferingDrawer(this, delegate);
	}

}
