package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.Binding;
import de.torrino.ac.database.PlotSettingsData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import unnamed.BlockScope;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.LayerSource;
import unnamed.NodeKey;
import unnamed.RenderHintsState;
import unnamed.ResolvedAttributes;
import unnamed.Settings;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.ViewKind;

/**
 * A spatial node: a converted node tree with the drawing it comes from, its kind, the view it is
 * shown with and, for layouts, the plot settings. The bounds and the element count are collected
 * once when the node is created.
 */
public class SpatialObject implements SpatialNode
{
	/** The key the bounds are collected with: everything drawn in black. */
	static final NodeKey BOUNDS_KEY = BlockScope.BLACK;

	protected final String name;
	protected final LayerSource source;
	protected final Node node;
	protected final ViewKind kind;
	protected final Binding binding;
	protected final PlotSettingsData plotSettings;
	/** The number of elements found when the bounds were collected. */
	protected int count;
	/** The bounds of the node in model coordinates. */
	protected Clip cache;

	/**
	 * Creates a spatial node.
	 *
	 * @param name         the name shown for the node
	 * @param source       the drawing the node was converted from
	 * @param node         the node tree
	 * @param kind         model space, layout, view, ...
	 * @param binding      the view the node is shown with, or {@code null}
	 * @param plotSettings the plot settings of a layout, or {@code null}
	 */
	public SpatialObject(String name, LayerSource source, Node node, ViewKind kind, Binding binding, PlotSettingsData plotSettings)
	{
		this.name = name;
		this.source = source;
		this.node = node;
		this.kind = kind;
		this.binding = binding;
		this.plotSettings = plotSettings;
		final BoundingBox bounds = new BoundingBoxImpl();
		// The bounds and the element count are collected only here, in the node's own coordinates
		// (identity transform), with the drawing's default layer and all import options; nothing
		// in this class updates cache or count afterwards.
		this.count = node.findHits(BOUNDS_KEY, bounds, Transform3D.IDENTITY, source.getDefaultLayer(), ImportOption.allOptions);
		this.cache = bounds;
	}

	@Override
	public String getLabel()
	{
		return name;
	}

	@Override
	public LayerSource getStyle()
	{
		return source;
	}

	@Override
	public Clip getShape()
	{
		return cache;
	}

	/**
	 * @return whether the node has anything visible with the drawing's default layer
	 */
	@Override
	public boolean isVisible()
	{
		return node.isVisible(BOUNDS_KEY, source.getDefaultLayer());
	}

	@Override
	public Clip transform(Transform3D transform)
	{
		return LayoutSpatialModel.layout(node, BOUNDS_KEY, transform, source.getDefaultLayer(), ImportOption.allOptions);
	}

	@Override
	public Clip getBounds()
	{
		return cache;
	}

	@Override
	public int getIndex()
	{
		return count;
	}

	/**
	 * Draws the node from the top, fitted into a square image of the given size.
	 */
	@Override
	public BufferedImage renderIcon(int size, Color background)
	{
		final BufferedImage image = Settings.createImage(size, size);
		final Graphics2D g2d = (Graphics2D) image.getGraphics();
		g2d.setColor(background);
		g2d.fillRect(0, 0, size, size);
		if (cache.isValid())
		{
			final Vec3 extent = cache.getSize();
			// size - 1 makes the extent span pixels 0 to size - 1, and the smaller factor keeps
			// the aspect ratio: size 65 with an extent of 200 by 100 gives min(64/200, 64/100) =
			// 0.32. A zero extent on one axis gives infinity for that axis, so the other axis
			// decides.
			final double scale = Math.min((size - 1) / extent.getX(), (size - 1) / extent.getY());
			// Read right to left: the bounds centre moves to the origin, it is scaled with y
			// negated so model y points up in the image, then it moves to the image centre.
			final Transform3D proj = Transforms.translation3D(0.5 * (size - 1), 0.5 * (size - 1), 0)
					.multiply(Transforms.scale3D(scale, -scale, scale))
					.multiply(Transforms.inverseTranslation3D(cache.getCenter()));
			final BufferingDrawer target = new BufferingDrawer(new Graphics2DRenderer(g2d, RenderHintsState.capture(g2d)), proj);
			// The drawing colour contrasts with the background: a sum of RGB above 384 draws
			// black. White (765) gives black, and a grey of 128 (sum 384) still gives white.
			node.paint(new BlockScope(background.getRed() + background.getGreen() + background.getBlue() > 384 ? Color.black : Color.white),
					target, new ResolvedAttributes(source.getDefaultLayer()));
		}
		g2d.dispose();
		return image;
	}

	@Override
	public ViewKind getKind()
	{
		return kind;
	}

	@Override
	public Node getSpatial()
	{
		return node;
	}

	/**
	 * @return {@code true} if the node is flat (2D): its bounds have no extent along z
	 */
	@Override
	public boolean isLeaf()
	{
		// Without valid bounds the node counts as flat.
		return !cache.isValid() || cache.getMin().getZ() == cache.getMax().getZ();
	}

	/**
	 * A converted node has no separate outline for reduced drawing.
	 */
	@Override
	public Node getTransformer()
	{
		return null;
	}

	@Override
	public Binding getBinding()
	{
		return binding;
	}

	public PlotSettingsData getPlotSettings()
	{
		return plotSettings;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
