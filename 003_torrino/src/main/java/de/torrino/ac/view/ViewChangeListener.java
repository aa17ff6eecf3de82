package de.torrino.ac.view;

import de.torrino.ac.model.ViewTraits;
import de.torrino.annotation.NotNull;

/**
 * Interface for classes interesting in listening for view changes.
 */
public interface ViewChangeListener {
    /**
     * This method should inform it's implementations/registrants about
     * a change in {@code viewTraits}.
     *
     * @param viewTraits The view traits being changed.
     */
    void viewChanged(@NotNull ViewTraits viewTraits);
}
