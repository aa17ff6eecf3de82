/*
 * Views a Transform3D as a 2D affine transform by reading its entries on each call. The upper-left
 * 2x2 block gives the linear part, and m03 and m13 give the x and y offsets; the z row and column
 * are ignored. isIdentity checks just those six entries with exact ==.
 */
package unnamed;

public final class Transform2DAdapter extends AbstractTransform2D {

    private final Transform3D source;

    public Transform2DAdapter(Transform3D source) {
        this.source = source;
    }

    @Override
    public double getM00() {
        return source.getM00();
    }

    @Override
    public double getM01() {
        return source.getM01();
    }

    @Override
    public double getM02() {
        return source.getM03();
    }

    @Override
    public double getM10() {
        return source.getM10();
    }

    @Override
    public double getM11() {
        return source.getM11();
    }

    @Override
    public double getM12() {
        return source.getM13();
    }

    @Override
    public boolean isIdentity() {
        return source.getM00() == 1 &&
            source.getM01() == 0 &&
            source.getM03() == 0 &&
            source.getM10() == 0 &&
            source.getM11() == 1 &&
            source.getM13() == 0;
    }

}
