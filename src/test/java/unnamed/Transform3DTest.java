/*
 * Checks the composition order of multiply and multiplyInPlace, and the inverse of an affine and
 * of a projective transform. Also checks that transform and transformCopy leave their argument
 * unchanged while the in-place forms overwrite it, how directions are mapped, and which transforms
 * report themselves affine.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * The 4x4 transforms every view and drawer passes its geometry through.
 */
class Transform3DTest {

    /**
     * Rows are given in order, so the translation column is 1, -1, 2, and the bottom row 0.1,
     * 0.05, 0.02, 1 makes the result depend on w, which keeps the transform from being affine.
     */
    private static final Transform3D PROJECTIVE = new AffineTransform3D(2, 0.5, 0, 1, 0.3, 1, 0.2, -1, 0, 0.1, 3, 2,
            0.1, 0.05, 0.02, 1);

    private static void assertPoint(double x, double y, double z, Coords3D p) {
        assertArrayEquals(new double[] { x, y, z }, new double[] { p.getX(), p.getY(), p.getZ() }, 1e-9, p.toString());
    }

    @Test
    void compositionOrderAndInverse() {
        final Transform3D move = AffineTransform3D.translation(1, 2, 3);
        final Transform3D turn = AffineTransform3D.createRotationZ(Math.PI / 2);
        // multiply: the argument acts first
        assertPoint(-2, 1, 3, turn.multiply(move).transform(new Point3(0, 0, 0)));
        assertPoint(-2, 1, 3, turn.multiply(new AffineTransform3D(move)).transform(new Point3(0, 0, 0)));
        // multiplyInPlace: the argument acts after
        final AffineTransform3D m = new AffineTransform3D(turn);
        m.multiplyInPlace(move);
        // (1, 0, 0) is turned first to (0, 1, 0) and then moved to (1, 3, 3).
        assertPoint(1, 3, 3, m.transform(new Point3(1, 0, 0)));

        for (Transform3D t : new Transform3D[] { turn.multiply(move), PROJECTIVE }) {
            final Point3 p = t.transform(new Point3(1.5, -2, 3));
            assertPoint(1.5, -2, 3, t.inverse().transform(p));
        }
        // A zero scale on y cannot be undone, and inverse reports that with null.
        assertNull(AffineTransform3D.createScale(1, 0, 1).inverse());
    }

    @Test
    void inPlaceFormsChangeTheirArgumentOnly() {
        final Point3 expected = PROJECTIVE.transform(new Point3(1.5, -2, 3));
        final Vector3 point = new Vector3(1.5, -2, 3);
        assertPoint(expected.x, expected.y, expected.z, PROJECTIVE.transform(point));
        assertPoint(1.5, -2, 3, point);
        PROJECTIVE.transformInPlace(point);
        assertPoint(expected.x, expected.y, expected.z, point);

        final HomogeneousPoint3D homogeneous = new HomogeneousPoint3D(1.5, -2, 3, 1);
        final HomogeneousPoint3D copy = PROJECTIVE.transformCopy(homogeneous);
        assertEquals(1, homogeneous.w);
        PROJECTIVE.transformInPlace(homogeneous);
        assertArrayEquals(new double[] { copy.x, copy.y, copy.z, copy.w },
                new double[] { homogeneous.x, homogeneous.y, homogeneous.z, homogeneous.w });
        assertPoint(expected.x, expected.y, expected.z, homogeneous.toMutable());

        // directions drop the translation column
        final Point32 direction = new Point32(1, 0, 0);
        PROJECTIVE.transformDirectionInPlace(direction);
        // Only the first matrix column, 2, 0.3, 0, is applied; the translation 1, -1, 2 is not
        // added.
        assertPoint(2, 0.3, 0, direction);
    }

    @Test
    void identityAndTwoDimensionalTransformsAreAffine() {
        // affine transforms draw shapes and images directly, others point by point
        assertTrue(Transform3D.IDENTITY.isAffine());
        // A 2D rotation widened to a 3D matrix keeps its affine form.
        assertTrue(Transforms.toMatrix3D(Transforms.rotation2D(0.5)).isAffine());
        assertFalse(PROJECTIVE.isAffine());
        assertTrue(new DrawableShape<>(new Rectangle2D.Double(0, 0, 1, 1), Transform3D.IDENTITY, false).isSimple());
    }
}
