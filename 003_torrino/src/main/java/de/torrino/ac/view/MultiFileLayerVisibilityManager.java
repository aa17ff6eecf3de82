package de.torrino.ac.view;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.Layer;
import de.torrino.ac.model.Model;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of an {@link LayerVisibilityInitiate
 * LayerVisibilityInitiate} that listens on files that might be added to a view.
 * This manager creates groups of layers ({@link LayerGroup})
 * for each file.
 *
 */
public class MultiFileLayerVisibilityManager extends AbstractDirectLayerVisibilityManager implements PropertyChangeListener {

    /** The layers in different groups for each model. */
    private final List<LayerGroup> fileLayers = new LinkedList<LayerGroup>();

    /** The files helping to find all layers for each file. */
    private final Map<String, LayerGroup> filenameAllLayerMap = new HashMap<String, LayerGroup>();

    /**
     * This map holds the optional layer grouping by "name" for each
     * file/model.
     */
    private final Map<String, Collection<LayerGroup>> filenameGroupMap = new HashMap<String, Collection<LayerGroup>>();

    /**
     * Null means no named grouping. filenameGroupMap then stays empty and getGroups throws for
     * every filename.
     */
    private final LayerGroupingSupport groupingSupport;

    /**
     * Create a newly allocated manager listening at changes for
     * the given model. The model may be {@code null}.
     * In that case, you have to set one later.
     *
     * @param model a model, or {@code null}.
     */
    public MultiFileLayerVisibilityManager(@Nullable Model model) {
        this(model, null);
    }

    public MultiFileLayerVisibilityManager(@Nullable Model model, @Nullable LayerGroupingSupport groupingSupport) {
        this.groupingSupport = groupingSupport;
        setModel(model);
    }

    /**
     * Relays a layer's own visibility event to this manager's listeners. Other property names are
     * ignored, and the event source is expected to be a Layer.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("AC.LAYER.visibility".equals(evt.getPropertyName())) {
            final Layer layer = (Layer) evt.getSource();
            informListeners(layer, layer.getVisibility());
        }
    }

    /**
     * Removed layers are reported only when the new model is null. With a new model, only the
     * added layers are reported.
     */
    public synchronized void setModel(@Nullable Model model) {
        clearModels(model == null);
        addModel(model);
    }

    /**
     * A null model is ignored. A repeated drawing name gets a numeric suffix, so a second "plan"
     * becomes "plan (2)" and a third "plan (3)", and each file keeps its own map entry.
     */
    public synchronized void addModel(@Nullable Model model) {
        if (model != null) {
            String filename = model.getDrawingName();
            if (filenameAllLayerMap.containsKey(filename)) {
                // Starts at 2 because the unsuffixed name counts as the first.
                int count = 2;
                do {
                    filename = model.getDrawingName() + " (" + count++ + ")";
                } while (filenameAllLayerMap.containsKey(filename));
            }
            final AcLayer[] modelLayers = model.getLayers();
            // Every model layer is included, whether referenced or not.
            LayerGroup layerGroup = new LayerGroup(filename, modelLayers);
            fileLayers.add(layerGroup);
            filenameAllLayerMap.put(filename, layerGroup);
            if (groupingSupport != null) {
                filenameGroupMap.put(filename, Collections.unmodifiableCollection(groupingSupport.getLayerGroups(Types.<Layer>asList(modelLayers))));
            }
            // Change position
            sortLayers();
            // Reports only additions; nothing is reported as removed here.
            resetListeners(null, Types.<Layer>asList(modelLayers));
        }
    }

    private void sortLayers() {
        // Keeps files ordered by name, which fixes the order of getFilenames and of the global
        // operations.
        Collections.sort(fileLayers, LAYER_GROUP_COMPARATOR);
    }

    public synchronized void clearModels() {
        clearModels(true);
    }

    /**
     * The old layers are collected before clearing, because getAllLayers reads fileLayers.
     */
    private void clearModels(boolean fireEvent) {
        final Collection<Layer> removedLayers = fireEvent ? getAllLayers() : null;
        fileLayers.clear();
        filenameAllLayerMap.clear();
        filenameGroupMap.clear();
        if (fireEvent) {
            resetListeners(removedLayers, null);
        }
    }

