/*
 * Keeps an ordered list of paint steps drawn in a fixed virtual coordinate space and renders them
 * at any pixel size. Paintables are added through addPaintable and replayed in iteration order
 * against a Graphics2D, with a fresh Context for each paint. The sized paths first call
 * prepareGraphics, which sets quality hints, scales the virtual area uniformly, centres it in the
 * target rectangle and clips to it. getImage rasterises into a new ARGB image, and
 * getRecoloredImage builds a new instance with the same virtual size.
 */
package de.torrino.vic;

import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Function1;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class VectorImage implements PaintableCollector {

	/**
	 * Read-only map that prepareGraphics applies to every graphics it prepares, favouring quality
	 * over speed.
	 */
	public static final Map<RenderingHints.Key, Object> RENDERING_HINTS_QUALITY;

	static {
		Map<RenderingHints.Key, Object> map = new HashMap<RenderingHints.Key, Object>();
		map.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		map.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		map.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		map.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		map.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		map.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		map.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		RENDERING_HINTS_QUALITY = Collections.unmodifiableMap(map);
	}

	/**
	 * Paintables are drawn in iteration order, so later ones paint over earlier ones; the public
	 * constructors use a LinkedList, which keeps insertion order.
	 */
	private final Collection<Paintable> paintables;
	@NotNull
	private final Dimension2D virtualSize;

	public VectorImage(@NotNull Dimension2D size) {
		this(size.getWidth(), size.getHeight());
	}

	public VectorImage(double size) {
		this(size, size);
	}

	@Override
	public void addPaintable(@NotNull Paintable paintable) {
		paintables.add(paintable);
	}

	@NotNull
	public Collection<Paintable> getPaintables() {
		return Collections.unmodifiableCollection(paintables);
	}

	public VectorImage(final double virtualWidth, final double virtualHeight) {
		this(virtualWidth, virtualHeight, new LinkedList<Paintable>());
	}

	/**
	 * Both dimensions must be strictly positive, because prepareGraphics divides the target size
	 * by them to get the zoom.
	 */
	private VectorImage(final double virtualWidth, final double virtualHeight, @NotNull Collection<Paintable> paintables) {
		if (virtualWidth <= 0 || virtualHeight <= 0)
			throw new IllegalArgumentException("Virtual width and height need to be positive!");

		this.paintables = paintables;

		// immutable size view, so cloning may return the same instance
		this.virtualSize = new Dimension2D() {
			@Override
			public double getWidth() {
				return virtualWidth;
			}

			@Override
			public double getHeight() {
				return virtualHeight;
			}

			@Override
			public void setSize(double width, double height) {
				throw new UnsupportedOperationException("Setting of on-the-fly dimension is not allowed!");
			}

			@Override
			public Dimension2D clone() {
				return this;
			}
		};
	}

	@NotNull
	public VectorImage getRecoloredImage(@NotNull Function1<Color, Color> function) {
		// The new image keeps this image's size and uses the collection returned by
		// RecoloringVisitor in place of this one's list.
		return new VectorImage(virtualSize.getWidth(), virtualSize.getHeight(),
					RecoloringVisitor.recoloredCopy(paintables, function));
	}

	@NotNull
	public Dimension2D getVirtualSize() {
		return virtualSize;
	}

	@NotNull
	public Image getImage(int size) {
		return getImage(size, size);
	}

	@NotNull
	public Image getImage(final int width, final int height) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("Non-positive width or height is not allowed for image!");

		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = result.createGraphics();

		// The target box is passed as width - 1 by height - 1, so it ends on the last pixel; a
		// 100x50 image with a 10x10 virtual size gets zoom min(9.9, 4.9) = 4.9.
		paintToInternally(graphics, 0, 0, width - 1, height - 1);

		graphics.dispose();

		return result;
	}

	/**
	 * Sets quality hints and a transform which fits the virtual size centered into the given area,
	 * clipped to the virtual bounds.
	 */
	public void prepareGraphics(@NotNull Graphics2D graphics, final double x, final double y, final double width, final double height) {
		graphics.setRenderingHints(RENDERING_HINTS_QUALITY);

		// Uniform zoom by the tighter axis keeps the aspect ratio: a 200x100 virtual size in a
		// 50x50 box gives min(0.25, 0.5) = 0.25, a 50x25 drawing with empty bands above and below.
		double zoom = Math.min(width / virtualSize.getWidth(), height / virtualSize.getHeight());

		// These steps run in this order to move the area centre to the origin, scale, then shift
		// back by half the virtual size, so the virtual centre lands on the area centre.
		graphics.translate(x + .5 * width, y + .5 * height);
		graphics.scale(zoom, zoom);
		graphics.translate(-.5d * virtualSize.getWidth(), -.5d * virtualSize.getHeight());

		graphics.clip(new Rectangle2D.Double(0, 0, virtualSize.getWidth(), virtualSize.getHeight()));
	}

	public void paintTo(@NotNull Graphics2D graphics2D) {
		Context context = new Context();
		// Painting goes to a copy made by create(), so the caller's transform, clip and hints are
		// left unchanged.
		paintToInternally((Graphics2D) graphics2D.create(), context);
	}

	private void paintToInternally(@NotNull Graphics2D graphics2D, @NotNull Context context) {
		for (Paintable paintable : paintables) {
			paintable.paintTo(graphics2D, context);
		}
	}

	public void paintTo(@NotNull Graphics2D g, final double x, final double y, final double w, final double h) {
		paintToInternally((Graphics2D) g.create(), x, y, w, h);
	}

	private void paintToInternally(@NotNull Graphics2D g, final double x, final double y, final double w, final double h) {

		prepareGraphics(g, x, y, w, h);
		// The prepared graphics is copied again inside paintTo, and that copy inherits the
		// transform and clip just set.
		paintTo(g);
	}

	public void paintToRect(@NotNull Graphics2D g, int x, int y, int width, int height) {
		// One is subtracted so the int rectangle maps onto its last pixel, as in getImage.
		paintTo(g, x, y, width - 1, height - 1);
	}

	public void paintToRect(@NotNull Graphics2D g, @NotNull Rectangle rect) {
		paintToRect(g, rect.x, rect.y, rect.width, rect.height);
	}
}
