/*
 * Decides whether two 3D transforms hold identical matrices by comparing all sixteen entries in
 * row order and stopping at the first mismatch. Double.compare is used instead of ==, so NaN
 * entries count as equal to NaN and 0.0 is not equal to -0.0.
 */
package unnamed;

final class Transform3DEquality implements Equality<Transform3D> {

    @Override
    public boolean test(Transform3D a, Transform3D b) {
        // Two nulls compare equal; a null against a non-null transform does not.
        if (a == null || b == null) return a == b;
        if (Double.compare(a.getM00(), b.getM00()) != 0) return false;
        if (Double.compare(a.getM01(), b.getM01()) != 0) return false;
        if (Double.compare(a.getM02(), b.getM02()) != 0) return false;
        if (Double.compare(a.getM03(), b.getM03()) != 0) return false;
        if (Double.compare(a.getM10(), b.getM10()) != 0) return false;
        if (Double.compare(a.getM11(), b.getM11()) != 0) return false;
        if (Double.compare(a.getM12(), b.getM12()) != 0) return false;
        if (Double.compare(a.getM13(), b.getM13()) != 0) return false;
        if (Double.compare(a.getM20(), b.getM20()) != 0) return false;
        if (Double.compare(a.getM21(), b.getM21()) != 0) return false;
        if (Double.compare(a.getM22(), b.getM22()) != 0) return false;
        if (Double.compare(a.getM23(), b.getM23()) != 0) return false;
        if (Double.compare(a.getM30(), b.getM30()) != 0) return false;
        if (Double.compare(a.getM31(), b.getM31()) != 0) return false;
        if (Double.compare(a.getM32(), b.getM32()) != 0) return false;
        return Double.compare(a.getM33(), b.getM33()) == 0;
    }
}
