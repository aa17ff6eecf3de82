package de.torrino.ac.model;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Interface for mutable ViewTraits.
 *
 */
public interface MutableViewTraits extends ViewTraits
{

    /**
     * Sets property for this ViewTrait instance.
     *
     * @param key             Property key.
     * @param value           Property desired value.
     */
    void setProperty(
            @NotNull final String key,
            @Nullable final Object value
    );


    /**
     * Clears property and returns the former property value.
     *
     * @param key             Property key.
     * @return Former value.
     */
    @Nullable
    Object clearProperty(@NotNull final String key);

}
