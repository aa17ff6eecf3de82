/*
 * Tests NURBS curves and surfaces by their sampled results. A 90° unit arc must keep radius 1, and
 * a line at x = 2 swept a full turn about the Z axis must give a cylinder of radius 2. A surface
 * written to XML and parsed back must give the same points. A transposed tailoring must be
 * translated in its transposed coordinates. Each test builds its geometry with the static
 * factories and compares points against closed-form values with tight tolerances.
 */
package de.torrino.geom.nurbs;

import de.torrino.geom.Angle;
import de.torrino.geom.Interval;
import de.torrino.io.OutputStreamStringCollector;
import de.torrino.io.xml.SimpleXmlWriter;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Transformation2D;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NurbsSurfaceTest {
  @Test
  void unitArcLiesOnCircle() {
    final ConcreteNurbsCurve<?, ?, ?, IPoint2D, ?> arc = NurbsCurve.createUnitArc2D(Angle.degrees(90));
    for (int i = 0; i <= 10; ++i) {
      // u runs from the interval start in tenths of its extent, so i = 10 reaches the end and both
      // ends of the arc are checked.
      final double u = arc.getParameterInterval().getStart() + i * arc.getParameterInterval().getExtent() / 10;
      final IPoint2D p = arc.calcPoint2D(u);
      assertEquals(1.0, Math.hypot(p.getX(), p.getY()), 1e-12);
    }
  }

  @Test
  void surfaceOfRevolutionIsCylinder() {
    // The line runs from (2,0,0) to (2,0,5), so sweeping it about the Z axis through a full circle
    // gives a cylinder of radius 2 and height 5.
    final ConcreteNurbsCurve<?, ?, ?, IPoint3D, IVector3D> line = NurbsCurve.createLine3D(new ImmutablePoint3D(2, 0, 0), new ImmutablePoint3D(2, 0, 5));
    final ConcreteNurbsSurface<?, ?, ?> cylinder = NurbsSurface.createSurfaceOfRevolution(line, IPoint3D.ZERO, IVector3D.Z_AXIS, Angle.ZERO_RADIANS, Angle.FULL_CIRCLE_RADIANS);
    for (int i = 0; i <= 8; ++i) {
      final double v = cylinder.getParameterIntervalV().getStart() + i * cylinder.getParameterIntervalV().getExtent() / 8;
      // u stays at its midpoint while v covers the whole turn; the test expects u to run along the
      // line, so its midpoint must sit at half the height, z = 2.5.
      final double u = cylinder.getParameterIntervalU().getMid();
      final IPoint3D p = cylinder.calcPoint3D(u, v);
      assertEquals(2.0, Math.hypot(p.getX(), p.getY()), 1e-9);
      assertEquals(2.5, p.getZ(), 1e-9);
    }
    // (3,0,1) lies one unit outside the radius-2 wall at a height within 0..5, so the closest
    // surface point is (2,0,1) and the square root of the squared distance is 1.
    final NurbsSurface.ProjectionInfo info = cylinder.project(new ImmutablePoint3D(3, 0, 1));
    assertEquals(1.0, Math.sqrt(info.getDistanceSquared()), 1e-6);
  }

  @Test
  void surfaceXmlRoundTripKeepsMeshAndRejectsMissingPoints() throws Exception {
    final ConcreteNurbsCurve<?, ?, ?, IPoint3D, IVector3D> line = NurbsCurve.createLine3D(new ImmutablePoint3D(2, 0, 0), new ImmutablePoint3D(2, 0, 5));
    final ConcreteNurbsSurface<?, ?, ?> cylinder = NurbsSurface.createSurfaceOfRevolution(line, IPoint3D.ZERO, IVector3D.Z_AXIS, Angle.ZERO_RADIANS, Angle.FULL_CIRCLE_RADIANS);
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The writer is closed by the try block before the bytes are parsed, so the whole document has
    // been written out when the parser reads it.
    try (SimpleXmlWriter writer = new SimpleXmlWriter(new OutputStreamStringCollector(bytes), 2)) {
      cylinder.storeXml(writer);
    }
    final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
    final BasicNurbsSurface<?, ?, ?> read = BasicNurbsSurface.fromXmlElement(root);
    assertEquals(cylinder.getControlMesh().getSizeU(), read.getControlMesh().getSizeU());
    assertEquals(cylinder.getControlMesh().getSizeV(), read.getControlMesh().getSizeV());
    // Both parameters advance together, so the five samples walk the diagonal of the parameter
    // rectangle from (startU, startV) to (endU, endV).
    for (int i = 0; i <= 4; ++i) {
      final double u = cylinder.getParameterIntervalU().getStart() + i * cylinder.getParameterIntervalU().getExtent() / 4;
      final double v = cylinder.getParameterIntervalV().getStart() + i * cylinder.getParameterIntervalV().getExtent() / 4;
      final IPoint3D expected = cylinder.calcPoint3D(u, v);
      final IPoint3D actual = read.calcPoint3D(u, v);
      assertEquals(expected.getX(), actual.getX(), 1e-12);
      assertEquals(expected.getY(), actual.getY(), 1e-12);
      assertEquals(expected.getZ(), actual.getZ(), 1e-12);
    }
    // Removing the first "p" element of the stored control mesh must make
    // ControlMesh.fromXmlElement fail with a SAXException.
    final Element mesh = (Element) root.getElementsByTagName(ControlMesh.XML_TAG_CONTROL_MESH).item(0);
    mesh.removeChild(mesh.getElementsByTagName("p").item(0));
    assertThrows(SAXException.class, () -> ControlMesh.fromXmlElement(mesh));
  }

  @Test
  void transposedTailoringIsMovedInItsOwnCoordinates() {
    final SurfaceTailoring square = new ShapeBasedTailoring(new Rectangle2D.Double(0, 0, 1, 1), Interval.UNBOUND, Interval.UNBOUND, false);
    // The translation acts after transposing, so the square ends up at 5..6 in the first
    // coordinate and 0..1 in the second; (0.5, 5.5) is where translating before the transpose
    // would have put it.
    final SurfaceTailoring moved = square.transposed().transformed(Transformation2D.createTranslation(5, 0));
    assertTrue(moved.isOnSurface(5.5, 0.5));
    assertFalse(moved.isOnSurface(0.5, 5.5));
  }
}
