package de.torrino.ac.view;

import de.torrino.ac.db.Layer;
import de.torrino.annotation.NotNull;

/**
 * Interface for extended layer visibility change listeners.
 */
public interface LayerVisibilityChangeListener {

    /**
     * This method is called if the visibility of a single layer within the given layer visibility manager
     * has changed.
     *
     * @param source     object that sent the event
     * @param layer      layer whose visibility has changed
     * @param visibility new visibility
     */
    void layerVisibilityChanged(@NotNull LayerVisibilityManager source,
                                @NotNull Layer layer,
                                @NotNull Layer.Visibility visibility);

    /**
     * This method is called if the layer visibility manager observed by this listener
     * has changed in such a way that the new visibilities of ''all'' layers has changed
     * and that not all of these visibility changes can be reported via individual
     * calls to {@link #layerVisibilityChanged(LayerVisibilityManager, Layer, Layer.Visibility)}.
     * <br>This is true e.g. if the layer visibility manager imports an external set of visibilities
     * from some kind of file.
     *
     * @param source object that sent the event
     */
    void resetLayers(@NotNull LayerVisibilityManager source);

}
