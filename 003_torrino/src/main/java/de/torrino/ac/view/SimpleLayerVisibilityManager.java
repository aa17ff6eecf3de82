package de.torrino.ac.view;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.Layer;
import de.torrino.ac.model.Model;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of an {@link LayerVisibilityInitiate LayerVisibilityInitiate}
 * that listens on exactly one file.
 *
 */
public class SimpleLayerVisibilityManager extends AbstractDirectLayerVisibilityManager {

    /** The layers for that single model. */
    private Map<String, Layer> nameToLayer;

    /**
     * The single group, named after the drawing. While no model is set it is null, and layer
     * queries answer empty results.
     */
    private LayerGroup layerGroup;

    /**
     * When true, only layers whose isReferenced answers true are kept.
     */
    private final boolean onlyReferenced;

    /**
     * Create a newly allocated manager listening at changes for
     * the given model. The model may be {@code null}.
     * In that case, you have to set one later.
     *
     * @param model a model, or {@code null}.
     */
    public SimpleLayerVisibilityManager(@Nullable Model model) {
        // Defaults to keeping only referenced layers.
        this(model, true);
    }

    public SimpleLayerVisibilityManager(@Nullable Model model, boolean onlyReferenced) {
        this.onlyReferenced = onlyReferenced;
        setModel(model);
    }

    public synchronized void setModel(@Nullable Model model) {
        // Old layers are captured before replacement, so listeners are told both what was removed
        // and what was added.
        final Collection<Layer> removedLayers = layerGroup == null ? null : layerGroup.getLayers();
        final Collection<Layer> addedLayers;
        if (model == null) {
            layerGroup = null;
            nameToLayer = null;
            addedLayers = null;
        } else {
            final AcLayer[] modelLayers = model.getLayers();
            final List<Layer> layerList = new LinkedList<Layer>();
            nameToLayer = new HashMap<String, Layer>();
            // Runs from the last index down. If two layers share a name, the one with the lower
            // index is put last and stays in nameToLayer. The list order does not matter because
            // it is sorted afterwards.
            for (int layerIdx = modelLayers.length - 1; layerIdx >= 0; layerIdx--) {
                final AcLayer layer = modelLayers[layerIdx];
                if (!onlyReferenced || layer.isReferenced()) {
                    layerList.add(layer);
                    nameToLayer.put(layer.getName(), layer);
                }
            }
            Collections.sort(layerList, Layer.LAYER_COMPARATOR);
            // The group name is the plain drawing name; no suffix is needed with a single file.
            layerGroup = new LayerGroup(model.getDrawingName(), layerList);
            addedLayers = layerGroup.getLayers();
        }
        resetListeners(removedLayers, addedLayers);
    }

    /**
     * Find and answer the current visibility of the layer
     * with given name.
     *
     * <p>If the layer isn't found, a completely invisible
     * layer visibility will be returned.</p>
     *
     * @param name      The layer's name.
     * @return The layer's visibility.
     */
    @NotNull
    public synchronized Layer.Visibility getLayerVisibility(@NotNull String name) {
        // A missing model or an unknown name answers OffFrozen instead of throwing.
        if (nameToLayer != null) {
            final Layer layer = nameToLayer.get(name);
            if (layer != null) {
                return getLayerVisibility(layer);
            }
        }

        return Layer.Visibility.OffFrozen;
    }

    /**
     * This will set the new layer visibility. No matter what the
     * previous visibility was.
     *
     * <p>If the layer exists, it will fire a layer visibility change
     * if needed.</p>
     *
     * @param name       The name of the layer to set the visibility for.
     * @param visibility The new visibility.
     */
    public synchronized void setLayerVisibility(@NotNull String name, @NotNull Layer.Visibility visibility) {
        // Without a model the call is silently ignored, and unknown names are ignored as well.
        if (nameToLayer == null) {
            return;
        }
        final Layer layer = nameToLayer.get(name);
        if (layer != null) {
            setLayerVisibility(layer, name, visibility);
        }
    }

    /**
     * Answer all layer names managed by this class
     * sorted by layer name.
     *
     * @return An array of all layer names.
     */
    @NotNull
    public synchronized String[] getLayerNames() {
        if (layerGroup == null) {
            return Empty.STRING_ARRAY;
        } else {
            // The names come out in the group's Layer.LAYER_COMPARATOR order.
            final String[] layerNames = new String[layerGroup.getLayers().size()];

            int idx = 0;
            for (Layer layer : layerGroup.getLayers()) {
                layerNames[idx++] = layer.getName();
            }
            return layerNames;
        }
    }

