package de.torrino.geom;

import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;

class ClippingPlaneTest {

  @Test
  void rayStartingOutsideAndPointingAwayIsClippedAway() {
    final ClippingPlane plane = new ClippingPlane(new Point3D(0, 0, 0), new Vector3D(0, 0, 1));
    assertNull(plane.clipRay(new Point3D(0, 0, 1), new Vector3D(0, 0, 1), false));
  }
}
