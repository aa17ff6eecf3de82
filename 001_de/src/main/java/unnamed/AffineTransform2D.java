package unnamed;

/**
 * A 2D affine transform holding its six entries:
 * x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12.
 */
public class AffineTransform2D extends AbstractTransform2D {

    /**
     * The six entries are the top two rows of a 3x3 matrix whose bottom row is always (0, 0, 1)
     * and is not stored.
     */
    private double m00;
    private double m01;
    private double m02;
    private double m10;
    private double m11;
    private double m12;

    /**
     * Creates a transform from its entries, row by row.
     */
    public AffineTransform2D(final double m00, final double m01, final double m02,
                             final double m10, final double m11, final double m12) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
    }

    /**
     * Creates a copy of a 2D transform.
     */
    public AffineTransform2D(final Transform2D source) {
        this(source.getM00(), source.getM01(), source.getM02(),
             source.getM10(), source.getM11(), source.getM12());
    }

    /**
     * Creates the 2D part of a 3D transform: its x and y rows without the z row and z column, the
     * translation taken from the 3D translation column.
     */
    public AffineTransform2D(final Transform3D source) {
        // Takes columns 0, 1 and 3 of the first two 3D rows. The z column (m02, m12) and the whole
        // z row are dropped, so a point's z has no effect here.
        this(source.getM00(), source.getM01(), source.getM03(),
             source.getM10(), source.getM11(), source.getM13());
    }

    /**
     * @return a transform moving points by (dx, dy)
     */
    public static AffineTransform2D createTranslation(final double dx, final double dy) {
        return new AffineTransform2D(1, 0, dx, 0, 1, dy);
    }

    /**
     * @return a transform moving points by the given offset
     */
    public static AffineTransform2D createTranslation(final Coords2D offset) {
        return createTranslation(offset.getX(), offset.getY());
    }

    /**
     * Adds a translation to this transform, applied after the transform itself.
     */
    public void translate(final double dx, final double dy) {
        // The translation acts after the linear part, so only the translation column changes. For
        // example, createTranslation(1, 2) followed by translate(3, 4) gives m02 = 4 and m12 = 6.
        m02 += dx;
        m12 += dy;
    }

    @Override
    public double getM00() {
        return m00;
    }

    @Override
    public double getM01() {
        return m01;
    }

    @Override
    public double getM02() {
        return m02;
    }

    @Override
    public double getM10() {
        return m10;
    }

    @Override
    public double getM11() {
        return m11;
    }

    @Override
    public double getM12() {
        return m12;
    }
}
