package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.Document;
import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.LayerRecord;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.EnumFlags;
import unnamed.NodeKey;
import unnamed.Transform3D;
import unnamed.ViewKind;

/**
 * The spatial model of one drawing: the converted model space, paper space, default layout and
 * every named layout, view and viewport configuration, each as a {@link SpatialNode}.
 */
public class LayoutSpatialModel implements NodeSpec
{
	private Document document;
	private final String name;
	private final LayerRecord[] layers;
	private final LayerRecord defaultLayer;
	private SpatialNode modelSpace;
	private SpatialNode paperSpace;
	private SpatialNode defaultLayout;
	private SpatialNode[] items = new SpatialNode[0];

	/**
	 * Creates the model of a drawing. The nodes are set by {@link #setNode(SpatialModelConverter)}
	 * once the drawing has been converted.
	 *
	 * @param document       the drawing
	 * @param attachDocument whether the model keeps the drawing, see {@link #getSpec()}
	 */
	public LayoutSpatialModel(final Document document, final boolean attachDocument)
	{
		// The name, layers and default layer are read now, so they stay available when the drawing
		// is not kept.
		this.document = attachDocument ? document : null;
		this.name = document.getFileName();
		this.layers = document.getLayers();
		this.defaultLayer = document.getDefaultLayer();
	}

	/**
	 * Takes the nodes from a converter that has converted the drawing.
	 *
	 * @param converter the converter
	 */
	protected void setNode(final SpatialModelConverter converter)
	{
		final Node model = converter.getModelSpace();
		// Model space and paper space get no view and no plot settings.
		modelSpace = model != null ? new SpatialObject(name, this, model, ViewKind.Model, null, null) : null;
		final Node paper = converter.getActiveLayoutNode();
		paperSpace = paper != null ? new SpatialObject(name, this, paper, ViewKind.Paper, null, null) : null;
		final Collection<SpatialNode> all = new ArrayList<SpatialNode>();
		// The children are ordered as layouts, paper layouts, viewport configurations, then named
		// views.
		add(all, converter.getLayoutsInOrder(), ViewKind.Layout);
		add(all, converter.getPaperLayouts(), ViewKind.Paper);
		add(all, converter.getViewportConfigurations(), ViewKind.VPort);
		add(all, converter.getNamedViews(), ViewKind.View);
		items = all.toArray(new SpatialNode[all.size()]);
		final NamedSpatialItem layout = converter.getDefaultLayout();
		// The default layout is cleared first, so a second call does not keep the default layout
		// of an earlier converter.
		defaultLayout = null;
		if (layout != null)
		{
			for (final SpatialNode item : items)
			{
				// Nodes are matched by identity. The loop does not stop at a match, so the last
				// matching child wins.
				if (item.getSpatial() == layout.getNode())
				{
					defaultLayout = item;
				}
			}
			if (defaultLayout == null)
			{
				// A default layout that is none of the children becomes model space when it shares
				// the model node. Otherwise it becomes a new node of kind Other.
				defaultLayout = layout.getNode() == model ? modelSpace : createNode(layout, ViewKind.Other);
			}
		}
	}

	private void add(final Collection<SpatialNode> target, final Collection<NamedSpatialItem> source, final ViewKind kind)
	{
		for (final NamedSpatialItem item : source)
		{
			target.add(createNode(item, kind));
		}
	}

	private SpatialNode createNode(final NamedSpatialItem item, final ViewKind kind)
	{
		return new SpatialObject(item.getName(), this, item.getNode(), kind, item.getView(), item.getPlotSettings());
	}

	/**
	 * Attaches the drawing to this model.
	 *
	 * @param document the drawing, or {@code null} to drop it
	 */
	public void setDocument(final Document document)
	{
		this.document = document;
	}

	/** @return the model space, or {@code null} if the drawing has none */
	@Override
	public SpatialNode getModelSpace()
	{
		return modelSpace;
	}

	/** @return the paper space of the active layout, or {@code null} */
	@Override
	public SpatialNode getPaperSpace()
	{
		return paperSpace;
	}

	/** @return every layout, paper layout, viewport configuration and named view */
	@Override
	public SpatialNode[] getChildren()
	{
		// A copy is returned, so callers cannot change the model's array.
		return items.clone();
	}

	/** @return the layout the drawing is shown with first, or {@code null} */
	@Override
	public SpatialNode getDefaultLayout()
	{
		return defaultLayout;
	}

	@Override
	public LayerRecord[] getLayers()
	{
		// Unlike getChildren, the array itself is returned, not a copy.
		return layers;
	}

	@Override
	public LayerRecord getDefaultLayer()
	{
		return defaultLayer;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/** @return the drawing if it is attached, else {@code null} */
	@Override
	public Document getDocument()
	{
		return document;
	}

	/**
	 * Collects the bounds of everything a node draws under the given transform.
	 *
	 * @param node      the node
	 * @param key       the node key
	 * @param transform the transform applied to the node
	 * @param layer     the layer the node starts with
	 * @param options   what else to include
	 * @return the bounds, invalid if nothing is drawn
	 */
	public static Clip layout(final Node node, final NodeKey key, final Transform3D transform, final LayerRecord layer,
			final EnumFlags<ImportOption> options)
	{
		final BoundingBox bounds = new BoundingBoxImpl();
		// Only the collected bounds are used, and the hit count is ignored.
		node.findHits(key, bounds, transform, layer, options);
		return bounds;
	}
}
