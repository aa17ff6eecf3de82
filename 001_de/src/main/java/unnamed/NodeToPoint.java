package unnamed;

/**
 * A simple converter that produces a new point for each hull node.
 */
final class NodeToPoint implements Converter<ModelEvent, HullNode> {
	@Override
	public ModelEvent apply(HullNode hullNode) {
		// Maps node x to x and node y to y. The chain links are not carried over.
		return new Point22(hullNode.x, hullNode.y);
	}
}