    /**
     * Toggle on/off for all layers.
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    @Override
    public synchronized void globalToggleOnOff() {
        if (layerGroup != null) {
            for (Layer layer : layerGroup.getLayers()) {
                final Layer.Visibility oldVisibility = layer.getVisibility();
                setLayerVisibility(layer, layer.getName(),
                        Layer.Visibility.get(!oldVisibility.isOn(),
                                oldVisibility.isFrozen()));
            }
        }
    }

    /**
     * Set all layers to "not frozen".
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    @Override
    public void globalUnfreeze() {
        if (layerGroup != null) {
            for (Layer layer : layerGroup.getLayers()) {
                final Layer.Visibility oldVisibility = layer.getVisibility();
                if (oldVisibility.isFrozen()) {
                    setLayerVisibility(layer, layer.getName(),
                            Layer.Visibility.get(oldVisibility.isOn(), false));
                }
            }
        }
    }

    /**
     * Set on/off for all layers.
     * This will fire a layer visibility change event for
     * every changed layer.
     *
     * @param on true for "on", false for "off"
     */
    @Override
    public void globalSetOnOff(boolean on) {
        if (layerGroup != null) {
            for (Layer layer : layerGroup.getLayers()) {
                setLayerVisibility(layer, layer.getName(),
                        Layer.Visibility.get(on, layer.getVisibility().isFrozen()));
            }
        }
    }

    /**
     * Set to the visibility of all layers initial.
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    @Override
    public void globalResetVisibility() {
        if (layerGroup != null) {
            for (Layer layer : layerGroup.getLayers()) {
                setLayerVisibility(layer, layer.getName(), layer.getInitialVisibility());
            }
        }
    }

    /**
     * Toggle frozen flag for all layers.
     * This will fire a layer visibility change event for
     * every changed layer.
     */
    @Override
    public void globalToggleFrozen() {
        if (layerGroup != null) {
            for (Layer layer : layerGroup.getLayers()) {
                final Layer.Visibility oldVisibility = layer.getVisibility();
                setLayerVisibility(layer, layer.getName(),
                        Layer.Visibility.get(oldVisibility.isOn(),
                                !oldVisibility.isFrozen()));
            }
        }
    }

    /**
     * Set a given visibility for all layer.
     * This will fire a layer visibility change event for
     * every changed layer.
     *
     * @param visibility The new visibility.
     */
    @Override
    public void globalSet(@NotNull Layer.Visibility visibility) {
        if (layerGroup != null) {
            for (Layer layer : layerGroup.getLayers()) {
                setLayerVisibility(layer, layer.getName(), visibility);
            }
        }
    }

    @NotNull
    public synchronized Collection<Layer> getLayers() {
        // Answers an empty list while no model is set.
        return layerGroup != null ? layerGroup.getLayers() : Collections.<Layer>emptyList();
    }

    @Override
    @NotNull
    public Collection<Layer> getAllLayers() {
        return getLayers();
    }

    @Override
    public boolean isReferenced(@NotNull Layer layer) {
        // Asks the layer itself; the onlyReferenced setting is not consulted.
        return layer.isReferenced();
    }

    @Override
    public void setLayerVisibility(@NotNull Layer layer, @NotNull Layer.Visibility visibility) {
        setLayerVisibility(layer, layer.getName(), visibility);
    }

    /**
     * Requires a model to be set, because nameToLayer is null otherwise.
     */
    public boolean isReferenced(String name) {
        final Layer layer = nameToLayer.get(name);
        return layer != null && isReferenced(layer);
    }

    @Override
    @NotNull
    public String[] getFilenames() {
        // Answers one name when a model is set, none otherwise.
        return layerGroup != null ? new String[] {layerGroup.getName()} : Empty.STRING_ARRAY;
    }

    @Override
    @NotNull
    public LayerGroup getLayers(@NotNull String filename) {
        // The filename is not consulted; only the single group exists.
        return layerGroup;
    }

    /**
     * Requires a model to be set. An unknown name answers null.
     */
    public Layer getLayer(@NotNull String name) {
        return nameToLayer.get(name);
    }

    @Override
    public boolean hasGrouping() {
        // Without grouping, getGroups always answers an empty collection.
        return false;
    }

    @Override
    @NotNull
    public Collection<LayerGroup> getGroups(@NotNull String filename) {
        return Collections.emptyList();
    }
}
