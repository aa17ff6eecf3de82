/*
 * Decides whether two 2D transforms hold the same six matrix entries. Double.compare is used, so
 * NaN equals NaN while 0.0 and -0.0 differ; two nulls are equal, and a single null is not.
 */
package unnamed;

final class Transform2DEquality implements Equality<Transform2D> {

    @Override
    public boolean test(Transform2D a, Transform2D b) {
        if (a == null || b == null) return a == b;
        if (Double.compare(a.getM00(), b.getM00()) != 0) return false;
        if (Double.compare(a.getM01(), b.getM01()) != 0) return false;
        if (Double.compare(a.getM02(), b.getM02()) != 0) return false;
        if (Double.compare(a.getM10(), b.getM10()) != 0) return false;
        if (Double.compare(a.getM11(), b.getM11()) != 0) return false;
        return Double.compare(a.getM12(), b.getM12()) == 0;
    }
}
