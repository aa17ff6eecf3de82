/*
 * Declares a point hit test against a geometry renderer at x, y.
 */
package unnamed;

public interface HitTester {

    boolean test(GeometryRenderer doc, double x, double y, boolean selectInHole, int detailLevel, ProgressListener progressListener);
}
