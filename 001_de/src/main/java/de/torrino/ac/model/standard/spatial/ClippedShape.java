package de.torrino.ac.model.standard.spatial;

import unnamed.DrawableShape;

/**
 * A {@link DrawableShape} clipped in Z.
 *
 */
class ClippedShape extends PathBase {

	final OrthographicModel owner;

	public ClippedShape(OrthographicModel owner, DrawableShape shape) {
		super(owner, shape);
		this.owner = owner;
	}

	/**
	 * Clips the shape against the owner's Z offset and, if capping is enabled, against the opposite limit.
	 * Does nothing if there is no shape.
	 * @return this shape
	 */
	public ClippedShape normalize() {
		// Without a shape there is nothing to clip, and this returns unchanged.
		if (this.shape == null) return this;
		DrawableShape mustCap = PerspectiveModel.clipShape(this.shape, owner.offset);
		// Capping clips the already offset-clipped shape again against the opposite limit.
		if (owner.capEnabled) {
			mustCap = PerspectiveModel.clipAxisCLimit(mustCap);
		}
		this.shape = mustCap;
		return this;
	}
}
