package unnamed;

import de.torrino.vic.VectorImage;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * An icon drawing a vector image at a size that follows a font of the look and feel: it is as
 * high as the font's size times the factor, so it grows when {@link FontSizer} enlarges the fonts,
 * and as wide as the image's aspect ratio gives.
 */
final class FontScaledIcon implements Icon {
	/** Size used while the look and feel has no font under the key. */
	private static final float FALLBACK_FONT_SIZE = 12f;

	private final VectorImage image;
	private final String fontKey;
	private final double factor;

	/**
	 * @param image   the image to draw
	 * @param fontKey the UIManager key of the font the icon follows, e.g. "ToolBar.font"
	 * @param factor  icon height per point of font size
	 */
	FontScaledIcon(final VectorImage image, final String fontKey, final double factor) {
		this.image = image;
		this.fontKey = fontKey;
		this.factor = factor;
	}

	/**
	 * The size is looked up on every call, so a later font change shows at once.
	 */
	private double getSize() {
		final Font font = UIManager.getFont(fontKey);
		// getSize2D keeps fractional point sizes, so rounding happens only in the width and
		// height.
		return (font != null ? font.getSize2D() : FALLBACK_FONT_SIZE) * factor;
	}

	@Override
	public int getIconWidth() {
		final double width = image.getVirtualSize().getWidth();
		final double height = image.getVirtualSize().getHeight();
		// Width follows the image's aspect ratio: a 12 pt font, factor 2 and a 200 x 100 image
		// give 24 high and 48 wide.
		return (int) Math.round(getSize() * width / height);
	}

	@Override
	public int getIconHeight() {
		return (int) Math.round(getSize());
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		// Both sizes are computed again at paint time, so the painted size follows the current
		// font.
		image.paintToRect((Graphics2D) g, x, y, getIconWidth(), getIconHeight());
	}
}