    @Override
    @NotNull
    public synchronized LayerGroup getLayers(@NotNull String filename) {
        // An unknown filename throws instead of answering null.
        final LayerGroup layerGroup = filenameAllLayerMap.get(filename);

        if (layerGroup == null) {
            throw new AcInternalException(String.format("Filename '%s' is not known!", filename));
        } else {
            return layerGroup;
        }
    }

    @NotNull
    @Override
    public synchronized Collection<Layer> getAllLayers() {
        // Builds a new list on each call, in file order and then layer order within each file.
        final Collection<Layer> allLayers = new LinkedList<Layer>();
        for (LayerGroup fileLayer : fileLayers) {
            allLayers.addAll(fileLayer.getLayers());
            
        }
        return allLayers;
    }

    @Override
    public synchronized void globalToggleOnOff() {
        for (LayerGroup layerGroup : fileLayers) {
            for (Layer layer : layerGroup.getLayers()) {
                final Layer.Visibility oldVisibility = layer.getVisibility();
                // Keeps the frozen flag and flips only on/off.
                setLayerVisibility(layer,
                        Layer.Visibility.get(!oldVisibility.isOn(),
                                oldVisibility.isFrozen()));
            }
        }
    }

    @Override
    public void globalUnfreeze() {
        for (LayerGroup layerGroup : fileLayers) {
            for (Layer layer : layerGroup.getLayers()) {
                final Layer.Visibility oldVisibility = layer.getVisibility();
                // Only frozen layers are touched; layers that are not frozen get no call.
                if (oldVisibility.isFrozen()) {
                    setLayerVisibility(layer,
                            Layer.Visibility.get(oldVisibility.isOn(), false));
                }
            }
        }
    }

    @Override
    public void globalSetOnOff(boolean on) {
        for (LayerGroup layerGroup : fileLayers) {
            for (Layer layer : layerGroup.getLayers()) {
                setLayerVisibility(layer,
                        Layer.Visibility.get(on, layer.getVisibility().isFrozen()));
            }
        }
    }

    @Override
    public synchronized void globalResetVisibility() {
        for (LayerGroup layerGroup : fileLayers) {
            for (Layer layer : layerGroup.getLayers()) {
                setLayerVisibility(layer, layer.getInitialVisibility());
            }
        }
    }

    @Override
    public void globalToggleFrozen() {
        for (LayerGroup layerGroup : fileLayers) {
            for (Layer layer : layerGroup.getLayers()) {
                final Layer.Visibility oldVisibility = layer.getVisibility();
                setLayerVisibility(layer,
                        Layer.Visibility.get(oldVisibility.isOn(),
                                !oldVisibility.isFrozen()));
            }
        }
    }

    @Override
    public void globalSet(@NotNull Layer.Visibility visibility) {
        for (LayerGroup layerGroup : fileLayers) {
            for (Layer layer : layerGroup.getLayers()) {
                setLayerVisibility(layer, visibility);
            }
        }
    }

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
    @Override
    public void setLayerVisibility(@NotNull Layer layer, @NotNull Layer.Visibility visibility) {
        // Passes the layer's own name on to the name-based setter.
        setLayerVisibility(layer, layer.getName(), visibility);
    }

    @Override
    @NotNull
    public String[] getFilenames() {
        final String[] filenames = new String[fileLayers.size()];
        int fileCount = 0;
        for (LayerGroup layers : fileLayers) {
            filenames[fileCount++] = layers.getName();
        }
        return filenames;
    }

    @Override
    public boolean hasGrouping() {
        return groupingSupport != null;
    }

    @Override
    @NotNull
    public Collection<LayerGroup> getGroups(@NotNull String filename) {
        // Present only when grouping support was given at construction.
        final Collection<LayerGroup> groups = filenameGroupMap.get(filename);
        if (groups == null) {
            throw new AcInternalException(String.format("Filename '%s' is not known!", filename));
        } else {
            return groups;
        }
    }

}
