package de.torrino.ac.model.standard.spatial;

import java.util.LinkedList;
import java.util.List;

import unnamed.MutablePoint3D;

/**
 * A vertex list clipped in Z.
 *
 */
class ClippedPath extends ListClipBase {

	final OrthographicModel owner;
	
	/**
	 * Constructs a new clipped path holder.
	 * @param owner the owning model
	 * @param vertexList the path vertices
	 */
	public ClippedPath(OrthographicModel owner, List<? extends MutablePoint3D> vertexList) {
		super(owner, vertexList);
		this.owner = owner;
	}

	/**
	 * Clips the path against the owner's Z offset and, if capping is enabled, against the opposite limit.
	 * @return this path
	 */
	public ClippedPath clip() {
		final ClipInterval ci = new ClipInterval();
		int modified = 0;
		// When nothing is removed or cut, the original list stays in place, so callers still see
		// the same vertex list instance.
		List<? extends MutablePoint3D> source = vertices;
		if (!source.isEmpty()) {
			List<MutablePoint3D> out = new LinkedList<MutablePoint3D>();
			// Starting from the last vertex treats the path as closed, so the segment from last to
			// first vertex is clipped too.
			MutablePoint3D prev = source.get(source.size() - 1);
			for (MutablePoint3D next : source) {
				double deltaZ = next.z - prev.z;
				// The interval is reused for every segment and must be reset, or one segment's
				// limits would narrow the next.
				ci.reset();
				// The first test keeps the part of the segment on the inner side of the owner's Z
				// offset; false means the whole segment lies outside.
				if (Camera.clipRange(- deltaZ, prev.z + owner.offset, ci)) {
					// With capping on, a second test against the opposite limit narrows the same
					// interval further.
					if (owner.capEnabled && !Camera.clipRange(deltaZ, -prev.z - 1, ci)) {
						/* point(s) removed */
						modified = 1;
					} else {
						// The interval is a fraction of the segment, so 0.25 gives a point a
						// quarter of the way from prev to next.
						if (ci.min > 0.0) {
							/* clipped start point */
							out.add(new MutablePoint3D(
									prev.x + ci.min * (next.x - prev.x),
									prev.y + ci.min * (next.y - prev.y),
									prev.z + ci.min * deltaZ));
							modified = 1;
						}
						// Below 1 the segment leaves the range before reaching next, so the cut
						// point replaces it.
						if (ci.max < 1.0) {
							/* clipped end point */
							out.add(new MutablePoint3D(
									prev.x + ci.max * (next.x - prev.x),
									prev.y + ci.max * (next.y - prev.y),
									prev.z + ci.max * deltaZ));
							modified = 1;
						} else {
							/* simply add the original point to output */
							out.add(next);
						}
					}
				} else {
					/* segment completely outside the Z range */
					modified = 1;
				}
				// Each segment's end becomes the next segment's start, keeping the loop closed.
				prev = next;
			}
			source = out;
		}
		// The field is only replaced when at least one segment was cut or dropped.
		if (modified != 0) {
			vertices = source;
		}
		return this;
	}
	
}
