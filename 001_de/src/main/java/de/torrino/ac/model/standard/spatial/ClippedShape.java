package de.torrino.ac.model.standard.spatial;

import java.util.List;

import unnamed.DrawableShape;

/**
 * A {@link DrawableShape} clipped in Z.
 *
 */
class ClippedShape extends PathBase {

	final FlatPerspectiveModel owner;

	public ClippedShape(FlatPerspectiveModel owner, DrawableShape shape) {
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
		if (this.contours == null) return this;
		List<List<PathNode>> mustCap = PerspectiveModel.clipAxisCOffset(this.contours, owner.startParam);
		// Capping clips the already offset-clipped shape again against the opposite limit.
		if (owner.clipEnabled) {
			mustCap = PerspectiveModel.clipAxisCLimit(mustCap);
		}
		this.contours = mustCap;
		return this;
	}
}
