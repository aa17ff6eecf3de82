package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.ScaledLinetype;

import unnamed.AffineTransform3D;
import unnamed.Transform3D;

/**
 * Object storing cache keys.
 */
final class CacheKey {
    private final String styleName;
    private final double scale;
    private final double angle;
    private final int hash;

    public CacheKey(ScaledLinetype record, Transform3D transform) {
        if (record == null || record.isContinuous()) {
            // A missing or empty region collapses to a fixed continuous key, with scale 0 and
            // angle 1.
            this.styleName = "Continuous";
            this.scale = 0;
            this.angle = 1.0;
        } else {
            this.styleName = record.getName();
            this.scale = record.getScale();
            // Near-integer matrix entries are snapped first so tiny float noise does not split
            // cache entries.
            this.angle = transform == null ? 1.0 : Math.abs(snapTransform(transform).determinant());
        }

        /*
         * The angle is included in the hash. However, it is not the entire
         * graphics transform, but only the determinant (abs).
         */
        int result = styleName.hashCode();
        // Zero scale is hashed as 0L so that -0.0 and 0.0 hash the same way they compare in
        // equals.
        long temp = scale != 0.0d ? Double.doubleToLongBits(scale) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(angle);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        hash = result;
    }

    /**
     * Try to {@code snap} a transform to integers.
     *
     * @param transform the transform to cleanup
     * @return the transform with integers replaced.
     */
    private static Transform3D snapTransform(Transform3D transform) {
        final AffineTransform3D result = new AffineTransform3D(transform);
        // The cube root of the determinant is the mean linear scale, and the tolerance is 1e-8 of
        // it. For example, a determinant of 8 gives a factor of 2 and an epsilon of 2e-8.
        final double factor = Math.pow(result.determinant(), 1.0 / 3.0);
        final double epsilon = factor * 1.0E-8;

        result.setM00(snap(result.getM00(), epsilon));
        result.setM01(snap(result.getM01(), epsilon));
        result.setM02(snap(result.getM02(), epsilon));
        result.setM10(snap(result.getM10(), epsilon));
        result.setM11(snap(result.getM11(), epsilon));
        result.setM12(snap(result.getM12(), epsilon));
        result.setM20(snap(result.getM20(), epsilon));
        result.setM21(snap(result.getM21(), epsilon));
        result.setM22(snap(result.getM22(), epsilon));

        return result;
    }

    /**
     * Snap value to closes integer if near.
     *
     * @param value the original value
     * @param epsilon the tolerance
     * @return an integer number is |value-n| &lt;= epsilon for an integer n. The unchanged value otherwise.
     */
    private static double snap(double value, double epsilon) {
        final double i = Math.round(value);
        return Math.abs(i-value) <= epsilon ? i : value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheKey cacheKey = (CacheKey) o;

        // The stored hash is compared first as a cheap way to reject keys that differ.
        if (hash != cacheKey.hash) return false;
        if (!styleName.equals(cacheKey.styleName)) return false;
        if (scale != cacheKey.scale) return false;
        if (angle != cacheKey.angle) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
