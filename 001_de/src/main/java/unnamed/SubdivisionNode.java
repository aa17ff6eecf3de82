package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the subdivision of a curve into points: the parameter of the point on the curve, the
 * point itself, and the next node along the curve.
 */
final class SubdivisionNode {
	/**
	 * The curve parameter of this node.
	 */
	final double parameter;
	/**
	 * The point of the curve at the parameter.
	 */
	final Vector3 point;
	/**
	 * The next node along the curve, {@code null} at the end.
	 */
	SubdivisionNode next;

	/**
	 * next starts as null, so a new node ends its chain until it is linked.
	 */
	SubdivisionNode(double parameter, Vector3 point) {
		this.parameter = parameter;
		this.point = point;
	}

	/**
	 * Inserts a node right after this one.
	 *
	 * @param node the node to insert
	 */
	void linkNext(SubdivisionNode node) {
		// The node takes over the old next first; reversing these two lines would cut off the rest
		// of the chain.
		node.next = next;
		next = node;
	}

	/**
	 * Returns the points from this node along the chain to its end.
	 *
	 * @return the points in chain order
	 */
	Vector3[] toPoints() {
		final List<Vector3> points = new ArrayList<>();
		for (SubdivisionNode node = this; node != null; node = node.next) {
			points.add(node.point);
		}
		// A node without next gives a one-element array.
		return points.toArray(new Vector3[0]);
	}
}
