/*
 * A page size with four margins, held as whole numbers in AbstractGraphics.INTERNAL_DPI units.
 * Lengths are converted to these numbers on the way in and wrapped back into Length objects by the
 * getters, so fractions are lost when a value passes through. Width and height are fixed once
 * built, while setMargins can replace all four margins later.
 */
package unnamed;

import de.torrino.util.measure.Length;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

public final class PageMetrics implements PageSpec, Serializable {
    private final int width;
    private final int height;
    private int left;
    private int right;
    private int top;
    private int bottom;

    public PageMetrics(Length width, Length height, Length left, Length right, Length top, Length bottom) {
        this(toPixels(width), toPixels(height), toPixels(left), toPixels(right), toPixels(top), toPixels(bottom));
    }

    public PageMetrics(int width, int height, int left, int right, int top, int bottom) {
        this.width = width;
        this.height = height;
        setMargins(left, right, top, bottom);
    }

    /**
     * Copies any PageSpec through the Length constructor, so each value is rounded on the way in.
     */
    public PageMetrics(PageSpec pageSpec) {
        this(pageSpec.getWidth(), pageSpec.getHeight(), pageSpec.getLeft(), pageSpec.getRight(), pageSpec.getTop(), pageSpec.getBottom());
    }

    /**
     * Adds 0.5 and truncates, which rounds half up for positive values: 2.4 becomes 2 and 2.5
     * becomes 3.
     */
    private static int toPixels(Length length) {
        return (int)(length.valueIn(AbstractGraphics.INTERNAL_DPI) + 0.5);
    }

    /**
     * Replaces all four margins at once without checking them against the page size.
     */
    public void setMargins(final int left, final int right, final int top, final int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public Dimension toDimension() {
        return new Dimension(width, height);
    }

    /**
     * Yields the area inside the margins: with a width of 100, left 10 and right 5, the rectangle
     * starts at x 10 and is 85 wide.
     */
    public Rectangle toRectangle() {
        return new Rectangle(left, top, width - left - right, height - top - bottom);
    }

    @Override
    public Length getWidth() {
        return new Length(width, AbstractGraphics.INTERNAL_DPI);
    }

    @Override
    public Length getHeight() {
        return new Length(height, AbstractGraphics.INTERNAL_DPI);
    }

    @Override
    public Length getLeft() {
        return new Length(left, AbstractGraphics.INTERNAL_DPI);
    }

    @Override
    public Length getRight() {
        return new Length(right, AbstractGraphics.INTERNAL_DPI);
    }

    @Override
    public Length getTop() {
        return new Length(top, AbstractGraphics.INTERNAL_DPI);
    }

    @Override
    public Length getBottom() {
        return new Length(bottom, AbstractGraphics.INTERNAL_DPI);
    }

    /**
     * Carries no name, so a Paper built from this object gets a null name.
     */
    @Override
    public String getName() {
        return null;
    }
}
