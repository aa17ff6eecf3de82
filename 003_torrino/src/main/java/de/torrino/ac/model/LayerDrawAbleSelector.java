package de.torrino.ac.model;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link DrawAbleSelector} for marking all {@link AcEntity}s of an {@link AcLayer}.
 * Layers are identified by their name.
 */
public class LayerDrawAbleSelector implements DrawAbleSelector
{

    // C L A S S  F I E L D S

    /**
     * Layer name to marked-visible flag, <code>null</code> if no layer is registered.
     */
    private Map<String, Boolean> selectedLayers = null;

    /**
     * Create an empty selector.
     */
    public LayerDrawAbleSelector()
    {
    }


    /**
     * Create a new single layer drawable selector.
     *
     * @param selectedLayer    The single layer to mark.
     */
    public LayerDrawAbleSelector(
            final @NotNull AcLayer selectedLayer
    )
    {
        // Marked visible, so getState reports STATE_MARKED_VISIBLE for every drawable on this
        // layer.
        addMarkedLayer(selectedLayer, true);
    }


    /**
     * Registers an {@link AcLayer} in the marked/unmarked state.
     *
     * @param layer         The {@link AcLayer} to mark.
     * @param state         <code>true</code> for marking the {@link AcLayer} as visible,
     *                      <code>false</code> for explicit disabling.
     */
    public void addMarkedLayer(
            final @NotNull AcLayer layer,
            final boolean state
    )
    {
        if (selectedLayers == null)
        {
            selectedLayers = new HashMap<>();
        }
        // Marks are keyed by layer name, not by AcLayer instance. Another layer object with the
        // same name shares the mark, and names are matched case-sensitively.
        selectedLayers.put(layer.getName(), state);
    }


    /**
     * Unmarks an existing {@link AcLayer}. If no marked {@link AcLayer} remain after the removal,
     * this instance is reset to its empty state.
     *
     * @param layer     Existing layer, may have already been removed from the model.
     * @return  <code>true</code> if the layer was removed or nothing is registered at all,
     *          <code>false</code> if the {@link AcLayer} wasn't found
     */
    public boolean removeMarkedLayer(
            final @NotNull AcLayer layer
    )
    {
        if (selectedLayers != null)
        {
            // The lookup is by name, so a layer already removed from the model can still be
            // unmarked. A null result means the name was not registered.
            final boolean result = selectedLayers.remove(layer.getName()) != null;
            if (result && selectedLayers.isEmpty())
            {
                selectedLayers = null;
            }
            return result;
        }
        // With nothing registered, removal reports success even though the layer was never
        // present.
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public MarkStateEnum getState(
            final @NotNull DrawAble<?> drawable,
            final @NotNull AcLayer layer,
            final @Nullable AcEntity<?> entity
    )
    {
        // Only the layer decides and the entity is ignored, so all drawables on one layer get the
        // same state.
        if (selectedLayers != null)
        {
            final Boolean booleanState = selectedLayers.get(layer.getName());
            if (booleanState != null)
            {
                return booleanState.booleanValue() ? STATE_MARKED_VISIBLE : STATE_MARKED_INVISIBLE;
            }
        }
        return STATE_UNMARKED;
    }


    /**
     * Remove all marks.
     */
    public void clear()
    {
        selectedLayers = null;
    }

}
