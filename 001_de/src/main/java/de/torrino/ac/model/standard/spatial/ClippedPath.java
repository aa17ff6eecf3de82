package de.torrino.ac.model.standard.spatial;

import java.util.LinkedList;
import java.util.List;

import unnamed.Point2;
import unnamed.Vector3;

/**
 * A vertex list clipped in Z.
 *
 */
class ClippedPath extends ListClipBase {

	final FlatPerspectiveModel owner;
	
	/**
	 * Constructs a new clipped path holder.
	 * @param owner the owning model
	 * @param vertexList the path vertices
	 */
	public ClippedPath(FlatPerspectiveModel owner, List<? extends Point2> vertexList) {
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
		List<Vector3> source = vertices;
		if (!source.isEmpty()) {
			List<Vector3> out = new LinkedList<Vector3>();
			// Starting from the last vertex treats the path as closed, so the segment from last to
			// first vertex is clipped too.
			Vector3 prev = source.get(source.size() - 1);
			for (Vector3 next : source) {
				double deltaZ = next.z - prev.z;
				// The interval is reused for every segment and must be reset, or one segment's
				// limits would narrow the next.
				ci.reset();
				// The first test keeps the part of the segment on the inner side of the owner's Z
				// offset; false means the whole segment lies outside.
				if (Camera.clipParameter(- deltaZ, prev.z + owner.startParam, ci)) {
					// With capping on, a second test against the opposite limit narrows the same
					// interval further.
					if (owner.clipEnabled && !Camera.clipParameter(deltaZ, -prev.z - 1, ci)) {
						/* point(s) removed */
						modified = 1;
					} else {
						// The interval is a fraction of the segment, so 0.25 gives a point a
						// quarter of the way from prev to next.
						if (ci.minParam > 0.0) {
							/* clipped start point */
							out.add(new Vector3(
									prev.x + ci.minParam * (next.x - prev.x),
									prev.y + ci.minParam * (next.y - prev.y),
									prev.z + ci.minParam * deltaZ));
							modified = 1;
						}
						// Below 1 the segment leaves the range before reaching next, so the cut
						// point replaces it.
						if (ci.maxParam < 1.0) {
							/* clipped end point */
							out.add(new Vector3(
									prev.x + ci.maxParam * (next.x - prev.x),
									prev.y + ci.maxParam * (next.y - prev.y),
									prev.z + ci.maxParam * deltaZ));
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
