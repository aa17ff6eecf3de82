package unnamed;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Base of the drawers writing a drawing onto one printed page (an export file). The page is
 * measured in {@link AbstractGraphics#INTERNAL_DPI} units. The drawing, of a given aspect ratio,
 * is fitted into the printable area of the page and aligned there as the page preview shows it;
 * it is drawn over the area {@code 0, 0, getWidth(), getHeight()}, and {@link #getTransform()}
 * maps that area onto the page, relative to the corner of the printable area.
 */
public abstract class AbstractDrawer extends Drawer {

    /**
     * Writes numbers for the output.
     */
    protected static final NumberFormatter formatter = new NumberFormatter();

    /**
     * The fourth constructor value: the horizontal alignment of the drawing on the page (-1 left,
     * 0 centred, 1 right); also the number of decimals of the numbers written with
     * {@link #formatter}.
     */
    protected final int precision;
    private final Rectangle layout;
    private final AffineTransform transform;
    private final double width;
    private final double height;

    /**
     * Creates a drawer for a page.
     *
     * @param pageSpec  the page
     * @param transpose {@code true} to lay the drawing on its side (rotated by 90 degrees)
     * @param scale     aspect ratio (width / height) of the drawing
     * @param precision horizontal alignment: -1 left, 0 centred, 1 right
     * @param mode      vertical alignment: -1 top, 0 centred, 1 bottom
     */
    protected AbstractDrawer(PageSpec pageSpec, boolean transpose, double scale, int precision, int mode) {
        this.precision = precision;
        final PageMetrics metrics = new PageMetrics(pageSpec);
        // The whole page. The printable area below lies inside it.
        this.layout = new Rectangle(metrics.toDimension());
        final Rectangle printable = metrics.toRectangle();
        // Laid on its side, the drawing's width runs along the page's height.
        final double aspectRatio = transpose ? 1 / scale : scale;
        // x and y stay 0 on the axis the drawing fills.
        double x = 0;
        double y = 0;
        double w;
        double h;
        // Example: printable 800x600 has ratio 1.33. With aspect 2, w=800 and h=400, and centred
        // y=100.
        if (printable.getWidth() / printable.getHeight() < aspectRatio) {
            // Relatively taller area: the width is filled, only the vertical alignment matters.
            w = printable.getWidth();
            h = w / aspectRatio;
            y = alignedOffset(mode, printable.getHeight() - h);
        } else {
            h = printable.getHeight();
            w = h * aspectRatio;
            // Example: printable 800x600 with aspect 1 gives h=600 and w=600. The free width is
            // 200, so precision 1 puts x at 200.
            x = alignedOffset(precision, printable.getWidth() - w);
        }
        this.transform = AffineTransform.getTranslateInstance(x, y);
        if (transpose) {
            // Rotated by -90 degrees: the drawing's (0, 0) lands on the lower left corner.
            this.transform.translate(0, h);
            this.transform.rotate(-Math.PI / 2);
            // Swapped so callers draw in the unrotated frame. getWidth() is the extent along the
            // page's vertical.
            this.width = h;
            this.height = w;
        } else {
            this.width = w;
            this.height = h;
        }
    }

    /**
     * Every value other than 0 and 1, including -1, gives 0, meaning left or top.
     */
    private static double alignedOffset(int alignment, double free) {
        switch (alignment) {
            case 0:
                return free / 2;
            case 1:
                return free;
            default:
                return 0;
        }
    }

    /**
     * Returns the printable area of a page, in page units.
     *
     * @param pageSpec the page
     * @return the area inside the page's margins
     */
    protected Rectangle2D defaultBounds(PageSpec pageSpec) {
        return AbstractGraphics.boundsOf(pageSpec);
    }

    /**
     * Returns the whole page, in page units.
     *
     * @return the page rectangle, at the origin
     */
    protected Rectangle getLayout() {
        // Returns a copy, so changes by the caller do not reach the stored rectangle.
        return new Rectangle(layout);
    }

    /**
     * Returns the transform from the drawing area onto the page (relative to the corner of the
     * printable area).
     *
     * @return a copy of the transform
     */
    protected AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    /**
     * Returns the width of the drawing area.
     *
     * @return the width, in page units
     */
    public double getWidth() {
        return width;
    }

    /**
     * Returns the height of the drawing area.
     *
     * @return the height, in page units
     */
    public double getHeight() {
        return height;
    }

    /**
     * Completes the output after the last drawing.
     */
    public abstract void finish();

    /**
     * A page drawer writes every shape at once, so a pass leaves nothing to write out.
     */
    @Override
    public void flush() {
    }

    /**
     * A page drawer keeps no state between passes.
     */
    @Override
    public void reset() {
    }

    /**
     * Formats numbers with a given number of decimals.
     */
    protected static final class NumberFormatter {

        /**
         * Formats a number.
         *
         * @param value    the number
         * @param decimals number of decimals (none if negative)
         * @return the number, rounded half up, without trailing zeros
         */
        public String format(double value, int decimals) {
            // new BigDecimal(double) takes the exact binary value. 0.125 with 2 decimals gives
            // 0.13, but 2.675 gives 2.67 because its binary value lies just below. NaN and
            // infinity throw NumberFormatException. toPlainString writes 100, not 1E+2.
            return new BigDecimal(value).setScale(Math.max(0, decimals), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        }
    }
}
