package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Empty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collector for rich shapes sorted by layer.
 *
 */
public class LayerRichShapeCollector extends AbstractBasicRichShapeCollector {

	/**
	 * The shapes fetched.
	 *
	 */
	@NotNull
	private final Map<String, RichShapeGroup> layerMap = new HashMap<>();


	/**
	 * Constructor.
	 *
	 * @param collectorLayer The start layer.
	 * @param collectorLineStyle The start line style.
	 */
	public LayerRichShapeCollector(@NotNull AcLayer collectorLayer, @NotNull LineStyle collectorLineStyle) {
		super(collectorLayer, collectorLineStyle);
	}

	/**
	 * @see RichShapeCollector#addShape(AbstractBasicRichShape)
	 */
	@Override
	public void addShape(@NotNull AbstractBasicRichShape richShape) {
		// The shape's own layer picks the group; a null layer falls back to the top frame's layer.
		AcLayer layer = richShape.getLayer();
		if (layer == null) {
			layer = peekLayer();
		}

		final String layerName = layer.getName();

		// Groups are keyed by layer name, so layer objects with the same name share one group. The
		// group keeps the layer that was seen first.
		RichShapeGroup onLayer = layerMap.get(layerName);
		if (onLayer == null) {
			onLayer = new RichShapeGroup(true);
			layerMap.put(layerName, onLayer);
			onLayer.setLayer(layer);
		}

		// Completion must happen before copying so that the copy carries the inherited color,
		// layer and entity.
		completeRichShapeProperties(richShape);

		// The stored shape is a copy transformed by the current frame's transform, not the shape
		// passed in.
		final RichShape transformedRichShape = richShape.createTransformedCopy(peekTransform());
		onLayer.add(transformedRichShape);
	}

	/**
	 * Get the layer mapping.
	 *
	 * @return The layer mapping in an unmodifiable {@link Map}.
	 */
	@NotNull
	public Map<String, RichShapeGroup> getLayerMapping() {
		return Collections.unmodifiableMap(layerMap);
	}
	
	/**
	 * Returns the layer names used.
	 * 
	 * Names are sorted alphabetically.
	 *
	 * @return The layer names.
	 */
	public String[] getLayerNames()
	{
		final List<String> layerNameList = new ArrayList<>(layerMap.keySet());
		Collections.sort(layerNameList);
		// An empty map yields an empty array.
		return layerNameList.toArray(Empty.STRING_ARRAY);
	}
	
	/**
	 * Returns the shapes residing on a given layer.
	 *
	 * @param layerName The layer name.
	 * @return The group of shapes on this layer, or <code>null</code> if there are none.
	 */
	public RichShapeGroup getShapesOfLayer(@NotNull String layerName)
	{
		return layerMap.get(layerName);
	}

}
