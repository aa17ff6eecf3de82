package unnamed;

import java.awt.Shape;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Tools for path processing.
 */
public class PathUtils {

	/**
	 * Shared with SweepEdge, so edge endpoints and the sweep use the same y-then-x order.
	 */
	static final Comparator<SweepPoint> positionOrder = new YXComparator();

	/**
	 * Pick segments from every contour of the shape.
	 *
	 * @param source a shape to flatten.
	 * @param relativePrecision flatness relative to the diagonal of the shape bounds.
	 * @return a flattened variant of the shape.
	 */
	public static ClosableShape[] flatten(
			final Shape source, final double relativePrecision) {

		// Zero and negative values are rejected, because the flatness passed on must be positive.
		if (relativePrecision <= 0) {
			throw new IllegalArgumentException("relativePrecision must be a positive number");
		}

		// Scale the flatness by the diagonal of the bounds, if there are any:
		final Rectangle2D bbox = source.getBounds2D();
		final double d = bbox.getWidth();
		final double d1 = bbox.getHeight();
		// Flatness is the bounds diagonal times relativePrecision: a 300 by 400 box at 1e-4 gives
		// 500 * 1e-4 = 0.05. A box with no extent uses relativePrecision as an absolute flatness.
		final PathIterator iterator =
			( d > 0    || d1 > 0    )
				? source.getPathIterator(null, Math.sqrt(d * d + d1 * d1) * relativePrecision)
				: source.getPathIterator(null, relativePrecision);

		// A flattening iterator yields only MOVETO, LINETO and CLOSE, each using at most one
		// point, so two slots suffice.
		final double[] coordinates = new double[2];
		final Collection<ClosableShape> contours = new LinkedList<ClosableShape>();
		ClosableShape currentPolygon = null;

		while ( !iterator.isDone() ) {

			switch (iterator.currentSegment(coordinates)) {
				case PathIterator.SEG_CLOSE:
					if ( currentPolygon == null ) {
						throw new IllegalPathStateException("close w/o moveto");
					}
					currentPolygon.setClosed(true);
					break;
				case PathIterator.SEG_MOVETO:
					if ( currentPolygon != null ) {
						currentPolygon.clear();
					}
					currentPolygon = new MutableFlag();
					currentPolygon.addCoordinates(coordinates[0], coordinates[1]);
					// The contour is listed at its MOVETO, so it is kept even if no LINETO
					// follows.
					contours.add(currentPolygon);
					break;
				case PathIterator.SEG_LINETO:
					if(currentPolygon == null) {
						throw new IllegalPathStateException("lineto w/o moveto");
					}
					currentPolygon.addCoordinates(coordinates[0], coordinates[1]);
					break;
				// Curve segments do not come from a flattening iterator. Any other type is
				// skipped.
				default:
					break;
			}

			// Advance only after the current segment has been handled.
			iterator.next();
		}

		if (currentPolygon != null) {
			currentPolygon.clear();
		}

		return contours.toArray(new ClosableShape[contours.size()]);
	}

	/**
	 * Pick segments from every contour of the shape.
	 *
	 * @param source a shape to flatten.
	 * @return a flattened variant of the shape.
	 */
	public static ClosableShape[] flatten(final Shape source) {
		return flatten(source, 1e-4);
	}

	/**
	 * Check whether polygons intersect.
	 *
	 * @param p1 first of the polygons to check.
	 * @param p2 second polygon to check for intersection.
	 * @param check_edges whether to treat the polygons as closed.
	 * @return <strong>true</strong>, if any edge of one polygon intersects with any edge of another.
	 */
	public static boolean polygonsIntersect(
			final Contour p1, final Contour p2, final boolean check_edges) {

		// With fewer than two vertices there is no edge. Disjoint bounds cannot intersect, so the
		// sweep is skipped.
		if (p1.size() > 1 && p2.size() > 1 &&
			p1.getBounds2D().intersects(p2.getBounds2D())) {

			// Points of both polygons, sorted by y, then x:
			final List<SweepPoint> segments = segmentsOf(p1, check_edges);
			segments.addAll(segmentsOf(p2, check_edges));
			// Sorting puts points in sweep order, smallest y first and then smallest x.
			Collections.sort(segments, positionOrder);

			// Sweep over the points: edges starting at a point are checked against
			// the active edges and activated, edges ending there are deactivated.

			final List<SweepEdge> activeEdges = new LinkedList<SweepEdge>();

			for (final SweepPoint currentSegment : segments) {
				// Push the edges that start at this point:

				for (final SweepEdge edge2 : currentSegment.getBelowEdges()) {
					for (final SweepEdge activeEdge : activeEdges) {
						// Crossings between edges of the same polygon are ignored. Only a crossing
						// between p1 and p2 counts.
						if(edge2.intersection(activeEdge) != null &&
							activeEdge.getPolygon() != edge2.getPolygon()) {
							return true;
						}
					}
					// The edge becomes active after it is tested, so it is never compared with
					// itself.
					activeEdges.add(edge2);
				}

				for (final SweepEdge edge2 : currentSegment.getAboveEdges()) {
					// Ending edges are removed after the starting edges are tested, so edges
					// meeting at this point are still compared.
					activeEdges.remove(edge2);
				}
			}
		}

		return false;
	}

	private static List<SweepPoint> segmentsOf(final Contour polygon, final boolean close) {
		return buildSegments(polygon.getPoints(), polygon, close);
	}

	private static List<SweepPoint> buildSegments(final Point2D[] points,
												  final Contour owner, final boolean explicitClose) {

		final List<SweepPoint> segments = new LinkedList<SweepPoint>();
		for(int i = 0; i < points.length; i++) {
			segments.add(new SweepPoint(owner, i, points[i]));
		}
		// Needs at least one point. polygonsIntersect calls this only after checking size() > 1.
		final SweepPoint startPoint = segments.get(0);
		SweepPoint previous = startPoint;

		// The loop runs one step past the last point to add the closing edge back to the start,
		// then stops when previous returns to startPoint.
		for (final Iterator<SweepPoint> iterator = segments.iterator();
			 iterator.hasNext() || previous != startPoint; ) {
			// If already on last point, then loop around to the start:
			final SweepPoint current1 = iterator.hasNext()
				? iterator.next()
				: (explicitClose || owner.isClosed())
					? startPoint
					: null;

			// Open path: no closing edge is added.
			if(current1 == null) break;

			final SweepEdge e = new SweepEdge(previous, current1);

			// Each point is linked to the edge on both sides, giving the sweep the edges that
			// start and end there.
			previous.setRightEdge(e);
			current1.setLeftEdge(e);

			previous = current1;
		}
		return segments;
	}
}
