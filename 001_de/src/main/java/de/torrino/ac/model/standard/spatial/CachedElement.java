package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.ScaledLinetype;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.LinetypeSource;

import java.util.HashMap;
import java.util.Map;

import unnamed.BoundingBox;
import unnamed.EnumFlags;
import unnamed.ItemListener2;
import unnamed.NodeKey;
import unnamed.ResolvedAttributes;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * A node that caches the nodes created from its source, keyed by line style
 * and transform.
 */
public class CachedElement extends AbstractSpatial {
	/**
	 * This key has no clip region, so it maps to the "Continuous" style and matches any empty
	 * record.
	 */
	private static final CacheKey defaultKey = new CacheKey(null, null);

	private final NodeFactory factory;

	/**
	 * The cached nodes.
	 */
	private final Map<CacheKey, Node> cache = new HashMap<CacheKey, Node>();
	private final Protoline source;

	/**
	 * Offset applied to newly created nodes.
	 */
	private Vec3 offset;

	/**
	 * An additional transform to set for this entity.
	 */
	private Transform3D transform = Transform3D.IDENTITY;

	/**
	 * Flag passed on to the source updates.
	 */
	private final boolean shared;

	/**
	 * Clipping tolerance.
	 */
	private final double tolerance;

	/**
	 * Constructor for elements.
	 *
	 * @param factory	the factory to create new nodes
	 * @param source	the protoline drawer for this element
	 * @param tolerance	the clip limit
	 * @param shared	flag passed on to the source updates
	 * @param fill	determine whether to use fills
	 * @throws NullPointerException if factory or source are {@code null}
	 */
	public CachedElement(NodeFactory factory, Protoline source, double tolerance, boolean shared, boolean fill) {
		this.factory = factory;
		this.source = source;
		this.tolerance = tolerance;
		this.shared = shared;

		// Create a default representation
		source.draw(null, Transform3D.IDENTITY, Protoline.CIRCLE_SEGMENTS, shared);
		if(source.isFilled()) {
			final Node node = factory.newOrderedGroupElement(source, fill);
			node.copyFrom(this);
			this.cache.put(defaultKey, node);
		} else {
			final Node node = factory.newGroupElement(source);
			node.copyFrom(this);
			this.cache.put(defaultKey, node);
		}
	}

	@Override
	public void applyTransform(Transform3D factor) {
		// The new factor is composed in front, so later cached creations receive the accumulated
		// transform, and existing entries get only the factor.
		this.transform = factor.multiply(this.transform);

		for(Node i : this.cache.values())
			i.applyTransform(factor);
	}

	@Override
	public Node snapTo(double scale, Vec3 translation, NodeFactory factory) {
		// The translation is taken back into the untransformed frame when the inverse exists;
		// otherwise it is used as given.
		final Transform3D reverse = this.transform.inverse();
		if(reverse != null)
			translation = reverse.transform(translation);
		this.offset = translation.divide(scale);
		for(Map.Entry<CacheKey, Node> entry : this.cache.entrySet()) {
			final Node value = entry.getValue();

			// This replaces values for existing keys only, so putting during entrySet iteration
			// does not change the map's structure.
			this.cache.put(entry.getKey(), value.snapTo(scale, translation, factory));
		}
		return this;
	}

	private Node getOrCreate(LayerRecord layerInfo, LinetypeSource styleTransform, Transform3D geometryTransform) {
		// With no segments there is nothing to render, and callers must handle the null result.
		if (this.source.getSegmentCount() == 0)
			return null;

		// Build the clip record for the resolved line scale
		final ScaledLinetype record = new ScaledLinetype(resolveLineWeight(styleTransform, layerInfo), this.tolerance);

		// Use the transform as part of the cache key
		final CacheKey key = new CacheKey(record, geometryTransform);
		Node result = this.cache.get(key);

		if(result == null) {
			final Transform3D localTransform;

			if(geometryTransform != null) {
				localTransform = geometryTransform.multiply(this.transform);
			} else localTransform = this.transform;

			this.source.draw(record, localTransform, Protoline.CIRCLE_SEGMENTS, this.shared);
			if(this.source.isFilled()) {
				result = factory.newOrderedGroupElement(this.source, SpatialModelConverter.isFillMode(layerInfo.getDocument()));
			} else result = factory.newGroupElement(this.source);

			result.copyFrom(this);

			// Also consider offset
			if(this.offset != null)
				result = result.snapTo(1, this.offset, this.factory);

			// Apply this element's transform
			result.applyTransform(this.transform);
			this.cache.put(key, result);
		}
		return result;
	}

