/*
 * Checks that a 3D polyline's bounds are computed after applying the given transformation to its
 * vertices.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.geom.BoundingBox3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcPolyline3DTest {

  @Test
  void boundsInsideABlockInsertAreMovedByTheInsertion() {
    final AcPolyline3D polyline = new AcPolyline3D(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
    polyline.addVertices(new ImmutablePoint3D(0, 0, 0), new ImmutablePoint3D(1, 2, 3));
    final BoundingBox3D bounds = new BoundingBox3D();
    // Vertices (0,0,0) and (1,2,3) moved by (10,20,30) span (10,20,30) to (11,22,33), so the box's
    // minimal x is 10 and its maximal z is 33.
    polyline.addBounds(bounds, Transformation3D.createTranslation(10, 20, 30), RayBoundsHandling.Ignore, true);
    assertEquals(10, bounds.getMinimalX(), 1e-9);
    assertEquals(33, bounds.getMaximalZ(), 1e-9);
  }
}
