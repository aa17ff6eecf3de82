package de.torrino.ac.model;

import de.torrino.ac.db.AcConverter;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link DrawAbleSelector} for marking all {@link AcEntity}s of a specific {@link AcConverter.EntityTypeEnum}.
 */
public class EntityTypeDrawAbleSelector implements DrawAbleSelector
{

    // C L A S S  F I E L D S

    /** Entity type to marked-visible flag, <code>null</code> if no entity type is registered. */
    private Map<AcConverter.EntityTypeEnum, Boolean> selectedEntityTypes = null;


    /**
     * Create an empty selector.
     */
    public EntityTypeDrawAbleSelector()
    {
    }


    /**
     * Create a new single entity type selector.
     *
     * @param entityType Selected {@link AcConverter.EntityTypeEnum}.
     */
    public EntityTypeDrawAbleSelector(
            @NotNull final AcConverter.EntityTypeEnum entityType
    )
    {
        // Marked visible, so getState reports STATE_MARKED_VISIBLE for entities of this type.
        addMarkedEntityType(entityType, true);
    }


    /**
     * Registers an {@link AcConverter.EntityTypeEnum} in the marked/unmarked state.
     *
     * @param entityType    The {@link AcConverter.EntityTypeEnum} to mark.
     * @param state         <code>true</code> for marking the {@link AcEntity}s of the selected type as visible,
     *                      <code>false</code> for marking them as invisible.
     */
    public void addMarkedEntityType(
            @NotNull final AcConverter.EntityTypeEnum entityType,
            final boolean state
    )
    {
        // The map is created lazily. A null map means nothing is registered, which getState and
        // removeMarkedEntityType test for.
        if (selectedEntityTypes == null)
        {
            selectedEntityTypes = new HashMap<>();
        }
        // Registering a type again overwrites its former state, so each type has exactly one
        // state.
        selectedEntityTypes.put(entityType, state);
    }


    /**
     * Unmarks an existing {@link AcConverter.EntityTypeEnum}. If no marked entity types remain after the removal,
     * this instance is reset to its empty state.
     *
     * @param entityType     Existing {@link AcConverter.EntityTypeEnum}.
     * @return      <code>true</code> if the entity type was removed or nothing is registered at all,
     *              <code>false</code> if the entity type wasn't found
     */
    public boolean removeMarkedEntityType(
            @NotNull final AcConverter.EntityTypeEnum entityType
    )
    {
        if (selectedEntityTypes != null)
        {
            // Stored values are never null Booleans, so a null from remove means the type was not
            // registered.
            final boolean result = selectedEntityTypes.remove(entityType) != null;
            // Going back to null makes an emptied selector behave exactly like a fresh one.
            if (result && selectedEntityTypes.isEmpty())
            {
                selectedEntityTypes = null;
            }
            return result;
        }
        // With nothing registered, removal reports success even though the type was never present.
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public MarkStateEnum getState(
            @NotNull final DrawAble<?> drawable,
            @NotNull final AcLayer layer,
            @Nullable final AcEntity<?> entity
    )
    {
        // Without an entity there is no type to look up, so the drawable stays unmarked.
        if (selectedEntityTypes != null && entity != null)
        {
            final Boolean booleanState = selectedEntityTypes.get(entity.getEntityTypeEnum());
            if (booleanState != null)
            {
                return booleanState ? STATE_MARKED_VISIBLE : STATE_MARKED_INVISIBLE;
            }
        }
        return STATE_UNMARKED;
    }


    /**
     * Remove all marks.
     */
    public void clear()
    {
        selectedEntityTypes = null;
    }

}
