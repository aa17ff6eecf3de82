package de.torrino.ac.model.standard.spatial;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.Vector3;

/**
 * Clips a list of vertices against the clip range of a camera.
 */
class DepthRangeClipper extends ListClipBase {

  final RectCamera owner4;

  /**
   * The raw list is taken as the vertex list. Its elements must be Vector3, or the casts below
   * throw ClassCastException.
   */
  public DepthRangeClipper(final RectCamera owner, final List l) {
    super(owner, l);
    this.owner4 = owner;
  }

  /**
   * Clips the vertex list as a closed ring, one segment at a time, and returns this for chaining.
   * An empty list stays as it is.
   */
  public DepthRangeClipper clipPoints() {
    // The vertices are kept as they are when no clip plane is active.
    if (!this.owner4.closed && !this.owner4.clipEnabled)
      return this;  // nothing to do - not clipping.
    final ClipInterval paramRange = new ClipInterval();
    List pointList = this.vertices;

    boolean ptsChanged = false;

    if (!pointList.isEmpty()) {
      // The input list is never changed in place. The result is built here and only appended to.
      final List newList = new LinkedList();
      // lastPt starts at the final vertex, so the first segment handled is the closing segment
      // from the last vertex back to the first.
      Vector3 lastPt = (Vector3)pointList.get(pointList.size() - 1);
      for (Iterator iter = pointList.iterator(); iter.hasNext();) {
        final Vector3 nextPt = (Vector3)iter.next();
        // Both planes test z only, so x and y are interpolated with the same parameter as z.
        final double delZ = nextPt.z - lastPt.z;

        // The range is reset for every segment.
        paramRange.reset();
        // A segment outside either active plane adds nothing and marks the list as changed.
        if ((this.owner4.closed && !Camera.clipParameter(-delZ, lastPt.z - this.owner4.startParam, paramRange)) ||
            (this.owner4.clipEnabled && !Camera.clipParameter(delZ, -lastPt.z - 1.0, paramRange))) {
          // Segment lies entirely outside the clip range.
          ptsChanged = true;
        }
        else {
          // A segment that enters the range partway contributes its entry point.
          if (paramRange.minParam > 0.0) {
            newList.add(new Vector3(
                lastPt.x + paramRange.minParam * (nextPt.x - lastPt.x),
                lastPt.y + paramRange.minParam * (nextPt.y - lastPt.y),
                lastPt.z + paramRange.minParam * delZ));
            ptsChanged = true;  // since we added a point...
          }
          // The exit point replaces nextPt. Example: lastPt.z=0, nextPt.z=-4, maxParam=0.5 adds a
          // point at z=-2.
          if (paramRange.maxParam < 1.0) {

            // Adjust the end of the line.
            newList.add(new Vector3(
                lastPt.x + paramRange.maxParam * (nextPt.x - lastPt.x),
                lastPt.y + paramRange.maxParam * (nextPt.y - lastPt.y),
                lastPt.z + paramRange.maxParam * delZ));
            // The end was moved, so the result differs from the input.
            ptsChanged = true;
          }
          else
            newList.add(nextPt);
        }
        // The unclipped nextPt is carried forward, so the next segment starts from the original
        // vertex.
        lastPt = nextPt;
      }
      pointList = newList;
    }


    // Only replace the vertices if clipping changed something.
    if (ptsChanged) {
      // If nothing changed, newList is discarded and the original vertices are kept.
      this.vertices = pointList;
    }

    return this;
  }
}
