/*
 * Checks that a mesh's bounding box is computed with the given transformation applied, using two
 * vertices and a pure translation.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.geom.BoundingBox3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation3D;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcMeshTest {

  @Test
  void boundsInsideABlockInsertAreMovedByTheInsertion() {
    final AcMesh mesh = new AcMesh(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
    mesh.addVertex(new ImmutablePoint3D(0, 0, 0));
    mesh.addVertex(new ImmutablePoint3D(1, 2, 3));
    final BoundingBox3D bounds = mesh.getBoundingBox(Transformation3D.createTranslation(10, 20, 30));
    // The vertices span (0,0,0) to (1,2,3), so a shift by (10,20,30) gives a minimal X of 0+10 =
    // 10 and a maximal Z of 3+30 = 33.
    assertEquals(10, bounds.getMinimalX(), 1e-9);
    assertEquals(33, bounds.getMaximalZ(), 1e-9);
  }
}
