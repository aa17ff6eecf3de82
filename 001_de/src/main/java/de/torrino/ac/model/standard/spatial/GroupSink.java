package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.Document;

import unnamed.Transform3D;

/**
 * A sink adding the nodes to a group.
 */
class GroupSink implements Sink {
	private final Sink parent;
	private final Document document;
	private final NodeGroup group;
	private final boolean plain;

	/**
	 * Creates the sink of the top group of a drawing.
	 *
	 * @param document the drawing
	 * @param group    the group receiving the nodes
	 */
	GroupSink(final Document document, final NodeGroup group) {
		this.parent = null;
		this.document = document;
		this.group = group;
		// The top sink never reports its nodes as shared.
		this.plain = false;
	}

	/**
	 * Creates the sink of a group nested in the group of another sink.
	 *
	 * @param parent the sink of the enclosing group
	 * @param group  the group receiving the nodes
	 * @param plain  whether the nodes are shared, see {@link #isPlain()}
	 */
	GroupSink(final Sink parent, final NodeGroup group, final boolean plain) {
		this.parent = parent;
		this.document = parent.getDocument();
		this.group = group;
		this.plain = plain;
	}

	@Override
	public void accept(final Node node) {
		// Null nodes are dropped, so a conversion that yields nothing can be passed straight in.
		if (node != null)
			this.group.addChild(node);
	}

	@Override
	public boolean isPlain() {
		return this.plain;
	}

	@Override
	public Transform3D getTransform() {
		// The transform chains the group contexts from the top down. It is the parent's transform
		// times this group's context, and the top sink uses its own context only.
		return this.parent == null ? this.group.getContext() : this.parent.getTransform().multiply(this.group.getContext());
	}

	@Override
	public Document getDocument() {
		return this.document;
	}
}
