/*
 * Tests 3D and 2D transformations. It checks the order in which products apply their factors and
 * the inversion of a general projective 4×4 matrix and of a singular 3×3 one. It checks that the
 * parts of a decomposition multiply back to the original, and that a 2D rotation agrees with AWT's
 * AffineTransform. It also checks the arbitrary-axis transformation built from a normal. Matrices
 * are compared element by element within a small tolerance.
 */
package de.torrino.trafo;

import de.torrino.geom.Angle;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransformationTest {
  private static final double EPS = 1e-12;

  /**
   * Each coordinate is compared within EPS, since sine and cosine of 90° leave tiny rounding
   * errors in place of exact zeros.
   */
  private static void assertPoint(double x, double y, double z, IPoint3D p) {
    assertEquals(x, p.getX(), EPS);
    assertEquals(y, p.getY(), EPS);
    assertEquals(z, p.getZ(), EPS);
  }

  /**
   * In a 4×4 array of 16 elements the diagonal sits at indices 0, 5, 10 and 15, exactly where i %
   * 5 == 0, whichever way the rows are laid out.
   */
  private static void assertIdentity(Transformation3D t) {
    final double[] m = t.getComponents();
    for (int i = 0; i < 16; ++i) {
      assertEquals(i % 5 == 0 ? 1 : 0, m[i], EPS, "element " + i);
    }
  }

  @Test
  void compositionAppliesRightFactorFirst() {
    final Transformation3D translate = Transformation3D.createTranslation(1, 2, 3);
    // A 90° turn about z maps (x, y, z) to (-y, x, z).
    final Transformation3D rotate = Transformation3D.createZRotation(Angle.degrees(90));
    final IPoint3D p = new ImmutablePoint3D(1, 0, 0);
    // translate·rotate: rotate (1,0,0) to (0,1,0), then move
    assertPoint(1, 3, 3, translate.mult(rotate).mult(p));
    // rotate·translate: move to (2,2,3), then rotate
    assertPoint(-2, 2, 3, rotate.mult(translate).mult(p));
    // multLeft(rotate) puts rotate on the left, so it gives the same product as
    // rotate.mult(translate).
    assertPoint(-2, 2, 3, translate.multLeft(rotate).mult(p));
    // vectors are not translated
    assertEquals(IVector3D.X_AXIS, translate.mult(IVector3D.X_AXIS));
  }

  @Test
  void inverseOfGeneralMatrix() {
    // A general matrix with a non-trivial last row, so mapping a point needs the division by w.
    final Matrix4X4 m = new Matrix4X4(2, 1, 0, 3,
                                      0, 1, 4, -1,
                                      1, 0, 1, 2,
                                      0.5, 0.2, 0.25, 1);
    final Transformation3D inverse = m.getInverse();
    // Both products must be the identity.
    assertIdentity(m.mult(inverse));
    assertIdentity(inverse.mult(m));
    // projective point mapping divides by w and is undone by the inverse
    final IPoint3D p = new ImmutablePoint3D(1, 2, 3);
    // The round trip must return to (1,2,3) even though each mapping divides by its own w.
    final IPoint3D q = inverse.mult(m.mult(p));
    assertPoint(1, 2, 3, q);

    // The second row is twice the first, so the determinant is 0 and getInverse returns null.
    assertNull(new Matrix3X3(1, 2, 3, 2, 4, 6, 0, 0, 1).getInverse());
    // The determinant of the inverse is the reciprocal, so the product is 1.
    assertEquals(m.getDeterminant() * inverse.getDeterminant(), 1, EPS);
  }

  @Test
  void decomposeProjectiveAndAffineParts() {
    // In translation times rotation times scaling, the scaling acts first on a point.
    final Transformation3D t = Transformation3D.createTranslation(5, 0, 0)
        .mult(Transformation3D.createZRotation(Angle.degrees(30)))
        .mult(Transformation3D.createScaling(2, 3, 4));
    // Multiplying the parts in the order decompose returns them must rebuild t; starting from
    // IDENTITY also covers an empty list.
    Transformation3D product = Transformation3D.IDENTITY;
    for (de.torrino.generics.OrderedPair<TransformFlags, Transformation3D> part : t.decompose()) {
      product = product.mult(part.second);
    }
    final double[] expected = t.getComponents();
    final double[] actual = product.getComponents();
    for (int i = 0; i < 16; ++i) {
      assertEquals(expected[i], actual[i], 1e-9);
    }
  }

  @Test
  void decomposeMirrorIntoHalfTurnAndScaling() {
    // A mirror in x with determinant -1; the parts' product must still map (1,2,3) to (-1,2,3).
    final Transformation3D mirror = new Matrix4X4(-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
    Transformation3D product = Transformation3D.IDENTITY;
    for (de.torrino.generics.OrderedPair<TransformFlags, Transformation3D> part : mirror.decompose()) {
      product = product.mult(part.second);
    }
    assertPoint(-1, 2, 3, product.mult(new ImmutablePoint3D(1, 2, 3)));
  }

  @Test
  void rotation2DAgreesWithAwt() {
    final Transformation2D r = Transformation2D.createRotation(Angle.degrees(90));
    final IPoint2D p = r.mult(new ImmutablePoint2D(1, 0));
    assertEquals(0, p.getX(), EPS);
    assertEquals(1, p.getY(), EPS);
    // Passing null makes AffineTransform allocate the result point.
    final java.awt.geom.Point2D awt = r.toAffineTransform().transform(new java.awt.geom.Point2D.Double(1, 0), null);
    assertEquals(0, awt.getX(), EPS);
    assertEquals(1, awt.getY(), EPS);
    // translation before scaling, then inverse
    final Transformation2D t = Transformation2D.createScaling(2).mult(Transformation2D.createTranslation(1, 1)).mult(r);
    // t rotates, then translates by (1,1), then scales by 2: (3,-4) becomes (4,3), then (5,4),
    // then (10,8), and the inverse must bring it back.
    final IPoint2D back = t.getInverse().mult(t.mult(new ImmutablePoint2D(3, -4)));
    assertEquals(3, back.getX(), EPS);
    assertEquals(-4, back.getY(), EPS);
  }

  @Test
  void arbitraryAxisIsOrthonormalAndInvertible() {
    // Not of unit length (its squared length is 0.98), so the mapped Z axis is compared with the
    // normalized normal.
    final IVector3D normal = new ImmutableVector3D(0.3, -0.5, 0.8);
    // Forward and inverse take the same normal and 2.5, and their product must be the identity.
    final Transformation3D ocs = TrafoUtil.getArbitraryAxisTransformation(normal, 2.5);
    assertIdentity(TrafoUtil.getInverseArbitraryAxisTransformation(normal, 2.5).mult(ocs));
    final IVector3D z = ocs.mult(IVector3D.Z_AXIS);
    assertTrue(TrafoUtil.equals(normal.getNormalized(), z, EPS));
    // Determinant 1 means a rotation without mirroring or scaling.
    assertEquals(1, ocs.getDeterminant(), EPS);
    // For the Z axis and 0 the transformation is the identity.
    assertIdentity(TrafoUtil.getArbitraryAxisTransformation(IVector3D.Z_AXIS, 0));
  }
}