	/**
	 * Paint this object to the painter, iterating over the polygon list.
	 *
	 * @param context	the context to resolve names
	 * @param painter	the target device
	 * @param layer	the layer below this item
	 * @throws NullPointerException if context, painter or layer are {@code null}
	 */
	@Override
	public void paint(NodeKey context, StatefulDrawTarget painter, ResolvedAttributes layer) {
		paintContent(context, painter, layer);
	}

	private void paintContent(NodeKey context, StatefulDrawTarget painter, ResolvedAttributes layer) {
		// A null geometry transform means only this element's own transform is used when the node
		// is built.
		final Node schild = getOrCreate(layer.getLayer(), LinetypeSource.BY_LAYER, null);

		if(schild != null)
			schild.paint(context, painter, layer);
	}

	@Override
	public void paintWithStyle(NodeKey context, StatefulDrawTarget painter, ResolvedAttributes layer, ItemListener2 pathTransform) {
		final Object stateKey = this.getValue();
		if (stateKey != null)
			pathTransform.itemAdded(stateKey);

		try {
			paintContent(context, painter, layer);
		} finally {
			if (stateKey != null)
				pathTransform.itemRemoved(stateKey);
		}
	}

	/**
	 * Check if this element is visible.
	 *
	 * @param context	the context to resolve names
	 * @param layer	the layer below this item
	 * @throws NullPointerException if context or layer are {@code null}
	 * @return true if the item is visible, false if it shouldn't be drawn
	 */
	@Override
	public boolean isVisible(NodeKey context, LayerRecord layer) {
		// Stop if this element is not visible
		LayerVisibility el = this.resolveVisibility(context.getMarker(), context, layer);
		if (!el.isActive())
			return false;

		return this.source.getSegmentCount() > 0;
	}

	@Override
	public int findHits(NodeKey context, BoundingBox bbox, Transform3D tf, LayerRecord layer, EnumFlags<ImportOption> options) {
		final Node schild = getOrCreate(layer, LinetypeSource.BY_LAYER, Transform3D.IDENTITY);

		return schild != null ? schild.findHits(context, bbox, tf, layer, options) : 0;
	}

	@Override
	public void setLayer(LayerRecord data) {
		super.setLayer(data);

		for(Node node : this.cache.values()) {
			node.setLayer(data);
		}
	}

	@Override
	public void setColor(Colour colour) {
		super.setColor(colour);

		// Attach to all children
		for(Node node : this.cache.values()) {
			node.setColor(colour);
		}
	}

	@Override
	public void setValue(Object tag) {
		super.setValue(tag);

		for(Node node : this.cache.values()) {
			node.setValue(tag);
		}
	}

	@Override
	public void setTransparency(short level) {
		super.setTransparency(level);

		for(Node node : this.cache.values()) {
			node.setTransparency(level);
		}
	}

	@Override
	public Node applyStyle(Transform3D origTransform, LayerRecord layer, LinetypeSource scale, NodeMap surface) {
		return getOrCreate(layer, scale, origTransform);
	}

	/**
	 * Check whether this node supports explicit clipping.
	 *
	 * @return {@code true} if clipping is supported. This node supports clipping.
	 */
	@Override
	protected boolean requiresClip() {
		return true;
	}

	@Override
	public void setVisible(boolean flag) {
	}
}
