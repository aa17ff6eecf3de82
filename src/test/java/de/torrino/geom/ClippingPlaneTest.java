/*
 * Tests a ClippingPlane through the origin with normal +z, where the kept side is z ≤ 0. A ray
 * starting at z = 1 and heading along +z is clipped to null. Segments that cross z = 0 are cut at
 * the plane, whichever way they run.
 */
package de.torrino.geom;

import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ClippingPlaneTest {

  @Test
  void rayStartingOutsideAndPointingAwayIsClippedAway() {
    final ClippingPlane plane = new ClippingPlane(new Point3D(0, 0, 0), new Vector3D(0, 0, 1));
    assertNull(plane.clipRay(new Point3D(0, 0, 1), new Vector3D(0, 0, 1), false));
  }

  @Test
  void segmentCrossingThePlaneKeepsItsInsidePart() {
    final ClippingPlane plane = new ClippingPlane(new Point3D(0, 0, 0), new Vector3D(0, 0, 1));
    // The segment from z = -1 to z = 3 is kept up to the point where it leaves the kept side, so
    // its end lies at z = 0.
    final Line3D leaving = plane.clipLine(new Point3D(0, 0, -1), new Point3D(0, 0, 3)).iterator().next();
    assertEquals(0, leaving.getEnd().getZ(), 1e-12);
    // Run in reverse, the kept piece starts where the segment enters at z = 0.
    final Line3D entering = plane.clipLine(new Point3D(0, 0, 3), new Point3D(0, 0, -1)).iterator().next();
    assertEquals(0, entering.getStart().getZ(), 1e-12);
  }
}
