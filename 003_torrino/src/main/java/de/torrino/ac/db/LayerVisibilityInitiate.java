package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Provides a visibility for layers.
 */
public interface LayerVisibilityInitiate {

	/**
	 * Return the (new) layer visibility for a layer.
	 * @param layer the layer in question, may not be <code>null</code>
	 * @return the requested layer visibility, may not be <code>null</code>
	 */
	@NotNull
	Layer.Visibility getLayerVisibility(@NotNull Layer layer);

}
