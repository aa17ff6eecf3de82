package de.torrino.ac.view;

import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LayerVisibilityInitiate;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.util.Utility;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Interface defining the special behavior needed for
 * the layer visibility handling.
 *
 */
public interface LayerVisibilityManager extends LayerVisibilityInitiate {

    /**
     * Orders groups by name using the same comparator as layer names, so file groups sort like
     * layers.
     */
    Comparator<LayerGroup> LAYER_GROUP_COMPARATOR = (g1, g2) -> Layer.LAYER_NAME_COMPARATOR.compare(g1.getName(), g2.getName());

    /**
     * One name per managed file, in the same order as the file groups.
     */
    @NotNull
    String[] getFilenames();

    /**
     * Answers the group holding every layer of the given file.
     */
    @NotNull
    LayerGroup getLayers(@NotNull String filename);

    @NotNull
    Collection<Layer> getAllLayers();

    /**
     * Set all layers from all groups to "not frozen".
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    void globalUnfreeze();

    /**
     * Toggle on/off for all layers of all groups.
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    void globalToggleOnOff();

    /**
     * Set on/off for all layers of all groups.
     * This will fire a layer visibility change event for
     * every changed layer.
     * @param on true for "on", false for "off"
     */
    void globalSetOnOff(boolean on);

    /**
     * Set to the visibility of all layers from all groups to initial.
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    void globalResetVisibility();

    /**
     * Toggle frozen flag for all layers of all groups.
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    void globalToggleFrozen();

    /**
     * Set a given visibility for all layers of all groups.
     * This will fire a layer visibility change event for
     * every changed layer.
     * @param visibility The new visibility.
     */
    void globalSet(@NotNull Layer.Visibility visibility);

    /**
     * This will set the new layer visibility. No matter what the
     * previous visibility was.
     *
     * <p>If the layer exists, it will fire a layer visibility change
     * if needed.</p>
     *
     * @param layer      The layer to set the visibility for.
     *                   It doesn't matter what visibility was set
     *                   before; it will be set no matter what.
     * @param visibility The new visibility.
     */
    void setLayerVisibility(@NotNull Layer layer, @NotNull Layer.Visibility visibility);

    boolean isReferenced(@NotNull Layer layer);

    void addLayerVisibilityChangeListener(@NotNull LayerVisibilityChangeListener listener);

    void removeLayerVisibilityChangeListener(@NotNull LayerVisibilityChangeListener listener);

    /**
     * Tells whether getGroups answers named groupings beyond the single group per file.
     */
    boolean hasGrouping();

    /**
     * Only meaningful when hasGrouping answers true.
     */
    @NotNull
    Collection<LayerGroup> getGroups(@NotNull String filename);

    /** A wrapper class for easier grouping of layers. */
    final class LayerGroup {

        /**
         * Opened state for groups built without an explicit one. It is read once, when the class
         * loads, from the "layer.grouping.opened" parameter and defaults to true.
         */
        private static final boolean DEFAULT_OPENED = Utility.getBooleanParameter("layer.grouping.opened", true);

        /**
         * Property name for opened-state events. Listeners are registered for this name only.
         */
        public static final String PROPERTY_OPENED = "LayerGroup.Opened";

        /** Change support for opened property. */
        private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

        @NotNull
        private final String name;

        /**
         * Sorted by Layer.LAYER_COMPARATOR, unmodifiable, and fixed at construction.
         */
        private final Collection<Layer> layers;

        private boolean opened;

        /**
         * Uses DEFAULT_OPENED as the initial opened state.
         */
        public LayerGroup(@NotNull String name, Layer... layers) {
            this(name, DEFAULT_OPENED, layers);
        }

        public LayerGroup(@NotNull String name, boolean opened, Layer... layers) {
            this(name, opened, Types.asList(layers));
        }

        /**
         * Uses DEFAULT_OPENED as the initial opened state.
         */
        public LayerGroup(@NotNull String name, @NotNull Collection<Layer> layers) {
            this(name, DEFAULT_OPENED, layers);
        }

        /**
         * The layers are copied before sorting, so the caller's collection keeps its order and
         * later changes to it do not reach this group.
         */
        public LayerGroup(@NotNull String name, boolean opened, @NotNull Collection<Layer> layers) {
            this.name = name;
            final ArrayList<Layer> sortedLayers = new ArrayList<Layer>(layers);
            Collections.sort(sortedLayers, Layer.LAYER_COMPARATOR);
            this.layers = Collections.unmodifiableCollection(sortedLayers);
            this.opened = opened;
        }

        @NotNull
        public String getName() {
            return name;
        }

        @NotNull
        public Collection<Layer> getLayers() {
            return layers;
        }

        public boolean isOpened() {
            return opened;
        }

        /**
         * Fires only on a real change. Since the state is boolean, the old value is always the
         * negation of the new one.
         */
        public void setOpened(boolean opened) {
            if (opened != this.opened) {
                this.opened = opened;
                propertyChangeSupport.firePropertyChange(PROPERTY_OPENED, !opened, opened);
            }
        }

        /**
         * The listener hears only the opened property, not other properties of this group.
         */
        public void addOpenedChangeListener(@NotNull PropertyChangeListener listener) {
            propertyChangeSupport.addPropertyChangeListener(PROPERTY_OPENED, listener);
        }

        public void removeOpenedChangeListener(@NotNull PropertyChangeListener listener) {
            propertyChangeSupport.removePropertyChangeListener(PROPERTY_OPENED, listener);
        }

    }

}
